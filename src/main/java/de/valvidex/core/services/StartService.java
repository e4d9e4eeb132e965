/*
 * Handles the START command without any network calls: start only records the state it is given,
 * and complete wraps the server response in a ResponseEvent.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;

/**
 * Keeps no connection. complete always reports START, whatever state start received.
 */
public final class StartService implements ServiceStep {
    private SessionState state;

    public StartService() {
    }

    @Override
    public final ResponseEvent complete(WebSocketResponse response) {
        this.state = SessionState.START;
        return new ResponseEvent<>(this.state, response);
    }

    @Override
    public final void start(StartStateData stateData) {
        // complete overwrites this value, so it is never reported.
        this.state = stateData.state;
    }
}
