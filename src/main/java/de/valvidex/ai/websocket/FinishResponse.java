/*
 * Models the server's answer that reports whether the session finished, as one boolean in the data
 * payload. Jackson builds it from id, token, next_state and data, and the command is fixed to
 * FINISH with the version from Version.getCurrent().
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class FinishResponse extends WebSocketResponse<FinishResponse.Data> {

    @JsonCreator
    public FinishResponse(@JsonProperty("id") int id,
                          @JsonProperty("token") String token,
                          @JsonProperty("next_state") SessionState nextState,
                          @JsonProperty("data") Data data) {
        super(id, Command.FINISH, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Payload data for a FinishRequest response WebSocket request
     */
    public static class Data implements DataPayload {
        private static final String FIELD_FINISHED = "finished";
        /**
         * Primitive, so an absent finished field is read as false under Jackson defaults.
         */
        @JsonProperty(FIELD_FINISHED)
        private final boolean finished;

        @JsonCreator
        public Data(@JsonProperty(FIELD_FINISHED) boolean finished) {
            this.finished = finished;
        }

        @Override
        public String toString() {
            // Yields e.g. Data{finished=true}.
            return "Data{" +
                    FIELD_FINISHED + "=" + finished +
                    '}';
        }

        /**
         * Jackson takes the JSON name finished from the field annotation, not from this getter.
         */
        public boolean isFinished() {
            return finished;
        }
    }
}
