/*
 * Models the server's answer to a document image verification: a pass or fail flag and a message.
 * Jackson builds it from id, token, next_state and data, and the command is fixed to
 * DOCUMENT_IMAGE_VERIFICATION with the version from Version.getCurrent(). The next_state value is
 * handed to the base class in the last position.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class DocumentImageVerificationResponse extends WebSocketResponse<DocumentImageVerificationResponse.Data> {

    @JsonCreator
    public DocumentImageVerificationResponse(@JsonProperty("id") int id,
                                             @JsonProperty("token") String token,
                                             @JsonProperty("next_state") SessionState nextState,
                                             @JsonProperty("data") Data data) {
        super(id, Command.DOCUMENT_IMAGE_VERIFICATION, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Payload data for a DocumentImageVerificationRequest response WebSocket request
     */
    public static class Data implements DataPayload {
        /**
         * A primitive, so a JSON message without result is read as false under Jackson's default
         * settings rather than as null.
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

        /**
         * Prints both fields; message appears as null when it was absent.
         */
        @Override
        public String toString() {
            return "DocumentImageVerificationRequestData{" +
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
