package de.zalvenex.eid.card.pace;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

/**
 * The PACE variant this library speaks: ECDH, generic mapping, AES-128 with CBC and CMAC.
 */
public final class ObjectIdentifiers {

    private ObjectIdentifiers() {
    }

    public static final ASN1ObjectIdentifier ID_PACE_ECDH_GM_AES_CBC_CMAC_128 =
        de.zalvenex.eid.card.asn1.ObjectIdentifiers.PACE_PROTOCOL.branch("2.2");
}
