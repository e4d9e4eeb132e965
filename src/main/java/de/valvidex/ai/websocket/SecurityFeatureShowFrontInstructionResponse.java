/*
 * Jackson builds this reply through the annotated constructor from the id, token, data and
 * next_state keys. The nested Data holds the payload. The command and version come from the code,
 * not from the JSON.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to SHOW_SECURITY_FEATURE_INSTRUCTION, naming the document whose security feature is
 * checked next.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecurityFeatureShowFrontInstructionResponse extends WebSocketResponse<SecurityFeatureShowFrontInstructionResponse.Data> {
    @JsonCreator
    public SecurityFeatureShowFrontInstructionResponse(@JsonProperty("id") int id,
                                                       @JsonProperty("token") String token,
                                                       @JsonProperty("data") Data data,
                                                       @JsonProperty("next_state") SessionState nextState) {
        // The version is taken from Version.getCurrent() when the object is built, not from any
        // value in the incoming JSON. A null data argument is passed on unchanged.
        super(id, Command.SHOW_SECURITY_FEATURE_INSTRUCTION, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * Bound to the JSON key document_id. If the key is absent, Jackson passes 0 by default
         * because the field is a primitive int.
         */
        @JsonProperty("document_id")
        private final int documentId;

        @JsonCreator
        public Data(@JsonProperty("document_id") int documentId) {
            this.documentId = documentId;
        }

        public int getDocumentId() {
            return documentId;
        }

        @Override
        public String toString() {
            return "Data{documentId=" + documentId + '}';
        }
    }
}
