package de.zalvenex.eid.core.card;

import de.zalvenex.eid.card.api.CardLostException;

/**
 * The card's PIN is blocked: the card is of no more use to the process, like a lost card that
 * will not come back.
 */
public class CardBlockedException extends CardLostException {

    private static final long serialVersionUID = 1L;

    public CardBlockedException() {
        super("Card blocked", null);
    }
}
