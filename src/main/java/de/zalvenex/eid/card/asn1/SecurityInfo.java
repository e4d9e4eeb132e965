/*
 * Abstract base that stores the protocol OID and version number shared by the parsed security info
 * entries. Subclasses supply both through the protected constructor.
 */
package de.zalvenex.eid.card.asn1;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

public abstract class SecurityInfo {

  private final ASN1ObjectIdentifier protocolOid;

  private final int version;

  protected SecurityInfo(final ASN1ObjectIdentifier protocolOid, final int version) {
    this.protocolOid = protocolOid;
    this.version = version;
  }

  public ASN1ObjectIdentifier getProtocolOid() {
    return protocolOid;
  }

  public int getVersion() {
    return version;
  }
}
