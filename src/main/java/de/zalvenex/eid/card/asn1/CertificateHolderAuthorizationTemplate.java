/*
 * Holds an object identifier and an access-rights byte string, parsed from an application tag 76
 * element. Its contents are read in order: the identifier, then an application-specific element.
 * The constructor derives a Role from the top two bits of the first access-rights byte.
 * toASN1Primitive builds a new DER encoding from the current fields rather than keeping the parsed
 * input.
 */
package de.zalvenex.eid.card.asn1;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import org.spongycastle.asn1.ASN1ApplicationSpecific;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERApplicationSpecific;

import java.io.IOException;

public final class CertificateHolderAuthorizationTemplate implements ASN1Encodable {
    private final ASN1ObjectIdentifier objectIdentifier;
    /**
     * Not final because setAccessRights can replace it. Role is not re-derived then, so it keeps
     * the value computed in the constructor.
     */
    private ByteArray accessRights;
    private final Role role;

    public CertificateHolderAuthorizationTemplate(ASN1ObjectIdentifier asn1Encodables, ByteArray accessRights) {
        this.objectIdentifier = asn1Encodables;
        this.accessRights = accessRights;
        // Mask 0xC0 keeps bits 7 and 6, giving 0, 64, 128 or 192. For example, 0x83 & 0xC0 = 128,
        // which maps to DV. Empty access rights fail here on index 0.
        int role = this.accessRights.getBytes()[0] & 0xC0;
        switch (role) {
            case 0:
                this.role = Role.TERMINAL;
                break;
            case 64:
            case 128:
                this.role = Role.DV;
                break;
            case 192:
                this.role = Role.CVCA;
                break;
            default:
                this.role = Role.UNKNOWN;
                break;
        }
    }

    void setAccessRights(ByteArray accessRights) {
        if (accessRights == null) {
            throw new IllegalArgumentException("accessrights is null");
        } else {
            this.accessRights = accessRights;
        }
    }

    public static CertificateHolderAuthorizationTemplate getInstance(ASN1Primitive asn1Primitive) throws IOException {
        ASN1ApplicationSpecific asn1ApplicationSpecific = ASN1ApplicationSpecific.getInstance(asn1Primitive);
        if (asn1ApplicationSpecific.getApplicationTag() != 76) {
            throw new IOException("Invalid tag");
        }
        try (ASN1InputStream asn1InputStream = new ASN1InputStream(asn1ApplicationSpecific.getContents())) {
            ASN1ObjectIdentifier asn1ObjectIdentifier = ASN1ObjectIdentifier.getInstance(asn1InputStream.readObject());
            // Only the contents of the second element are kept; its application tag is not
            // compared with the 0x13 used when encoding.
            byte[] bytes = ASN1ApplicationSpecific.getInstance(asn1InputStream.readObject()).getContents();
            return new CertificateHolderAuthorizationTemplate(asn1ObjectIdentifier, ImmutableByteArray.of(bytes));
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(objectIdentifier);
        // Rebuilt from the current accessRights, so a value set by setAccessRights appears in the
        // encoding.
        ASN1Encodable enum1 = new DERApplicationSpecific(0x13, accessRights.getBytes());
        v.add(enum1);

        return new DERApplicationSpecific(0x4C, v);
    }

    public ByteArray getAccessRights() {
        return accessRights;
    }

    public ASN1ObjectIdentifier getObjectIdentifier() {
        return objectIdentifier;
    }

    public static enum Role {
        CVCA, DV, TERMINAL, UNKNOWN;
    }

    public Role getRole() {
        return this.role;
    }
}
