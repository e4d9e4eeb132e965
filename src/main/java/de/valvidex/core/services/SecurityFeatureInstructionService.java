/*
 * Runs the security feature instruction step. start records an insights event, stores the state
 * and asks the session listener to show the instruction for it. complete records the finish event
 * and returns the base class result.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.InsightsTracker;

public final class SecurityFeatureInstructionService extends AbstractSessionService<SecurityFeatureShowFrontInstructionResponse> {
    public SecurityFeatureInstructionService(SessionEventListener network) {
        super(network);
    }

    @Override
    public final void start(StartStateData startState) {
        // The start and finish events bracket the step in the insights trace; the finish event is
        // recorded only when complete is called.
        InsightsTracker.recordEvent("SF Instruction started*");
        this.sessionState = startState.state;
        // sendShowInstruction receives only the state; no frame is sent here.
        this.network.sendShowInstruction(this.sessionState);
    }

    @Override
    public final ResponseEvent<SecurityFeatureShowFrontInstructionResponse> complete(WebSocketResponse response) {
        InsightsTracker.recordEvent("SF Instruction finished*");
        return super.complete(response);
    }
}
