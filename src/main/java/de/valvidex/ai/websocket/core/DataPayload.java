package de.valvidex.ai.websocket.core;

/**
 * Marker for the nested Data classes that travel under the "data" key of a message.
 */
public interface DataPayload {
}
