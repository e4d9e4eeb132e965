package de.zalvenex.eid.card.ta;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.asn1.ta.CompressedEphemeralPublicKey;
import de.zalvenex.eid.card.ta.steps.ExternalAuthenticateTAStep;
import de.zalvenex.eid.card.ta.steps.GetChallengeTAStep;
import de.zalvenex.eid.card.ta.steps.MSESetATTAStep;
import de.zalvenex.eid.card.ta.steps.TransferCertificatesTAStep;

/**
 * Terminal Authentication waiting for the signature of the challenge. resume sends the certificate
 * chain, selects the terminal key with the ephemeral key of Chip Authentication and proves the
 * signature.
 */
public class TerminalAuthenticationChallengeStep {

    private final GetChallengeTAStep.GetChallengeContext context;

    TerminalAuthenticationChallengeStep(GetChallengeTAStep.GetChallengeContext context) {
        this.context = context;
    }

    public ByteArray getChallenge() {
        return context.getChallenge();
    }

    public void resume(CompressedEphemeralPublicKey compressedEphemeralPublicKey, ByteArray signature,
            Iterable<CVCertificate> certificates) throws TerminalAuthenticationException, CardLostException {
        new ExternalAuthenticateTAStep().processStep(signature,
            new MSESetATTAStep().processStep(compressedEphemeralPublicKey,
                new TransferCertificatesTAStep().processStep(certificates, context)));
    }
}
