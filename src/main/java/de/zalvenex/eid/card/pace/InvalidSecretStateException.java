package de.zalvenex.eid.card.pace;

/**
 * The card reported before PACE that the chosen password cannot be used as it stands (one try
 * left, blocked or deactivated).
 */
public class InvalidSecretStateException extends Exception {

    private static final long serialVersionUID = 1L;

    private final SecretState secretState;

    public InvalidSecretStateException(SecretState secretState) {
        super("Invalid secret state " + secretState);
        this.secretState = secretState;
    }

    public SecretState getSecretState() {
        return secretState;
    }
}
