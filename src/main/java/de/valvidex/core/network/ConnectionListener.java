package de.valvidex.core.network;

/**
 * Told by IDnowActivity when the device's network connection comes back or goes away.
 */
public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
}
