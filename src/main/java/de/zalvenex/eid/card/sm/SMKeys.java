/*
 * Exposes two key parameters, returned by getKENC and getKMAC.
 */
package de.zalvenex.eid.card.sm;

import org.spongycastle.crypto.params.KeyParameter;

public interface SMKeys {

    KeyParameter getKENC();

    KeyParameter getKMAC();

}
