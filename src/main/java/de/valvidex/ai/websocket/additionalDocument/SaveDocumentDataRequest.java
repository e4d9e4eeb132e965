/*
 * Request that sends the user's entered values: the nested Data wraps a list of UserInputResult,
 * and the constructor sends that list with the current state.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Sends the values the user entered for the document's input fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveDocumentDataRequest extends WebSocketRequest<SaveDocumentDataRequest.Data> {
    @JsonCreator
    public SaveDocumentDataRequest(@JsonProperty("id") int id,
                                   @JsonProperty("token") String token,
                                   @JsonProperty("state") SessionState state,
                                   @JsonProperty("data") Data data) {
        // The command is SUBMIT_DOCUMENT_DATA_INPUT, whose name differs from the class name;
        // SaveDocumentDataResponse uses the same command.
        super(id, Command.SUBMIT_DOCUMENT_DATA_INPUT, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * Bound to the key inputs, and Jackson gives null when the key is absent. This class does
         * not check the list's length against input_fields_count from
         * StartDocumentComponentResponse.
         */
        @JsonProperty("inputs")
        private final List<UserInputResult> inputs;

        @JsonCreator
        public Data(@JsonProperty("inputs") List<UserInputResult> inputs) {
            this.inputs = inputs;
        }

        /**
         * Returns the list Jackson built, not a copy.
         */
        public List<UserInputResult> getInputs() {
            return inputs;
        }

        @Override
        public String toString() {
            return "Data{" + "inputs=" + inputs + '}';
        }
    }
}
