/*
 * Start data pairing a SessionState with one on/off value, held final in a TogglePayload as
 * enabled.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

public final class ToggleStartData extends StartStateData<ToggleStartData.TogglePayload> {

    public ToggleStartData(SessionState state, boolean enabled) {
        super(state, new TogglePayload(enabled));
    }

    public static final class TogglePayload implements StartPayload {

        public final boolean enabled;

        TogglePayload(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
