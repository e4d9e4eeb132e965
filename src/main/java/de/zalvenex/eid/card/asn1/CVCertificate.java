/*
 * Parses a certificate wrapped in application tag 33 whose contents hold a body followed by a
 * signature. The parsed wrapper is kept, so toASN1Primitive hands back that same object instead of
 * building a new encoding.
 */
package de.zalvenex.eid.card.asn1;

import org.spongycastle.asn1.ASN1ApplicationSpecific;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Primitive;

import java.io.IOException;

public final class CVCertificate implements ASN1Encodable {
    private final ASN1ApplicationSpecific asn1Object;
    private final CVCertificateBody cvCertificateBody;
    private final CVSignature cvSignature;

    private CVCertificate(ASN1ApplicationSpecific asn1Object, CVCertificateBody cvCertificateBody, CVSignature cvSignature) {
        this.asn1Object = asn1Object;
        this.cvCertificateBody = cvCertificateBody;
        this.cvSignature = cvSignature;
    }

    public static CVCertificate getInstance(ASN1Primitive asn1) throws IOException {
        ASN1ApplicationSpecific asn1ApplicationSpecific = ASN1ApplicationSpecific.getInstance(asn1);
        // A mismatched tag throws IOException before any contents are read.
        ASN1Utils.validateTag(asn1ApplicationSpecific, 33);

        // The contents are read as a stream in a fixed order, body first and then signature.
        // Anything after the second object is not read.
        try (ASN1InputStream asn1InputStream = new ASN1InputStream(asn1ApplicationSpecific.getContents())) {
            final CVCertificateBody cvCertificateBody = CVCertificateBody.getInstance(asn1InputStream.readObject());
            final CVSignature cvSignature = CVSignature.getInstance(asn1InputStream.readObject());
            return new CVCertificate(asn1ApplicationSpecific, cvCertificateBody, cvSignature);
        }
    }

    public CVCertificateBody getCvCertificateBody() {
        return cvCertificateBody;
    }

    public CVSignature getCvSignature() {
        return cvSignature;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return asn1Object;
    }
}
