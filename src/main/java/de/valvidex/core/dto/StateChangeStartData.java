/*
 * Start data asking for a state change: the SessionState it belongs to, plus a StateChangePayload
 * naming the target SessionState to move to.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

public final class StateChangeStartData extends StartStateData<StateChangeStartData.StateChangePayload> {

    public StateChangeStartData(SessionState state, SessionState targetState) {
        super(state, new StateChangePayload(targetState));
    }

    public static final class StateChangePayload implements StartPayload {

        public final SessionState targetState;

        StateChangePayload(SessionState targetState) {
            this.targetState = targetState;
        }
    }
}
