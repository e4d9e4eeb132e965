/*
 * Wraps the bytes of a secure messaging cryptographic checksum in an implicitly tagged
 * context-specific [14] (0x0E) octet string, so on the wire it starts with tag byte 0x8E. The
 * constructor builds the tagged object once. getInstance parses one back through ASN1Utils with
 * the same expected tag. equals, hashCode and getEncoded all work from that single tagged object.
 */
package de.zalvenex.eid.card.asn1.sm;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.ASN1Utils;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.util.Encodable;

import java.io.IOException;
import java.util.Objects;

public class CryptographicChecksum implements Encodable {

    /**
     * Built once in the constructor, so two instances are equal exactly when their tagged objects,
     * and thus their checksum bytes, match.
     */
    private final DERTaggedObject derTaggedObject;

    /**
     * @param checksum the bytes of the cryptographic checksum
     */
    public CryptographicChecksum(ByteArray checksum) {
        derTaggedObject = new DERTaggedObject(false, 0x0e,
                new DEROctetString(checksum.getBytes()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CryptographicChecksum)) {
            return false;
        }
        CryptographicChecksum that = (CryptographicChecksum) o;
        return Objects.equals(derTaggedObject, that.derTaggedObject);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(derTaggedObject);
    }

    public static CryptographicChecksum getInstance(ASN1Primitive asn1Primitive) throws IOException {
        return new CryptographicChecksum(ASN1Utils.extractByteArrayFromTaggedOctetString(0x0e, asn1Primitive));
    }

    @Override
    public byte[] getEncoded() throws IOException {
        return derTaggedObject.getEncoded();
    }
}
