package de.zalvenex.eid.card.api;

/**
 * Told before the first and after the last probe of a card connection check.
 */
public interface CardConnectionVerifierCallback {

    void onBefore();

    void onAfter();
}
