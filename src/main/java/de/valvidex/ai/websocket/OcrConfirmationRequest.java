/*
 * Models the client's yes/no confirmation of OCR output as a WebSocket request with a one-flag
 * payload. The command and version are fixed in code.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class OcrConfirmationRequest extends WebSocketRequest<OcrConfirmationRequest.Data> {

    /**
     * The constructor is protected, so code outside the package or a subclass cannot create the
     * request directly.
     */
    protected OcrConfirmationRequest(@JsonProperty("id") int id,
                                     @JsonProperty("token") String token,
                                     @JsonProperty("state") SessionState state,
                                     @JsonProperty("data") Data data
                                     ) {
        super(id, Command.OCR_CONFIRMATION, Version.getCurrent(), token, data, state);
    }

    public static class Data implements DataPayload {
        private static final String FIELD_CONFIRMED = "confirmed";

        /**
         * The flag is a primitive, so with Jackson's default settings a missing confirmed key
         * reads as false rather than null.
         */
        @JsonProperty("confirmed")
        private final boolean confirmed;

        @JsonCreator
        public Data(@JsonProperty("confirmed") boolean confirmed) {
            this.confirmed = confirmed;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "confirmed=" + confirmed +
                    '}';
        }

        public boolean isConfirmed() {
            return confirmed;
        }
    }
}
