/*
 * Wraps an object identifier and encodes it with implicit context tag 0, so that tag replaces the
 * identifier's own universal tag in the output.
 */
package de.zalvenex.eid.card.asn1;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERTaggedObject;

public final class CryptographicMechanismReference implements ASN1Encodable {
    private final ASN1ObjectIdentifier oid;

    public CryptographicMechanismReference(ASN1ObjectIdentifier oid) {
        this.oid = oid;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new DERTaggedObject(false, 0, oid);
    }

    public ASN1ObjectIdentifier getOid() {
        return oid;
    }
}
