package de.zalvenex.eid.card.api;

/**
 * Turns the card's response into the command's result.
 */
public interface ResponseAPDUHandler<R> {

    R handle(ResponseAPDU responseAPDU) throws CardProcessingException;
}
