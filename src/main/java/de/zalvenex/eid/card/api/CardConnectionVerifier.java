package de.zalvenex.eid.card.api;

/**
 * Checks that a freshly found card stays in the field before the process starts to work with it.
 */
public interface CardConnectionVerifier {

    /**
     * Returns true when the card answered on every probe and is a card the process can use. A
     * card that leaves during the check throws CardLostException.
     */
    boolean verify(Card card) throws CardLostException;
}
