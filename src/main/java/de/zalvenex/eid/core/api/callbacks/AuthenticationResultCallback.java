package de.zalvenex.eid.core.api.callbacks;

/**
 * Final outcome of an authentication, with the two failures only an authentication can have.
 */
public interface AuthenticationResultCallback extends ResultCallback {

    void onConnectionError();

    void onCardUnrecoverablyLost();
}
