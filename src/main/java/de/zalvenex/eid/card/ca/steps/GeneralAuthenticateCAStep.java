/*
 * Runs the second Chip Authentication exchange. It takes the context left by the MSE:Set:AT step,
 * sends the ephemeral public key in a GENERAL AUTHENTICATE command, and records the card's nonce
 * and authentication token in the result builder. The returned context wraps the chip
 * authentication context taken from the previous step, so builder state set earlier carries
 * forward and result() turns it into a ChipAuthenticationResult. Card processing and I/O errors
 * become ChipAuthenticationException, while CardLostException passes through unchanged.
 */
package de.zalvenex.eid.card.ca.steps;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.asn1.ca.AuthenticationToken;
import de.zalvenex.eid.card.asn1.ca.Nonce;
import de.zalvenex.eid.card.ca.ChipAuthenticationException;
import de.zalvenex.eid.card.ca.ChipAuthenticationResult;
import de.zalvenex.eid.card.ca.apdus.GeneralAuthenticateBuilder;
import de.zalvenex.eid.card.ca.apdus.GeneralAuthenticationResult;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Second Step of Chip Authentication handling. Executes <i>GENERAL AUTHENTICATE</i>.
 * <p>
 * Builds <i>GENERAL AUTHENTICATE</i> APDU with the help of {@link GeneralAuthenticateBuilder}.
 * Transceives prepared Apdu and reads response.
 */
public final class GeneralAuthenticateCAStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeneralAuthenticateCAStep.class);

    public GeneralAuthenticateCAStep() {
    }

    public GeneralAuthenticateCAContext processStep(MSESetATCAStep.MSESetATCAContext oldContext)
            throws ChipAuthenticationException, CardLostException {
        // The context is created before talking to the card, but it is only returned if the
        // exchange succeeds.
        GeneralAuthenticateCAContext context = new GeneralAuthenticateCAContext(oldContext);

        try {
            LOGGER.info("Transceive Authentication Token");
            Card card = oldContext.getCard();
            GeneralAuthenticateBuilder gab = new GeneralAuthenticateBuilder();
            // The command carries the ephemeral public key read from the previous step's context,
            // and the typed command makes transceive return the parsed
            // GeneralAuthenticationResult.
            GeneralAuthenticationResult aat = card.transceive(gab.ephemeralPublicKey(oldContext.getEphemeralPublicKey()).build());
            // Both values are stored only after a successful transceive, so on failure the builder
            // gets neither of them.
            context.nonce(aat.getNonce());
            context.authenticationToken(aat.getAuthenticationToken());
        } catch (CardProcessingException | IOException e) {
            throw new ChipAuthenticationException("Error during General Authenticate", e);
        }
        return context;
    }

    public static final class GeneralAuthenticateCAContext extends ChipAuthenticationContextHolder {

        private GeneralAuthenticateCAContext(MSESetATCAStep.MSESetATCAContext old) {
            super(old.getChipAuthenticationContext());
        }

        /**
         * Builds from whatever the shared builder holds at call time, which after processStep
         * includes the nonce and token as well as values stored by earlier steps.
         */
        public ChipAuthenticationResult result() {
            return getChipAuthenticationContext().getBuilder().build();
        }

        private void authenticationToken(AuthenticationToken token) {
            getChipAuthenticationContext().getBuilder().authenticationToken(token);
        }

        private void nonce(Nonce nonce) {
            getChipAuthenticationContext().getBuilder().nonce(nonce);

        }
    }

}
