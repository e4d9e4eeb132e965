/*
 * Parses a certificate body: an application tag 78 element whose contents are reinterpreted as a
 * SEQUENCE (universal tag 16) and then read by position. Elements 0 to 6 must appear in a fixed
 * order. A small private helper checks each one's application tag before wrapping it in a library
 * or local type. Element 7, if present, becomes the extensions. The parsed wrapper is kept so
 * toASN1Primitive returns it unchanged.
 */
package de.zalvenex.eid.card.asn1;

import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.ASN1ApplicationSpecific;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.eac.ZalvenexCertificateHolderReference;
import org.spongycastle.asn1.eac.ZalvenexCertificationAuthorityReference;
import org.spongycastle.asn1.eac.ZalvenexPackedDate;
import org.spongycastle.asn1.eac.CertificateHolderReference;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;
import org.spongycastle.asn1.eac.PackedDate;
import org.spongycastle.asn1.eac.PublicKeyDataObject;

import java.io.IOException;

public final class CVCertificateBody implements ASN1Encodable {
    private final ASN1ApplicationSpecific asn1ApplicationSpecific;
    private final CertificationAuthorityReference car;
    private final PublicKeyDataObject publicKeyData;
    private final CertificateHolderReference chr;
    private final CertificateHolderAuthorizationTemplate chat;
    private final PackedDate effectiveDate;
    private final PackedDate expirationDate;
    /**
     * Null when the body sequence has fewer than eight elements; callers read it through
     * getExtensions.
     */
    private final Extensions extensions;

    private CVCertificateBody(ASN1ApplicationSpecific asn1ApplicationSpecific, CertificationAuthorityReference car,
                              PublicKeyDataObject publicKeyData, CertificateHolderReference chr,
                              CertificateHolderAuthorizationTemplate chat, PackedDate effectiveDate,
                              PackedDate expirationDate, Extensions extensions) {
        this.asn1ApplicationSpecific = asn1ApplicationSpecific;
        this.car = car;
        this.publicKeyData = publicKeyData;
        this.chr = chr;
        this.chat = chat;
        this.effectiveDate = effectiveDate;
        this.expirationDate = expirationDate;
        this.extensions = extensions;
    }

    public Optional<Extensions> getExtensions() {
        return Optional.ofNullable(extensions);
    }

    public static CVCertificateBody getInstance(ASN1Primitive asn1Primitive) throws IOException {
        ASN1ApplicationSpecific asn1ApplicationSpecific = ASN1ApplicationSpecific.getInstance(asn1Primitive);
        ASN1Utils.validateTag(asn1ApplicationSpecific, 78);

        // getObject(16) reads the tagged contents as a universal SEQUENCE. The positions below are
        // fixed, so a sequence shorter than seven elements fails inside getObjectAt rather than
        // with one of this class's messages.
        ASN1Sequence asn1 = ASN1Sequence.getInstance(asn1ApplicationSpecific.getObject(16));


        final ASN1ApplicationSpecific asn1EncodableFirst = ASN1ApplicationSpecific.getInstance(asn1.getObjectAt(0));
        // Element 0 must carry application tag 41 and exactly one content byte equal to 0.
        // Contents {0x00} pass, while {0x01} or {0x00, 0x00} throw.
        if (!(asn1EncodableFirst.getApplicationTag() == 41 && !isInvalidIdentifierVersion(asn1EncodableFirst))) {
            throw new IOException("Unsupported version");
        }
        CertificationAuthorityReference car = getCAR(asn1.getObjectAt(1));
        PublicKeyDataObject publicKeyData = parsePublicKeyHolder(asn1.getObjectAt(2));
        CertificateHolderReference chr = getCHR(asn1.getObjectAt(3));
        CertificateHolderAuthorizationTemplate chat = getCHAT(asn1.getObjectAt(4));
        // Both dates go through getDate and differ only in tag: 37 for the effective date at
        // position 5, 36 for the expiration date at position 6.
        PackedDate effectiveDate = getDate(37, asn1.getObjectAt(5));
        PackedDate expirationDate = getDate(36, asn1.getObjectAt(6));
        // Position 7 is optional, and elements after it are never read.
        Extensions extensions = asn1.size() >= 8 ? Extensions.getInstance(asn1.getObjectAt(7)) : null;

        return new CVCertificateBody(asn1ApplicationSpecific, car, publicKeyData, chr, chat, effectiveDate, expirationDate, extensions);
    }

    private static boolean isInvalidIdentifierVersion(ASN1ApplicationSpecific asn1EncodableFirst) {
        // True for any contents other than the single byte 0, including empty contents.
        return asn1EncodableFirst.getContents().length != 1 || asn1EncodableFirst.getContents()[0] != 0;
    }

    private static PackedDate getDate(int tag, ASN1Encodable object) throws IOException {
        // Despite the local variable name, this serves both dates; the tag argument decides which
        // one is accepted.
        ASN1ApplicationSpecific expirationDateEncodable = ASN1ApplicationSpecific.getInstance(object);
        ASN1Utils.validateTag(expirationDateEncodable, tag);
        return new ZalvenexPackedDate(expirationDateEncodable.getContents());
    }

    private static PublicKeyDataObject parsePublicKeyHolder(ASN1Encodable object) throws IOException {
        ASN1ApplicationSpecific applicationSpecificDataObject = ASN1ApplicationSpecific.getInstance(object);
        ASN1Utils.validateTag(applicationSpecificDataObject, 73);
        // The public key element's contents are reinterpreted as a SEQUENCE before the library
        // parses them.
        ASN1Primitive publicKeyData = applicationSpecificDataObject.getObject(16);
        return PublicKeyDataObject.getInstance(publicKeyData);
    }


    private static CertificateHolderAuthorizationTemplate getCHAT(ASN1Encodable asn1Encodable) throws IOException {
        // Tag checking is left to CertificateHolderAuthorizationTemplate.getInstance, which
        // expects tag 76.
        return CertificateHolderAuthorizationTemplate.getInstance(asn1Encodable.toASN1Primitive());
    }

    private static CertificateHolderReference getCHR(ASN1Encodable asn1Encodable) throws IOException {
        ASN1ApplicationSpecific chrEncodable = ASN1ApplicationSpecific.getInstance(asn1Encodable);
        // Tag 32 is required, and the raw contents become the holder reference.
        ASN1Utils.validateTag(chrEncodable, 32);
        return new ZalvenexCertificateHolderReference(chrEncodable.getContents());
    }

    private static CertificationAuthorityReference getCAR(ASN1Encodable asn1Encodable) throws IOException {
        ASN1ApplicationSpecific carEncodable = ASN1ApplicationSpecific.getInstance(asn1Encodable);
        // Tag 2 is required, and the raw contents become the authority reference.
        ASN1Utils.validateTag(carEncodable, 2);
        return new ZalvenexCertificationAuthorityReference(carEncodable.getContents());
    }

    public CertificationAuthorityReference getCAR() {
        return car;
    }

    public CertificateHolderAuthorizationTemplate getCHAT() {
        return chat;
    }

    public CertificateHolderReference getCHR() {
        return chr;
    }

    public PackedDate getEffectiveDate() {
        return effectiveDate;
    }

    public PackedDate getExpirationDate() {
        return expirationDate;
    }

    public PublicKeyDataObject getPublicKeyData() {
        return publicKeyData;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Returns the object passed to getInstance, not a re-encoding of the parsed fields.
        return asn1ApplicationSpecific;
    }

}
