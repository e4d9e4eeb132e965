package de.zalvenex.eid.core.card;

import de.zalvenex.eid.card.api.CardLostException;

/**
 * The card's eID function is deactivated: the card is of no more use to the process.
 */
public class CardDeactivatedException extends CardLostException {

    private static final long serialVersionUID = 1L;

    public CardDeactivatedException() {
        super("Card deactivated", null);
    }
}
