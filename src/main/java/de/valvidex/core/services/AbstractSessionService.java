package de.valvidex.core.services;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

/**
 * Base for steps whose complete() only pairs the stored state with the response. Subclasses store
 * the state in start().
 */
public abstract class AbstractSessionService<Response extends WebSocketResponse<?>> implements ServiceStep {
    /**
     * Stays null until a subclass stores it in start().
     */
    SessionState sessionState;
    SessionEventListener network;


    AbstractSessionService(SessionEventListener network) {
        this.network = network;
    }

    /**
     * The default start sends nothing and leaves the state unset.
     */
    @Override
    public void start(StartStateData sessionState) {

    }

    @Override
    public ResponseEvent<Response> complete(WebSocketResponse response) {
        return new ResponseEvent<>(sessionState, response);
    }
}
