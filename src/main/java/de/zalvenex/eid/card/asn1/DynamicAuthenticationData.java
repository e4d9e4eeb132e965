/*
 * Holds the elements found inside an application tag 0x1C element and re-encodes them under the
 * same tag. getInstance reads every nested object, in order, until the stream ends.
 */
package de.zalvenex.eid.card.asn1;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERApplicationSpecific;

import java.io.IOException;

public final class DynamicAuthenticationData implements ASN1Encodable {
    private final ASN1EncodableVector asn1EncodableVector;

    public DynamicAuthenticationData(ASN1EncodableVector asn1EncodableVector) {
        // Keeps the caller's vector itself, so later additions to it also appear in getVector and
        // in the encoding.
        this.asn1EncodableVector = asn1EncodableVector;
    }

    public static DynamicAuthenticationData getInstance(DERApplicationSpecific derApplicationSpecific) throws IOException {
        ASN1Utils.validateTag(derApplicationSpecific, 0x1C);

        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        try (ASN1InputStream asn1InputStream = new ASN1InputStream(derApplicationSpecific.getContents())) {
            ASN1Primitive asn1Encodable;
            while ((asn1Encodable = asn1InputStream.readObject()) != null) {
                asn1EncodableVector.add(asn1Encodable);
            }
        }
        return new DynamicAuthenticationData(asn1EncodableVector);
    }

    public ASN1EncodableVector getVector() {
        // Builds a fresh vector on each call, so adding to the result leaves this object's
        // elements unchanged; the elements themselves are shared.
        final ASN1EncodableVector unmodifiableVector = new ASN1EncodableVector();
        unmodifiableVector.addAll(this.asn1EncodableVector);
        return unmodifiableVector;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new DERApplicationSpecific(0x1C, asn1EncodableVector);
    }

}
