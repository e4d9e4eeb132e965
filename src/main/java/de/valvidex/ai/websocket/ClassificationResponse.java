/*
 * Models the server's answer to a classification request. Jackson builds it from id, token,
 * next_state and data, with the command fixed to CLASSIFICATION and the version to
 * Version.getCurrent(). The Data payload holds a list of ClassificationResult entries and a map of
 * DocumentOption values keyed by string. Its constructor replaces a missing list or map with an
 * empty one, so neither getter returns null.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ClassificationResponse extends WebSocketResponse<ClassificationResponse.Data> {

    @JsonCreator
    public ClassificationResponse(@JsonProperty("id") int id,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("next_state") SessionState nextState,
                                  @JsonProperty("data") Data data) {
        super(id, Command.CLASSIFICATION, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Payload data for a ClassificationRequest response WebSocket request
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * The class-level ignoreUnknown setting lets the JSON carry fields this class does not
         * declare without failing deserialization.
         */
        private static final String FIELD_CLASSIFICATION_OPTIONS = "classification_options";
        private static final String FIELD_DOCUMENT_OPTIONS = "document_options";
        @SwiftType(type = "[ClassificationResult]")
        @JsonProperty("classifications")
        private final List<ClassificationResult> classifications;
        @JsonProperty(FIELD_CLASSIFICATION_OPTIONS)
        @SwiftType(type = "[String: ClassificationResult]")
        private final Map<String, ClassificationResult> classificationOptions = Collections.emptyMap();
        @JsonProperty(FIELD_DOCUMENT_OPTIONS)
        @SwiftType(type = "[String: DocumentOption]")
        private final Map<String, DocumentOption> documentOptions;

        @JsonCreator
        public Data(@JsonProperty("classifications") List<ClassificationResult> classifications,
                    @JsonProperty(FIELD_DOCUMENT_OPTIONS) Map<String, DocumentOption> documentOptions) {
            // A null list becomes an empty list; otherwise the given list is wrapped in a
            // read-only view, so writes through the getter throw UnsupportedOperationException
            // while changes to the original list still show.
            this.classifications = classifications != null ? Collections.unmodifiableList(classifications) : Collections.emptyList();
            // Same null handling and read-only wrapping for the document options map.
            this.documentOptions = documentOptions != null ? Collections.unmodifiableMap(documentOptions) : Collections.emptyMap();
        }

        @Override
        public String toString() {
            return "Data{" +
                    "classifications=" + classifications +
                    ", classificationOptions=" + documentOptions +
                    "}";
        }

        public List<ClassificationResult> getClassifications() {
            return classifications;
        }

        /**
         * Map of supported {@link DocumentOption document options}
         *
         * @return Map of supported {@link DocumentOption document options}
         */
        public Map<String, DocumentOption> getDocumentOptions() {
            return documentOptions;
        }
    }
}
