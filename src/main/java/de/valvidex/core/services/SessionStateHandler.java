/*
 * Sends a finish message for the state handed to start, using the next request number, and on
 * completion wraps the response in a ResponseEvent tagged with that same state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

public final class SessionStateHandler implements ServiceStep {

    private SessionEventListener networkClient;
    private SessionState state;

    public SessionStateHandler(final SessionEventListener networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public void start(StartStateData data) {
        this.state = data.state;
        // Starting this step sends a finish for the given state with the next request number.
        this.networkClient.sendFinish(state, networkClient.nextRequestNumber());
    }

    @Override
    public ResponseEvent complete(WebSocketResponse response) {
        // If complete runs before start, the state is still null and the event carries null.
        return new ResponseEvent(state, response);
    }
}
