/*
 * Holds the server's answer to a manual classification: a single ClassificationResult wrapped in
 * Data, sent with the next session state read from next_state. Command and version are set in
 * code, not taken from the JSON.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class ManualClassificationResponse extends WebSocketResponse<ManualClassificationResponse.Data> {
    @JsonCreator
    public ManualClassificationResponse(@JsonProperty("id") int id,
                                        @JsonProperty("token") String token,
                                        @JsonProperty("next_state") SessionState state,
                                        @JsonProperty("data") Data data) {
        // It uses the same command as the request, so request and response share one command
        // value.
        super(id, Command.MANUAL_CLASSIFICATION, Version.getCurrent(), token, data, state);
    }

    public static class Data implements DataPayload {
        /**
         * It mirrors the JSON key of the field below and is private, so only this class could
         * refer to it.
         */
        private static final String FIELD_CLASSIFICATION = "classification";

        @JsonProperty("classification")
        private final ClassificationResult classification;

        @JsonCreator
        public Data(@JsonProperty("classification") ClassificationResult classification) {
            this.classification = classification;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "classification=" + classification +
                    '}';
        }

        public ClassificationResult getClassification() {
            return classification;
        }
    }
}
