/*
 * Signals a liveness detection step by sending only the session state and a request number.
 * complete() hands any response back paired with that state. start() must set the state before
 * complete() runs; otherwise the event carries null.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.LivenessDetectionResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

public class LivenessStateService implements ServiceStep {
    private static String tag = "l";
    private SessionEventListener network;
    /**
     * Written by start() and read by complete().
     */
    private SessionState sessionState;

    LivenessStateService(SessionEventListener network) {
        this.network = network;
    }

    @Override
    public final void start(StartStateData sessionState) {
        this.sessionState = sessionState.state;
        // Only the state and request number are sent.
        network.sendLivenessDetection(this.sessionState, network.nextRequestNumber());
    }


    @Override
    public final ResponseEvent complete(WebSocketResponse response) {

        if ( response instanceof  LivenessDetectionResponse) {
            ((LivenessDetectionResponse)response).getData().getResult();

        }

        // Any response type is accepted. The event pairs it with the state from start().
        return new ResponseEvent<>(sessionState, response);
    }
}
