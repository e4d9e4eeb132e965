/*
 * Models the server's answer to a liveness detection, carrying a single boolean result. Jackson
 * builds it from id, token, next_state and data, with the command fixed to LIVE_DETECTION and the
 * version from Version.getCurrent().
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class LivenessDetectionResponse extends WebSocketResponse<LivenessDetectionResponse.Data> {

    @JsonCreator
    public LivenessDetectionResponse(@JsonProperty("id") int id,
                                     @JsonProperty("token") String token,
                                     @JsonProperty("next_state") SessionState nextState,
                                     @JsonProperty("data") Data data) {
        // Command and version never come from JSON; only id, token, next state and data are taken
        // from the message.
        super(id, Command.LIVE_DETECTION, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Payload data for a liveness detection response
     */
    public static class Data implements DataPayload {
        /**
         * Primitive, so a missing result is read as false under Jackson defaults.
         */
        @JsonProperty("result")
        private final boolean result;

        @JsonCreator
        public Data(@JsonProperty("result") boolean result) {
            this.result = result;
        }

        @Override
        public String toString() {
            // Yields e.g. LivenessDetectionResponse{result=true}.
            return "LivenessDetectionResponse{" +
                    "result=" + result +
                    '}';
        }

        public boolean getResult() {
            return result;
        }
    }
}
