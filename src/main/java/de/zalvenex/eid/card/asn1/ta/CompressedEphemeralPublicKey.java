/*
 * Reduces an elliptic curve ephemeral public key to its x coordinate. The result is kept both as
 * an ImmutableByteArray and inside an implicitly tagged context-specific [17] (0x11) octet string
 * returned by toASN1Primitive.
 */
package de.zalvenex.eid.card.asn1.ta;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERTaggedObject;

import java.util.Arrays;

public class CompressedEphemeralPublicKey implements ASN1Encodable {

    private final DERTaggedObject encoded;
    private final ByteArray compressedBytes;

    public CompressedEphemeralPublicKey(ByteArray ephemeralPublicKey) {
        final byte[] compressedEc = extractCompressed(ephemeralPublicKey.getBytes());
        this.compressedBytes = ImmutableByteArray.of(compressedEc);
        encoded = new DERTaggedObject(false, 0x11, new DEROctetString(compressedEc));
    }

    // keeps only the x coordinate, skipping a leading 0x04 prefix if present
    private byte[] extractCompressed(byte[] uncompressed) {
        final boolean isUncompressed = uncompressed[0] == 0x04;
        final boolean containsPrefix = isUncompressed;
        final int prefixOffset = isUncompressed ? 1 : 0;
        final int start = prefixOffset;
        // For a 65-byte key starting with 0x04, len is 65 - 64/2 = 33 and bytes 1 to 32 are kept;
        // for a 64-byte key without the prefix, len is 64 - 32 = 32 and bytes 0 to 31 are kept.
        // The input needs at least one byte, since index 0 is read first.
        final int len = uncompressed.length - (containsPrefix ? uncompressed.length - 1 : uncompressed.length) / 2;
        return Arrays.copyOfRange(uncompressed, start, len);
    }

    public ByteArray getCompressedBytes() {
        return this.compressedBytes;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return this.encoded;
    }
}
