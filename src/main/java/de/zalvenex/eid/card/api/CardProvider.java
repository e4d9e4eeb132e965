package de.zalvenex.eid.card.api;

/**
 * Hands out the card that is currently present and releases it on close.
 */
public interface CardProvider {

    /**
     * Waits for a card that was not handed out before and returns it. Fails with
     * CardProviderException when no card can come any more (closed, timed out), and with
     * ELNotSupportedException when the reader cannot send extended length APDUs.
     */
    Card get() throws CardProviderException, ELNotSupportedException;

    void close();
}
