package de.zalvenex.eid.core.api.passwords;

/**
 * A numeric secret of the ID card. Instances come from the password factory.
 */
public interface Password {
}
