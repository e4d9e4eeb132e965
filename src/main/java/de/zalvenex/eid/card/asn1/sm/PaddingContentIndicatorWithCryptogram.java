/*
 * Holds a secure messaging cryptogram and maps it to and from an implicitly tagged
 * context-specific [7] octet string whose first content byte is the padding content indicator
 * 0x01. The constructor expects the enciphered bytes without that indicator. getInstance strips
 * the indicator when parsing and getEncoded prepends it again, so parsing the output of getEncoded
 * gives an equal object.
 */
package de.zalvenex.eid.card.asn1.sm;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.ASN1Utils;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.util.Arrays;
import org.spongycastle.util.Encodable;

import java.io.IOException;
import java.util.Objects;

public final class PaddingContentIndicatorWithCryptogram implements Encodable {

    private final ByteArray cryptogram;

    /**
     * @param cryptogram the enciphered data
     */
    public PaddingContentIndicatorWithCryptogram(ByteArray cryptogram) {
        this.cryptogram = cryptogram;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PaddingContentIndicatorWithCryptogram)) {
            return false;
        }
        PaddingContentIndicatorWithCryptogram that = (PaddingContentIndicatorWithCryptogram) o;
        // Equality rests on the equals of whichever ByteArray implementation holds the cryptogram.
        return Objects.equals(cryptogram, that.cryptogram);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(cryptogram);
    }

    /**
     * @param asn1Primitive the ASN1 primitive holding the enciphered data
     * @return the paddingContentIndicator with cryptogram object containing the enciphered data
     * @throws IOException if any I/O issues occur
     */
    public static PaddingContentIndicatorWithCryptogram getInstance(ASN1Primitive asn1Primitive)
            throws IOException {
        ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(asn1Primitive);
        ASN1Utils.validateTag(taggedObject, 0x07);
        byte[] cryptogramByteArray = ASN1OctetString.getInstance(taggedObject.getObject())
                .getOctets();
        // Checked before index 0 is read, which on empty content would otherwise throw
        // ArrayIndexOutOfBoundsException instead of an IOException.
        if (cryptogramByteArray.length <= 0) {
            throw new IOException("Empty cryptogram");
        }
        // Content 01 AA BB yields the stored cryptogram AA BB, while content consisting of only 01
        // passes both checks and yields an empty cryptogram.
        if (cryptogramByteArray[0] != 0x01) {
            throw new IOException("Missing Padding Content Indicator");
        }

        ByteArray encipheredCryptogram = ImmutableByteArray.of(
                Arrays.copyOfRange(cryptogramByteArray, 1, cryptogramByteArray.length));

        return new PaddingContentIndicatorWithCryptogram(encipheredCryptogram);
    }

    @Override
    public byte[] getEncoded() throws IOException {
        // (0x00ff & 0x01) is 1, so the cryptogram AA BB is encoded as content 01 AA BB under tag
        // byte 0x87.
        byte[] cryptogramWithIndicator = Arrays.prepend(cryptogram.getBytes(),
                (byte) (0x00ff & 0x01));
        DERTaggedObject derTaggedObject = new DERTaggedObject(false, 0x07,
                new DEROctetString(cryptogramWithIndicator));
        return derTaggedObject.getEncoded();
    }

    /**
     * @return the cryptogram
     */
    public ByteArray getCryptogram() {
        return cryptogram;
    }
}
