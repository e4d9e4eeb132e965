package de.valvidex.ai.websocket.core;

/**
 * Protocol version this side speaks. SessionMessageHandler compares its major part with the
 * version of every server response.
 */
public final class Version {
    private static final String CURRENT = "3.12.0";

    private Version() {
    }

    public static String getCurrent() {
        return CURRENT;
    }
}
