/*
 * Start data pairing a SessionState with whether the user confirmed the shown data, held final in
 * a ValidationPayload as confirmed.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

public final class ValidationStartData extends StartStateData<ValidationStartData.ValidationPayload> {

    public ValidationStartData(SessionState state, boolean isConfirmed) {
        super(state, new ValidationPayload(isConfirmed));
    }

    public static final class ValidationPayload implements StartPayload {

        public final boolean confirmed;

        ValidationPayload(boolean confirmed) {
            this.confirmed = confirmed;
        }
    }
}
