/*
 * Lists the Terminal Authentication protocol OIDs a terminal certificate may use. The set holds a
 * single member: branch 2.3 under the TA protocol OID.
 */
package de.zalvenex.eid.card.ta.steps;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

final class ObjectIdentifiers {

    private static final ASN1ObjectIdentifier ID_TA_ECDSA_SHA256 = de.zalvenex.eid.card.asn1.ObjectIdentifiers.TA_PROTOCOL.branch("2.3");
    static final Collection<ASN1ObjectIdentifier> VALID_TA_PROTOCOLS = new HashSet<>(Collections.singletonList(ID_TA_ECDSA_SHA256));

    private ObjectIdentifiers() {
    }
}
