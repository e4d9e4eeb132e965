/*
 * Jackson builds the nested Data from four snake_case keys and hands it, with next_state, to the
 * constructor. The command START_DOCUMENT_COMPONENT and the version are fixed in code.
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

import java.util.List;

/**
 * Answer to START_DOCUMENT_COMPONENT: which additional document to capture, how many images of it,
 * and the input fields the user fills in for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartDocumentComponentResponse extends WebSocketResponse<StartDocumentComponentResponse.Data> {
    @JsonCreator
    public StartDocumentComponentResponse(@JsonProperty("id") int id,
                                          @JsonProperty("token") String token,
                                          @JsonProperty("data") Data data,
                                          @JsonProperty("next_state") SessionState nextState) {
        // If the data key is absent, null is handed to the superclass unchanged, and the document
        // type, image count and fields are then all unavailable.
        super(id, Command.START_DOCUMENT_COMPONENT, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        @JsonProperty("document_type")
        private final String documentType;
        /**
         * Read from image_count. Under Jackson's defaults a missing key gives 0, and no range is
         * enforced here.
         */
        @JsonProperty("image_count")
        private final int imageCount;
        /**
         * Read from input_fields_count separately from the list. The constructor does not compare
         * the two, so for example 3 here can arrive with a list of 2 fields.
         */
        @JsonProperty("input_fields_count")
        private final int inputFieldsCount;
        /**
         * The JSON key is input_fields while the Java name is userInputFields. A missing key
         * leaves the list null.
         */
        @JsonProperty("input_fields")
        private final List<UserInputField> userInputFields;

        @JsonCreator
        public Data(@JsonProperty("document_type") String documentType,
                    @JsonProperty("image_count") int imageCount,
                    @JsonProperty("input_fields_count") int inputFieldsCount,
                    @JsonProperty("input_fields") List<UserInputField> userInputFields) {
            this.documentType = documentType;
            this.imageCount = imageCount;
            this.inputFieldsCount = inputFieldsCount;
            this.userInputFields = userInputFields;
        }

        public String getDocumentType() {
            return documentType;
        }

        public int getImageCount() {
            return imageCount;
        }

        public int getInputFieldsCount() {
            return inputFieldsCount;
        }

        /**
         * Returns the list as built, not a copy.
         */
        public List<UserInputField> getUserInputFields() {
            return userInputFields;
        }

        @Override
        public String toString() {
            // The nested UserInputField values print through their own toString, including their
            // options.
            return "Data{documentType='" + documentType + "', imageCount=" + imageCount
                    + ", inputFieldsCount=" + inputFieldsCount + ", userInputFields=" + userInputFields + '}';
        }
    }
}
