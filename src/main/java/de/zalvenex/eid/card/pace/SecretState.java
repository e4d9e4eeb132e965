package de.zalvenex.eid.card.pace;

/**
 * State of a password on the card, as told by the status words of MSE:Set AT and GENERAL
 * AUTHENTICATE.
 */
public enum SecretState {
    OK,
    WRONG,
    TWO_TRIES,
    ONE_TRY,
    BLOCKED,
    DEACTIVATED
}
