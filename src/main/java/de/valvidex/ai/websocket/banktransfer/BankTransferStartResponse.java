/*
 * Server answer to BANKTRANSFER_START whose data block carries the session key for the bank login
 * wizard. Jackson builds the response through the creator, which fixes the command and version,
 * while id, token, the "next_state" value and the nested Data come from the message. Data is
 * itself read through its own creator from the "sessionKey" key.
 */
package de.valvidex.ai.websocket.banktransfer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to BANKTRANSFER_START with the session key the bank login wizard is opened with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BankTransferStartResponse extends WebSocketResponse<BankTransferStartResponse.Data> {
    /**
     * Unlike the payload-free answers, this one forwards the parsed data to the base class, so
     * getData returns the session key holder, or null when the frame has no "data" key.
     */
    @JsonCreator
    public BankTransferStartResponse(@JsonProperty("id") int id,
                                     @JsonProperty("token") String token,
                                     @JsonProperty("next_state") SessionState nextState,
                                     @JsonProperty("data") Data data) {
        super(id, Command.BANKTRANSFER_START, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Payload under "data"; unknown keys inside it are skipped, so the server can add fields
     * without breaking the read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * Stays null when the data block lacks "sessionKey"; the creator does no check, so users
         * of the key must handle that case.
         */
        @JsonProperty("sessionKey")
        private final String sessionKey;

        @JsonCreator
        public Data(@JsonProperty("sessionKey") String sessionKey) {
            this.sessionKey = sessionKey;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        @Override
        public String toString() {
            return "Data{sessionKey='" + sessionKey + "'}";
        }
    }
}
