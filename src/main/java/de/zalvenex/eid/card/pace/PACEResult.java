/*
 * Read-only accessors for a PACE outcome: the EFCardAccess, the IDPICC key, optional new and old
 * certification authority references, and the SMKeys.
 */
package de.zalvenex.eid.card.pace;

import de.zalvenex.eid.card.asn1.EFCardAccess;
import de.zalvenex.eid.card.asn1.ta.CompressedEphemeralPublicKey;
import de.zalvenex.eid.card.sm.SMKeys;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;

public interface PACEResult {

  EFCardAccess getEFCardAccess();

  CompressedEphemeralPublicKey getIDPICC();

  Optional<CertificationAuthorityReference> getNewCAR();

  Optional<CertificationAuthorityReference> getOldCAR();

  SMKeys getSMKeys();
}
