package de.zalvenex.eid.core.api.passwords;

/**
 * The five digit transport PIN a new card comes with.
 */
public interface TransportPIN extends FiveDigitPassword, ChangeablePassword {
}
