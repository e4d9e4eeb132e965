/*
 * Starts face comparison by sending the session state with a fresh request number. complete() is
 * inherited and pairs any response with that state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;

class FaceComparisonService extends AbstractSessionService<FaceComparisonResponse> {

    private static String tag = "f";

    public FaceComparisonService(SessionEventListener network) {
        super(network);
    }

    @Override
    public final void start(StartStateData ignore) {
        // Stored before sending, because the inherited complete() reads this field.
        this.sessionState = ignore.state;

        // Only the state and request number are sent.
        network.sendFaceComparison(sessionState, network.nextRequestNumber());
    }
}
