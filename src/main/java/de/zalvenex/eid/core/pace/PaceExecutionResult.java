/*
 * Describes the outcome of a successful PACE run: the card wrapped in secure messaging, plus the
 * two optional certification authority references, the iDPICC and the EF.CardAccess from PACE.
 */
package de.zalvenex.eid.core.pace;

import de.zalvenex.eid.card.asn1.EFCardAccess;
import de.zalvenex.eid.card.asn1.ta.CompressedEphemeralPublicKey;
import de.zalvenex.eid.card.sm.SMAdapter;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.asn1.eac.CertificationAuthorityReference;

public interface PaceExecutionResult
{

    SMAdapter getCard();

    Optional<CertificationAuthorityReference> getNewCAR();

    Optional<CertificationAuthorityReference> getOldCAR();

    CompressedEphemeralPublicKey getIDPICC();

    EFCardAccess getEFCardAccess();
}
