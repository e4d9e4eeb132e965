/*
 * Deserializes the OCR reply. Its payload lists the fields read, whether the document was scanned
 * forward and how many sides it has. Jackson fills OcrResponse and its nested Data through their
 * creators from snake_case keys. Callers then ask Data whether the OCR succeeded, which is worked
 * out from the result list rather than sent.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.List;

/**
 * Answer to OCR with the fields read from the document.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrResponse extends WebSocketResponse<OcrResponse.Data> {
    @JsonCreator
    public OcrResponse(@JsonProperty("id") int id,
                       @JsonProperty("token") String token,
                       @JsonProperty("next_state") SessionState nextState,
                       @JsonProperty("data") Data data) {
        // The command is fixed to OCR. The data and next_state keys become the superclass's fifth
        // and sixth arguments.
        super(id, Command.OCR, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * May be null when the JSON has no ocr_results key, which isOcrSuccess counts as failure.
         */
        @JsonProperty("ocr_results")
        @SwiftType(type = "[OcrResult]")
        private final List<OcrResult> ocrResults;
        /**
         * These are primitive fields: with Jackson's default settings, a missing
         * is_forward_scanned becomes false and a missing num_sides becomes 0.
         */
        @JsonProperty("is_forward_scanned")
        private final boolean isForwardScanned;
        @JsonProperty("num_sides")
        private final int numSides;

        @JsonCreator
        public Data(@JsonProperty("ocr_results") List<OcrResult> ocrResults,
                    @JsonProperty("is_forward_scanned") boolean isForwardScanned,
                    @JsonProperty("num_sides") int numSides) {
            this.ocrResults = ocrResults;
            this.isForwardScanned = isForwardScanned;
            this.numSides = numSides;
        }

        public List<OcrResult> getOcrResults() {
            return ocrResults;
        }

        /**
         * The OCR succeeded when it read at least one field.
         */
        @JsonIgnore
        public boolean isOcrSuccess() {
            // The null check comes first, so isEmpty is never called on null. Null gives false, an
            // empty list gives false, and a one-element list gives true.
            return ocrResults != null && !ocrResults.isEmpty();
        }

        @JsonIgnore
        public boolean isForwardScanned() {
            return isForwardScanned;
        }

        @JsonIgnore
        public int getNumSides() {
            return numSides;
        }

        @Override
        public String toString() {
            // Prints all three fields; a null list shows as ocrResults=null.
            return "Data{ocrResults=" + ocrResults + ", isForwardScanned=" + isForwardScanned + ", numSides=" + numSides + '}';
        }
    }
}
