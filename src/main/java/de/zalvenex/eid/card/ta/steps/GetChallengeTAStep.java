/*
 * Asks the card for a challenge once validation has passed. GetChallengeContext can be built only
 * here, from a ValidatedTAContext, so this step must follow ValidationTAStep. The context carries
 * three things forward to the certificate transfer step: the shared TA context, the terminal
 * certificate and the challenge.
 */
package de.zalvenex.eid.card.ta.steps;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.asn1.CVCertificate;
import de.zalvenex.eid.card.ta.TerminalAuthenticationException;
import de.zalvenex.eid.card.ta.apdus.GetChallengeBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetChallengeTAStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetChallengeTAStep.class);

    public GetChallengeTAStep.GetChallengeContext processStep(ValidationTAStep.ValidatedTAContext context)
            throws CardLostException, TerminalAuthenticationException {

        try {
            LOGGER.info("Retrieve challenge from card");
            // The challenge bytes are kept exactly as returned. No check is made on their length
            // or content.
            ByteArray challenge = context.card().transceive(new GetChallengeBuilder().build());
            return new GetChallengeContext(context, challenge);
        } catch (CardProcessingException e) {
            throw new TerminalAuthenticationException("Failed to retrieve challenge", e);
        }
    }

    public final static class GetChallengeContext extends TAContextHolder {

        private final CVCertificate terminalCertificate;
        private final ByteArray challenge;

        private GetChallengeContext(ValidationTAStep.ValidatedTAContext context, ByteArray challenge) {
            super(context.getTaContext());
            this.terminalCertificate = context.getTerminalCertificate();
            this.challenge = challenge;
        }

        Card card() {
            return getTaContext().getCard();
        }

        /**
         * This getter is public, unlike the package-private accessors, so code outside this
         * package can read the challenge.
         */
        public ByteArray getChallenge() {
            return challenge;
        }

        CVCertificate getTerminalCertificate() {
            return terminalCertificate;
        }
    }
}
