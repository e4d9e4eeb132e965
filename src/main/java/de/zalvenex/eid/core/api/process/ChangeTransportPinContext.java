/*
 * Password-change context specialised to the transport PIN.
 */
package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.core.api.passwords.TransportPIN;

public interface ChangeTransportPinContext extends ChangePasswordContext<TransportPIN> {
}
