/*
 * Models a request to verify NFC data, identified by a single session id string in its payload.
 * Jackson fills id, token, state and data from JSON, while the command NFC_DATA_VERIFICATION and
 * the current version are set in code, as in the other messages here.
 */
package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NfcDataVerificationRequest extends WebSocketRequest<NfcDataVerificationRequest.Data> {
    @JsonCreator
    public NfcDataVerificationRequest(@JsonProperty("id") int id,
                                      @JsonProperty("token") String token,
                                      @JsonProperty("state") SessionState state,
                                      @JsonProperty("data") NfcDataVerificationRequest.Data data) {
        super(id, Command.NFC_DATA_VERIFICATION, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * The key is camelCase readIdSessionId, while some payloads in this package use snake_case
         * keys, so the spelling in incoming JSON must match exactly.
         */
        @JsonProperty("readIdSessionId")
        private final String readIdSessionId;

        @JsonCreator
        public Data(@JsonProperty("readIdSessionId") String readIdSessionId) {
            // Nothing checks the value, so an absent key leaves the id null.
            this.readIdSessionId = readIdSessionId;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "readIdSessionId='" + readIdSessionId + '\'' +
                    '}';
        }

        public String getReadIdSessionId() {
            return readIdSessionId;
        }
    }
}
