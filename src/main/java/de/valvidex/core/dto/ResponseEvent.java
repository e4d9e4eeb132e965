package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * A completed step: the state it ran for and the server response. SessionMessageHandler posts it
 * to IDnowActivity.uiHandler (what=1).
 */
public class ResponseEvent<T extends WebSocketResponse> {

    public final SessionState state;
    public final T response;

    @SuppressWarnings("unchecked")
    public ResponseEvent(SessionState state, WebSocketResponse response) {
        this.state = state;
        this.response = (T) response;
    }

    @Override
    public String toString() {
        return "ResponseEvent{state=" + state + ", response=" + response + '}';
    }
}
