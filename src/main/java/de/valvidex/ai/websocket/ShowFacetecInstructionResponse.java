/*
 * Outbound reply for the SHOW_FACETEC_INSTRUCTION command whose payload carries one session token
 * string under session_token.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Unknown JSON properties are skipped instead of causing a failure when this response is read; the
 * nested Data has no such annotation of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowFacetecInstructionResponse extends WebSocketResponse<ShowFacetecInstructionResponse.Data> {
    /**
     * Protected, so ResponseFactory, which shares the package, can build it; the parameter order
     * puts the payload before nextState.
     */
    @JsonCreator
    protected ShowFacetecInstructionResponse(@JsonProperty("id") int id,
                                             @JsonProperty("token") String token,
                                             @JsonProperty("data") Data data,
                                             @JsonProperty("next_state") SessionState nextState) {
        super(id, Command.SHOW_FACETEC_INSTRUCTION, Version.getCurrent(), token, data, nextState);
    }

    public static class Data implements DataPayload {
        private static final String SESSION_TOKEN = "session_token";

        @JsonProperty(SESSION_TOKEN)
        private final String sessionToken;

        @JsonCreator
        public Data(@JsonProperty(SESSION_TOKEN) String sessionToken) {
            this.sessionToken = sessionToken;
        }

        /**
         * The session token is printed in full, so logging this payload writes the token out.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "sessionToken='" + sessionToken + '\'' +
                    '}';
        }

        public String getSessionToken() {
            return sessionToken;
        }
    }
}
