package de.zalvenex.eid.card.pace.apdus;

import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.pace.SecretState;

/**
 * The card rejected the password during GENERAL AUTHENTICATE; the state tells the tries left.
 */
public class InvalidSecretException extends CardProcessingException {

    private static final long serialVersionUID = 1L;

    private final SecretState secretState;

    public InvalidSecretException(SecretState secretState) {
        super("Invalid secret, state " + secretState);
        this.secretState = secretState;
    }

    public SecretState getSecretState() {
        return secretState;
    }
}
