/*
 * Generic pairing of a SessionState with a typed payload, both final. Each subclass fixes the
 * payload type and builds it from its constructor arguments.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

public class StartStateData<T extends StartPayload> {

    public final SessionState state;
    public final T data;

    public StartStateData(SessionState state, T data) {
        this.state = state;
        this.data = data;
    }

    @Override
    public String toString() {
        // The payload is printed through its own toString.
        return "IDnowStartStateData{" +
                "state=" + state +
                ", data=" + data +
                '}';
    }
}
