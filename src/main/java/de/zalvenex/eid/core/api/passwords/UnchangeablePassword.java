package de.zalvenex.eid.core.api.passwords;

/**
 * A password printed on or sent with the card (CAN, PUK).
 */
public interface UnchangeablePassword extends Password {
}
