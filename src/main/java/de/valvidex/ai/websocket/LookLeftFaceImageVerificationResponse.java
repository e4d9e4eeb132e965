/*
 * Represents the reply to a look-left face image check as a typed WebSocket response. Jackson
 * builds it from the JSON keys id, token, next_state and data. The nested Data holds a pass/fail
 * flag and a message.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class LookLeftFaceImageVerificationResponse extends WebSocketResponse<LookLeftFaceImageVerificationResponse.Data> {
    @JsonCreator
    public LookLeftFaceImageVerificationResponse(@JsonProperty("id") int id,
                                                 @JsonProperty("token") String token,
                                                 @JsonProperty("next_state") SessionState state,
                                                 @JsonProperty("data") Data data
                                          ) {
        // The command is fixed and the version comes from Version.getCurrent(), so neither is read
        // from the JSON. The next_state key feeds the base class's state argument.
        super(id, Command.LOOKLEFT_IMAGE_VERIFICATION, Version.getCurrent(), token, data, state);
    }

    public static class Data implements DataPayload {
        @JsonProperty("result")
        private final boolean result;
        @JsonProperty("message")
        private final String message;

        @JsonCreator
        public Data(@JsonProperty("result") boolean result, @JsonProperty("message") String message) {
            this.result = result;
            this.message = message;
        }

        @Override
        public String toString() {
            // The label names the outer class, so log lines for left and right checks stay
            // distinguishable even though their Data types have the same shape.
            return "LookLeftFaceImageVerificationResponse{result=" + result + ", message=" + message + '}';
        }

        public String getMessage() {
            return message;
        }

        public boolean getResult() {
            return result;
        }
    }
}
