/*
 * Request whose payload, the nested Data, carries a single confirmed flag. The constructor pairs
 * that payload with the client's current session state and fixes the command to
 * TRACKING_CONFIRMATION.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Tells whether the tracker holds the document at its target position.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrackingConfirmationRequest extends WebSocketRequest<TrackingConfirmationRequest.Data> {
    /**
     * The data parameter comes last in this constructor, while the superclass takes it before the
     * state. A missing data key yields a null payload.
     */
    @JsonCreator
    public TrackingConfirmationRequest(@JsonProperty("id") int id,
                                       @JsonProperty("token") String token,
                                       @JsonProperty("state") SessionState state,
                                       @JsonProperty("data") Data data) {
        super(id, Command.TRACKING_CONFIRMATION, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * Bound to the key confirmed. When the key is missing, Jackson passes false by default,
         * which reads the same as an explicit no.
         */
        @JsonProperty("confirmed")
        private final boolean confirmed;

        @JsonCreator
        public Data(@JsonProperty("confirmed") boolean confirmed) {
            this.confirmed = confirmed;
        }

        public boolean isConfirmed() {
            return confirmed;
        }

        @Override
        public String toString() {
            return "Data{" + "confirmed=" + confirmed + '}';
        }
    }
}
