/*
 * Sends the terminal's signature to the card in an External Authenticate command. It reaches the
 * card through the context produced by MSE:Set AT, and it is the one step in the chain that
 * returns no context.
 */
package de.zalvenex.eid.card.ta.steps;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.ta.TerminalAuthenticationException;
import de.zalvenex.eid.card.ta.apdus.ExternalAuthenticateBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalAuthenticateTAStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExternalAuthenticateTAStep.class);

    public void processStep(ByteArray signature, MSESetATTAStep.MSESetATContext context)
            throws CardLostException, TerminalAuthenticationException {
        try {
            LOGGER.info("Perform external authenticate");
            CommandAPDU<Void> apdu = new ExternalAuthenticateBuilder()
                    .signatureBytes(signature)
                    .build();
            // The response type is Void, so success shows only as the absence of an exception. A
            // CardProcessingException becomes a TerminalAuthenticationException below.
            context.card().transceive(apdu);
        } catch (CardProcessingException e) {
            throw new TerminalAuthenticationException("Failed external authenticate", e);
        }
    }
}
