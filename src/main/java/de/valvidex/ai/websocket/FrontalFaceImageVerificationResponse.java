/*
 * Models the server's answer to a frontal face image verification, with a boolean result and a
 * message. Jackson builds it from id, token, next_state and data; the command is fixed to
 * FRONTAL_IMAGE_VERIFICATION and the version comes from Version.getCurrent().
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class FrontalFaceImageVerificationResponse extends WebSocketResponse<FrontalFaceImageVerificationResponse.Data> {

    @JsonCreator
    public FrontalFaceImageVerificationResponse(@JsonProperty("id") int id,
                                                @JsonProperty("token") String token,
                                                @JsonProperty("next_state") SessionState nextState,
                                                @JsonProperty("data") Data data) {
        // Same shape as the document image verification response; only the command differs.
        super(id, Command.FRONTAL_IMAGE_VERIFICATION, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Payload data for a frontal face image verification response
     */
    public static class Data implements DataPayload {
        /**
         * Primitive, so a missing result reads as false under Jackson defaults; message stays null
         * when absent.
         */
        @JsonProperty("result")
        private final boolean result;
        @JsonProperty("message")
        private final String message;

        @JsonCreator
        public Data(@JsonProperty("result") boolean result,
                    @JsonProperty("message") String message) {
            this.result = result;
            this.message = message;
        }

        @Override
        public String toString() {
            // Prints both fields, e.g. FrontalFaceImageVerificationResponse{result=false,
            // message=null} when only result=false was sent.
            return "FrontalFaceImageVerificationResponse{" +
                    "result=" + result +
                    ", message=" + message +
                    '}';
        }

        public String getMessage() {
            return message;
        }

        public boolean getResult() {
            return result;
        }
    }
}
