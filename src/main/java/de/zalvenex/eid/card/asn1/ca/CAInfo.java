/*
 * Parses a security info sequence for the CA protocol into its OID, version and optional key
 * identifier, and derives a cryptographic mechanism reference from the OID. getInstance validates
 * the sequence against the CA protocol OID with at least two elements. It then reads the version
 * at index 1 and, when a third element exists, the key id at index 2. EFCardSecurity also calls
 * the package-private constructor directly for CA entries it does not parse.
 */
package de.zalvenex.eid.card.asn1.ca;

import de.zalvenex.eid.card.asn1.ASN1Utils;
import de.zalvenex.eid.card.asn1.CryptographicMechanismReference;
import de.zalvenex.eid.card.asn1.ParameterId;
import de.zalvenex.eid.card.asn1.SecurityInfo;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;

import java.io.IOException;

public final class CAInfo extends SecurityInfo {

  /**
   * The OID and the version are required; a third element is optional.
   */
  private static final int MIN_EXPECTED_SEQUENCE_SIZE = 2;

  private final Optional<ParameterId> keyId;

  private final CryptographicMechanismReference cryptographicMechanismReference;

  CAInfo(final ASN1ObjectIdentifier protocolOid, final int version, final Optional<Integer> keyId) {
    super(protocolOid, version);
    // An empty keyId stays empty, and a present integer is wrapped as a ParameterId.
    this.keyId = keyId.map(ParameterId::new);
    this.cryptographicMechanismReference = new CryptographicMechanismReference(protocolOid);
  }

  public static CAInfo getInstance(final ASN1Sequence seq) throws IOException {
    ASN1ObjectIdentifier protocolOid =
        ASN1Utils.validateSecurityInfo(seq, MIN_EXPECTED_SEQUENCE_SIZE,
            de.zalvenex.eid.card.asn1.ObjectIdentifiers.CA_PROTOCOL);

    var version = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue().intValue();
    var keyId = parseKeyId(seq);

    return new CAInfo(protocolOid, version, keyId);
  }

  private static Optional<Integer> parseKeyId(final ASN1Sequence seq) {
    // Example: a three-element sequence yields Optional.of(the integer at index 2), while a
    // two-element sequence yields empty.
    if (seq.size() > MIN_EXPECTED_SEQUENCE_SIZE) {
      return Optional.of(ASN1Integer.getInstance(seq.getObjectAt(2)).getValue().intValue());
    } else {
      return Optional.empty();
    }
  }

  public CryptographicMechanismReference getCryptographicMechanismReference() {
    return cryptographicMechanismReference;
  }

  public Optional<ParameterId> getKeyId() {
    return keyId;
  }
}
