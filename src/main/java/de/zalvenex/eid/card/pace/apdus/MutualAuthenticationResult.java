/*
 * Read-only view of a mutual authentication outcome: the card's authentication token plus up to
 * two optional certification authority references.
 */
package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.asn1.pace.AuthenticationToken;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;

public interface MutualAuthenticationResult {
  AuthenticationToken getAuthenticationToken();

  Optional<CertificationAuthorityReference> getFirstReference();

  Optional<CertificationAuthorityReference> getSecondReference();
}
