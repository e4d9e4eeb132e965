/*
 * Combines the text fields of a certificate description with the validity dates of a
 * card-verifiable certificate into one read-only value, filled once in the constructor. The date
 * getters hand out fresh Date objects, while the string fields and the Optional are returned
 * exactly as stored.
 */
package de.zalvenex.eid.core.api.callbacks;

import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.core.support.Optional;

import java.text.ParseException;
import java.util.Date;

public class CertificateDescriptionImpl implements CertificateDescription {

  private final String subjectUrl;
  private final String subjectName;
  private final String issuerName;
  private final String issuerUrl;
  private final String termsOfUsage;
  private final Optional<String> transactionInfo;
  
  private final Date expirationDate;
  private final Date effectiveDate;

  public CertificateDescriptionImpl(final de.zalvenex.eid.paos.asn1.CertificateDescription cvCert, final Optional<String> transactionInfo,
      final CVCertificate card_cvCertificate) throws ParseException {

    // The subject, issuer and terms fields all come from the description object; only the two
    // dates below come from the card certificate.
    this.subjectUrl = cvCert.getSubjectUrl();
    this.subjectName = cvCert.getSubjectName();
    this.issuerName = cvCert.getIssuerName();
    this.issuerUrl = cvCert.getIssuerUrl();
    this.termsOfUsage = cvCert.getTermsOfUsage();
    this.transactionInfo = transactionInfo;
    
    // Both dates are read from the card certificate body rather than from cvCert, so the validity
    // period shown belongs to the card-verifiable certificate.
    this.expirationDate = card_cvCertificate.getCvCertificateBody().getExpirationDate().getDate();
    this.effectiveDate = card_cvCertificate.getCvCertificateBody().getEffectiveDate().getDate();

  }

  @Override
  public Date getExpirationDate() {
    // Builds a new Date with the same millisecond value, so a caller who changes the returned
    // object leaves this description's date unchanged.
    return new Date(expirationDate.getTime());
  }

  @Override
  public Date getEffectiveDate() {
    return new Date(effectiveDate.getTime());
  }

  @Override
  public String getIssuerName() {
    return issuerName;
  }

  @Override
  public String getIssuerUrl() {
    return issuerUrl;
  }

  @Override
  public String getSubjectName() {
    return subjectName;
  }

  @Override
  public String getSubjectUrl() {
    return subjectUrl;
  }
  
  @Override
  public String getTermsOfUsage() {
    return termsOfUsage;
  }

  @Override
  public Optional<String> getTransactionInfo() {
    return transactionInfo;
  }
}
