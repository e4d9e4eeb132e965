/*
 * Request that sends the user's decision on a captured image. The nested Data pairs an approved
 * flag with an option value, and the constructor ties it to the current state under
 * DOCUMENT_IMAGE_CONFIRMATION.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * The user's verdict on the captured additional document image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentImageConfirmationRequest extends WebSocketRequest<DocumentImageConfirmationRequest.Data> {
    @JsonCreator
    public DocumentImageConfirmationRequest(@JsonProperty("id") int id,
                                            @JsonProperty("token") String token,
                                            @JsonProperty("state") SessionState state,
                                            @JsonProperty("data") Data data) {
        super(id, Command.DOCUMENT_IMAGE_CONFIRMATION, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * Sent under the key approved; if the key is absent, Jackson supplies false.
         */
        @JsonProperty("approved")
        private final boolean approved;
        /**
         * Sent under option_value in snake case. The code gives it no range and holds it
         * independently of approved, so every Data carries a value whatever the flag says.
         */
        @JsonProperty("option_value")
        private final int optionValue;

        /**
         * Both arguments are primitives, so neither can be null. By Jackson's defaults, missing
         * keys become false and 0.
         */
        @JsonCreator
        public Data(@JsonProperty("approved") boolean approved,
                    @JsonProperty("option_value") int optionValue) {
            this.approved = approved;
            this.optionValue = optionValue;
        }

        public boolean isApproved() {
            return approved;
        }

        public int getOptionValue() {
            return optionValue;
        }

        @Override
        public String toString() {
            return "Data{" + "approved=" + approved + ", " + "optionValue=" + optionValue + '}';
        }
    }
}
