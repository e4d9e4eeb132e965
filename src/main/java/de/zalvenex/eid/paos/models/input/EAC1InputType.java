/*
 * Holds the values of an EAC1 authentication request: card-verifiable certificates, optional
 * auxiliary data, a certificate description, optional and required
 * CertificateHolderAuthorizationTemplate values, and optional transaction info. Every field is
 * null until its setter runs. Only the certificate list is copied on the way in and wrapped
 * read-only on the way out; the other values are stored and returned as given.
 */
package de.zalvenex.eid.paos.models.input;

import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.asn1.CertificateHolderAuthorizationTemplate;
import de.zalvenex.eid.card.asn1.ta.AuthenticatedAuxiliaryData;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.paos.asn1.CertificateDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EAC1InputType extends DIDAuthenticate {

  private List<CVCertificate> cvCertificates;
  private Optional<AuthenticatedAuxiliaryData> authenticatedAuxiliaryData;
  private CertificateDescription certificateDescription;
  private Optional<CertificateHolderAuthorizationTemplate> optionalChat;
  private Optional<CertificateHolderAuthorizationTemplate> requiredChat;
  private Optional<String> transactionInfo;

  /**
   * Copies the list, so later changes to the caller's list do not show here; a null argument
   * throws NullPointerException from the ArrayList constructor.
   */
  public void setCvCertificates(List<CVCertificate> cvCertificates) {
    this.cvCertificates = new ArrayList<>(cvCertificates);
  }

  /**
   * Calling this before setCvCertificates throws NullPointerException, because
   * Collections.unmodifiableList rejects the null field; the returned view cannot modify the
   * stored list.
   */
  public List<CVCertificate> getCvCertificates() {
    return Collections.unmodifiableList(this.cvCertificates);
  }

  public Optional<AuthenticatedAuxiliaryData> getAuthenticatedAuxiliaryData() {
    return authenticatedAuxiliaryData;
  }

  public CertificateDescription getCertificateDescription() {
    return certificateDescription;
  }

  public Optional<CertificateHolderAuthorizationTemplate> getOptionalChat() {
    return optionalChat;
  }

  public Optional<CertificateHolderAuthorizationTemplate> getRequiredChat() {
    return requiredChat;
  }

  public Optional<String> getTransactionInfo() {
    return transactionInfo;
  }

  public void setAuthenticatedAuxiliaryData(
      Optional<AuthenticatedAuxiliaryData> authenticatedAuxiliaryData) {
    this.authenticatedAuxiliaryData = authenticatedAuxiliaryData;
  }

  public void setCertificateDescription(CertificateDescription certificateDescription) {
    this.certificateDescription = certificateDescription;
  }

  public void setOptionalChat(Optional<CertificateHolderAuthorizationTemplate> optionalChat) {
    this.optionalChat = optionalChat;
  }

  public void setRequiredChat(Optional<CertificateHolderAuthorizationTemplate> requiredChat) {
    this.requiredChat = requiredChat;
  }

  public void setTransactionInfo(Optional<String> transactionInfo) {
    this.transactionInfo = transactionInfo;
  }
}
