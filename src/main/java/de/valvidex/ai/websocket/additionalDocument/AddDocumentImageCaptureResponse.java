/*
 * Reply to an image capture. Its nested Data gives a step number, and the constructor adds the
 * next session state, the fixed command and the current version.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to ADDITIONAL_DOCUMENT_IMAGE_CAPTURE with the number of the capture step that follows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddDocumentImageCaptureResponse extends WebSocketResponse<AddDocumentImageCaptureResponse.Data> {
    @JsonCreator
    public AddDocumentImageCaptureResponse(@JsonProperty("id") int id,
                                           @JsonProperty("token") String token,
                                           @JsonProperty("data") Data data,
                                           @JsonProperty("next_state") SessionState nextState) {
        // A null data argument, which comes from an absent data key, is handed to the superclass
        // unchanged.
        super(id, Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * Read from the key step. Under Jackson's defaults a missing key leaves it at 0, and the
         * code sets no range on it.
         */
        @JsonProperty("step")
        private final int step;

        @JsonCreator
        public Data(@JsonProperty("step") int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }

        @Override
        public String toString() {
            return "Data{step=" + step + '}';
        }
    }
}
