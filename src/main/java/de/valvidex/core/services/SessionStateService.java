package de.valvidex.core.services;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

class SessionStateService implements ServiceStep {
    private String tag = "k";
    private SessionEventListener network;
    private SessionState sessionState;
    /**
     * Shared by start() and complete(), so complete() waits for a start that is in progress.
     */
    private Object lock = new Object();

    public SessionStateService(SessionEventListener network) {
        this.network = network;
    }

    @Override
    public final void start(StartStateData sessionState) {


        // The state is stored and the session is started under the lock, so a concurrent
        // complete() sees the state set here.
        synchronized (lock) {
            this.sessionState = sessionState.state;
            network.sendShowInstruction(this.sessionState);
        }
    }

    @Override
    public final ResponseEvent complete(WebSocketResponse response) {

        // waits until a running start has finished
        synchronized (lock) {
        }
        // Reading after the lock was taken makes the write from start() visible on this thread.
        return new ResponseEvent<>(sessionState, response);
    }
}
