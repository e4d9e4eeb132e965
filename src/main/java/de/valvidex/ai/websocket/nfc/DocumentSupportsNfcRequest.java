/*
 * Describes the message reporting whether a scanned document supports NFC, as a request whose
 * "data" object holds one boolean. Jackson builds it through the annotated constructor, which
 * fixes the command to DOCUMENT_SUPPORTS_NFC and the version to the current one, so neither value
 * is read from the incoming JSON.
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
public class DocumentSupportsNfcRequest extends WebSocketRequest<DocumentSupportsNfcRequest.Data> {
    /**
     * Only id, token, state and data come from JSON. Unknown keys are skipped, and the session
     * state is read from "state", whereas the responses in this package read "next_state".
     */
    @JsonCreator
    public DocumentSupportsNfcRequest(@JsonProperty("id") int id,
                                      @JsonProperty("token") String token,
                                      @JsonProperty("state") SessionState state,
                                      @JsonProperty("data") DocumentSupportsNfcRequest.Data data) {
        super(id, Command.DOCUMENT_SUPPORTS_NFC, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        @JsonProperty("documentSupportsNfc")
        private final boolean documentSupportsNfc;

        @JsonCreator
        public Data(@JsonProperty("documentSupportsNfc") boolean documentSupportsNfc) {
            this.documentSupportsNfc = documentSupportsNfc;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "documentSupportsNfc=" + documentSupportsNfc +
                    '}';
        }

        public boolean isDocumentSupportsNfc() {
            return documentSupportsNfc;
        }
    }
}
