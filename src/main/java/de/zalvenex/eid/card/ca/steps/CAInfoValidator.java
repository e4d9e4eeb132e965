/*
 * Narrows SecurityInfoValidator to Chip Authentication. An info passes only at version 2 and with
 * the protocol OID from the chip authentication ObjectIdentifiers class, not the one in asn1.
 */
package de.zalvenex.eid.card.ca.steps;

import de.zalvenex.eid.card.SecurityInfoValidator;
import de.zalvenex.eid.card.asn1.ca.CAInfo;
import de.zalvenex.eid.card.asn1.ca.ObjectIdentifiers;

import java.util.Objects;

/**
 * Accepts Chip Authentication version 2 with ECDH and AES-128.
 */
class CAInfoValidator extends SecurityInfoValidator<CAInfo> {

    private static final int SUPPORTED_VERSION = 2;

    CAInfoValidator(Iterable<CAInfo> caInfos) {
        super(caInfos, SUPPORTED_VERSION);
    }

    @Override
    protected boolean hasValidOID(CAInfo info) {
        // Objects.equals turns a missing OID into a plain mismatch rather than an error.
        return Objects.equals(info.getProtocolOid(), ObjectIdentifiers.ID_CA_ECDH_AES_CBC_CMAC_128);
    }
}
