/*
 * Constant holder for chip authentication algorithm OIDs, each derived as a branch of the shared
 * CA ECDH protocol OID. The private constructor prevents instantiation.
 */
package de.zalvenex.eid.card.asn1.ca;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

public final class ObjectIdentifiers {

  private ObjectIdentifiers() {
  }

  /**
   * Chip Authentication with ECDH and AES-CBC-CMAC-128.
   */
  public static final ASN1ObjectIdentifier ID_CA_ECDH_AES_CBC_CMAC_128 =
      de.zalvenex.eid.card.asn1.ObjectIdentifiers.CA_ECDH_PROTOCOL.branch("2");

}
