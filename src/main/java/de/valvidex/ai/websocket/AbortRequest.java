/*
 * Models the client message that aborts an onboarding session. Jackson builds it from the JSON
 * fields id, token and data, while the constructor fixes the command to ABORT and the version to
 * Version.getCurrent(). The payload carries one free-text reason.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * A WebSocket request to abort the current onboarding session.
 */
@DefaultState(state = SessionState.NONE)
public class AbortRequest extends WebSocketRequest<AbortRequest.Data> {

    @JsonCreator
    protected AbortRequest(@JsonProperty("id") int id,
                           @JsonProperty("token") String token,
                           @JsonProperty("data") Data data) {
        // No session state is read from JSON here; null is passed for it, unlike the other
        // requests in this package that take a state field.
        super(id, Command.ABORT, Version.getCurrent(), token, data, null);
    }

    /**
     * Payload data for an AbortRequest
     */
    public static class Data implements DataPayload {
        private static final String REASON = "reason";
        @JsonProperty(REASON)
        private final String reason;

        @JsonCreator
        public Data(@JsonProperty(REASON) String reason) {
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "AbortRequestData{" +
                    REASON + "=" + reason +
                    '}';
        }

        public String getReason() {
            return reason;
        }
    }
}
