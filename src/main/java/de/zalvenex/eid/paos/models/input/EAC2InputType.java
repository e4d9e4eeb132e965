/*
 * Holds the values of an EAC2 authentication request: an ephemeral public key, an optional
 * signature and a list of card-verifiable certificates. The certificate list is copied on set and
 * returned as a read-only view. The other fields are stored as given and stay null until set.
 */
package de.zalvenex.eid.paos.models.input;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.asn1.ca.EphemeralPublicKey;
import de.zalvenex.eid.core.support.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EAC2InputType extends DIDAuthenticate {

  private EphemeralPublicKey ephemeralPublicKey;
  private Optional<ByteArray> signature;
  private List<CVCertificate> cvCertificates;

  public void setCvCertificates(List<CVCertificate> cvCertificates) {
    this.cvCertificates = new ArrayList<>(cvCertificates);
  }

  /**
   * Throws NullPointerException if setCvCertificates has not yet run.
   */
  public List<CVCertificate> getCvCertificates() {
    return Collections.unmodifiableList(this.cvCertificates);
  }

  public EphemeralPublicKey getEphemeralPublicKey() {
    return ephemeralPublicKey;
  }

  public Optional<ByteArray> getSignature() {
    return signature;
  }

  public void setEphemeralPublicKey(EphemeralPublicKey ephemeralPublicKey) {
    this.ephemeralPublicKey = ephemeralPublicKey;
  }

  public void setSignature(Optional<ByteArray> signature) {
    this.signature = signature;
  }
}
