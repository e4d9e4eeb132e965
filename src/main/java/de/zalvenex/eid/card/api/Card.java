package de.zalvenex.eid.card.api;

/**
 * A card that exchanges one command APDU for one response and hands the response to the command's
 * own handler.
 */
public interface Card {

    <R> R transceive(CommandAPDU<R> commandAPDU) throws CardLostException, CardProcessingException;
}
