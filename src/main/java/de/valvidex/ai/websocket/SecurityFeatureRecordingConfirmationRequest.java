/*
 * Request for the SECURITY_FEATURE_RECORDING_CONFIRMATION command whose payload is one boolean,
 * confirmed, read from JSON through Jackson property annotations.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class SecurityFeatureRecordingConfirmationRequest  extends WebSocketRequest<SecurityFeatureRecordingConfirmationRequest.Data> {

    protected SecurityFeatureRecordingConfirmationRequest(@JsonProperty("id") int id,
                                        @JsonProperty("token") String token,
                                        @JsonProperty("state") SessionState state,
                                        @JsonProperty("data") Data data) {
        // Command and version are fixed by the class rather than read from the message, so only
        // id, token, state and data come from JSON.
        super(id, Command.SECURITY_FEATURE_RECORDING_CONFIRMATION, Version.getCurrent(), token, data, state);
    }

    public static class Data implements DataPayload {
        /**
         * A primitive boolean, so if the JSON omits confirmed, Jackson's default settings leave it
         * false rather than failing.
         */
        @JsonProperty("confirmed")
        private final boolean confirmed;

        @JsonCreator
        @SuppressWarnings("squid:S1144")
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
