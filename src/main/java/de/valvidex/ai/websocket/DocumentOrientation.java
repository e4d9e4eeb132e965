package de.valvidex.ai.websocket;

/**
 * How the document lies in the captured frame.
 */
public enum DocumentOrientation {
    UP,
    DOWN
}
