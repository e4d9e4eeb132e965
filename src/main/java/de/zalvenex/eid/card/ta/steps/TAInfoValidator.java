/*
 * Accepts a TAInfo only when its protocol OID equals the TA protocol OID exactly. Version 2 is
 * passed to the base validator as the supported version.
 */
package de.zalvenex.eid.card.ta.steps;

import de.zalvenex.eid.card.SecurityInfoValidator;
import de.zalvenex.eid.card.asn1.ta.TAInfo;

import java.util.Objects;

public class TAInfoValidator extends SecurityInfoValidator<TAInfo> {

    private static final int SUPPORTED_VERSION = 2;

    TAInfoValidator(Iterable<TAInfo> taInfos) {
        super(taInfos, SUPPORTED_VERSION);
    }

    @Override
    protected boolean hasValidOID(TAInfo securityInfo) {
        return Objects.equals(securityInfo.getProtocolOid(), de.zalvenex.eid.card.asn1.ObjectIdentifiers.TA_PROTOCOL);
    }
}
