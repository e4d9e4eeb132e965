package de.zalvenex.eid.core.api.callbacks;

/**
 * What happens with the card in the field.
 */
public interface CardStatusCallback {

    void onCardFound();

    void onWaitingForCard();

    void onCardLost();

    void onWrongCard();

    void onCardBlocked();

    void onCardDeactivated();
}
