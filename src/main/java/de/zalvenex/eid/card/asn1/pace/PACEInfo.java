/*
 * Parses a PACE security info sequence into its OID, version and parameter id, and derives a
 * cryptographic mechanism reference from the OID. getInstance validates the sequence against the
 * PACE protocol OID with at least three elements. It then reads the version at index 1 and the
 * parameter id at index 2. Unlike the CA variant, the parameter id here is mandatory, so a
 * two-element sequence fails validation.
 */
package de.zalvenex.eid.card.asn1.pace;

import de.zalvenex.eid.card.asn1.ASN1Utils;
import de.zalvenex.eid.card.asn1.CryptographicMechanismReference;
import de.zalvenex.eid.card.asn1.ObjectIdentifiers;
import de.zalvenex.eid.card.asn1.ParameterId;
import de.zalvenex.eid.card.asn1.SecurityInfo;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;

import java.io.IOException;

public final class PACEInfo extends SecurityInfo {

  /**
   * The OID, version and parameter id are all required.
   */
  private static final int MIN_EXPECTED_SEQUENCE_SIZE = 3;

  private final ParameterId parameterId;

  private final CryptographicMechanismReference cryptographicMechanismReference;

  PACEInfo(final ASN1ObjectIdentifier protocolOid, final int version, final int parameterId) {
    super(protocolOid, version);
    this.parameterId = new ParameterId(parameterId);
    this.cryptographicMechanismReference = new CryptographicMechanismReference(protocolOid);
  }

  public static PACEInfo getInstance(final ASN1Sequence seq) throws IOException {
    ASN1ObjectIdentifier protocolOid =
        ASN1Utils.validateSecurityInfo(seq, MIN_EXPECTED_SEQUENCE_SIZE, ObjectIdentifiers.PACE_PROTOCOL);
    var version = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue().intValue();
    // Index 2 is present because validation above demanded at least three elements.
    var parameterId = ASN1Integer.getInstance(seq.getObjectAt(2)).getValue().intValue();
    return new PACEInfo(protocolOid, version, parameterId);
  }

  public CryptographicMechanismReference getCryptographicMechanismReference() {
    return cryptographicMechanismReference;
  }

  public ParameterId getParameterId() {
    return parameterId;
  }
}
