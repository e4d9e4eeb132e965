/*
 * Reads a signature element with application tag 55 and keeps its raw content bytes without
 * further parsing; a wrong tag throws IOException.
 */
package de.zalvenex.eid.card.asn1;

import de.zalvenex.eid.card.api.ImmutableByteArray;
import org.spongycastle.asn1.ASN1ApplicationSpecific;
import org.spongycastle.asn1.ASN1Primitive;

import java.io.IOException;

public final class CVSignature {
    private final ImmutableByteArray bytes;

    private CVSignature(ImmutableByteArray bytes) {
        this.bytes = bytes;
    }

    public static CVSignature getInstance(ASN1Primitive asn1Primitive) throws IOException {
        final ASN1ApplicationSpecific asn1Encodable = ASN1ApplicationSpecific.getInstance(asn1Primitive);
        ASN1Utils.validateTag(asn1Encodable, 55);
        // Only the contents are stored, without the tag and length.
        return new CVSignature(ImmutableByteArray.of(asn1Encodable.getContents()));
    }

    public ImmutableByteArray getBytes() {
        return bytes;
    }
}
