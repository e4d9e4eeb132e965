/*
 * Holds an integer parameter identifier and encodes it as an ASN.1 INTEGER with implicit context
 * tag 4.
 */
package de.zalvenex.eid.card.asn1;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERTaggedObject;

public final class ParameterId implements ASN1Encodable {

  private final int parameterId;

  public ParameterId(final int parameterId) {
    this.parameterId = parameterId;
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    // Implicit tagging: [4] replaces the INTEGER's own tag.
    return new DERTaggedObject(false, 4, new ASN1Integer(parameterId));
  }

  public int getParameterId() {
    return parameterId;
  }
}
