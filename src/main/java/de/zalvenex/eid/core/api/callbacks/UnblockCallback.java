package de.zalvenex.eid.core.api.callbacks;

/**
 * Told when the PIN that should be unblocked is not blocked.
 */
public interface UnblockCallback {

    void onNotBlocked();
}
