/*
 * Static checks shared by the ASN.1 parsers in this package. Each one compares a tag number or an
 * object identifier with the expected value and throws IOException on a mismatch, so any bad
 * element aborts the whole parse. One helper also unwraps a tagged octet string into a byte array.
 */
package de.zalvenex.eid.card.asn1;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import org.spongycastle.asn1.ASN1ApplicationSpecific;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1TaggedObject;

import java.io.IOException;
import java.util.Objects;

public final class ASN1Utils {
    private ASN1Utils() {
    }

    private static void validateOid(ASN1ObjectIdentifier oid, ASN1ObjectIdentifier candidateOid) throws IOException {
        if (oid.on(candidateOid) || Objects.equals(oid, candidateOid)) {
            return;
        }
        throw new IOException("Invalid oid");
    }

    public static ASN1ObjectIdentifier validateSecurityInfo(ASN1Sequence sequence, int size, ASN1ObjectIdentifier oid) throws IOException {
        // Element 0 is read before the size check, so size is a minimum element count and an empty
        // sequence fails here, before the size message.
        ASN1ObjectIdentifier securityInfoOid = ASN1ObjectIdentifier.getInstance(sequence.getObjectAt(0));
        validateOid(securityInfoOid, oid);
        if (sequence.size() < size) {
            throw new IOException("Invalid sequence size");
        }
        return securityInfoOid;
    }

    public static ByteArray extractByteArrayFromTaggedOctetString(int expectedTag, ASN1Primitive asn1Primitive) throws IOException {
        ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(asn1Primitive);
        validateTag(taggedObject, expectedTag);
        return ImmutableByteArray.of(ASN1OctetString.getInstance(taggedObject.getObject()).getOctets());
    }

    public static void validateTag(ASN1TaggedObject taggedObject, int tag) throws IOException {
        validateTag(tag, taggedObject.getTagNo());
    }

    public static void validateTag(ASN1ApplicationSpecific asn1ApplicationSpecific, int tag) throws IOException {
        validateTag(tag, asn1ApplicationSpecific.getApplicationTag());
    }

    private static void validateTag(int tag, int tagNo) throws IOException {
        if (tagNo != tag) {
            throw new IOException("Invalid tag");
        }
    }
}
