package de.zalvenex.eid.card.api;

import de.zalvenex.eid.core.support.Optional;

/**
 * The ResponseAPDU is returned from the terminal.
 * <p>
 * It contains a short {@link #getSW()}, describing internal state of the card,
 * and optionally {@code byte[]} data.
 */
public interface ResponseAPDU {

    /**
     * Returns the optional data of a ResponseAPDU.
     *
     * @return {@link Optional} data or empty, when no data was sent with the ResponseAPDU.
     */
    Optional<byte[]> getData();

    /**
     * Returns the statusword of a ResponseAPDU as a short.
     *
     * @return sW as {@code short}
     */
    short getSW();
}
