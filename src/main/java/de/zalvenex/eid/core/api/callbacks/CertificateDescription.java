package de.zalvenex.eid.core.api.callbacks;

import de.zalvenex.eid.core.support.Optional;

import java.util.Date;

/**
 * The eService's certificate description as shown to the user before the PIN is entered.
 */
public interface CertificateDescription {

    Date getExpirationDate();

    Date getEffectiveDate();

    String getIssuerName();

    String getIssuerUrl();

    String getSubjectName();

    String getSubjectUrl();

    String getTermsOfUsage();

    Optional<String> getTransactionInfo();
}
