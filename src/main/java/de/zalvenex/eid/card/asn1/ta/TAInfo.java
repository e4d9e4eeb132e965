/*
 * Parses a terminal authentication security info sequence of object identifier, version and
 * possibly further elements into a SecurityInfo.
 */
package de.zalvenex.eid.card.asn1.ta;

import de.zalvenex.eid.card.asn1.ASN1Utils;
import de.zalvenex.eid.card.asn1.ObjectIdentifiers;
import de.zalvenex.eid.card.asn1.SecurityInfo;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;

import java.io.IOException;

public final class TAInfo extends SecurityInfo {

    private static final int MIN_EXPECTED_SEQUENCE_SIZE = 2;

    private TAInfo(ASN1ObjectIdentifier specOid, int version) {
        super(specOid, version);
    }

    public static TAInfo getInstance(ASN1Sequence sequence) throws IOException {
        // Passes a minimum size of 2 and the TA protocol OID to the shared check, whose returned
        // OID is kept in the result.
        ASN1ObjectIdentifier specOid =
                ASN1Utils.validateSecurityInfo(
                        sequence, MIN_EXPECTED_SEQUENCE_SIZE, ObjectIdentifiers.TA_PROTOCOL);
        int version = ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue().intValue();
        // for version 2, no elements beyond the OID and version are allowed
        if (version == 2 && sequence.size() > 2) {
            throw new IOException("Invalid TerminalAuthenticationInfo structure");
        } else {
            return new TAInfo(specOid, version);
        }
    }
}
