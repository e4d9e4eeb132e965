/*
 * Models the client message that confirms or declines a liveness recording with one boolean. The
 * constructor fixes the command to LIVENESS_RECORDING_CONFIRMATION and the version to
 * Version.getCurrent(), and passes id, token, state and data through to the base class.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class LivenessRecordingConfirmationRequest extends WebSocketRequest<LivenessRecordingConfirmationRequest.Data> {

    /**
     * Protected, so it is callable only from this package and from subclasses.
     */
    protected LivenessRecordingConfirmationRequest(@JsonProperty("id") int id,
                                                   @JsonProperty("token") String token,
                                                   @JsonProperty("state") SessionState state,
                                                   @JsonProperty("data") Data data) {
        super(id, Command.LIVENESS_RECORDING_CONFIRMATION, Version.getCurrent(), token, data, state);
    }

    /**
     * Payload data for a LivenessRecordingConfirmationRequest
     */
    public static class Data implements DataPayload {
        /**
         * Primitive, so a message without confirmed is read as false under Jackson defaults, the
         * same as an explicit false.
         */
        @JsonProperty("confirmed")
        private final boolean confirmed;

        @JsonCreator
        public Data(@JsonProperty("confirmed") boolean confirmed) {
            this.confirmed = confirmed;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "confirmed=" + confirmed +
                    '}';
        }

        public boolean isConfirmed() {
            return confirmed;
        }
    }
}
