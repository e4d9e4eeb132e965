/*
 * Carries the reply to an OAuth token request, with the issued token in its payload. Jackson maps
 * the JSON through the annotated constructors, while GENERATE_OAUTH_TOKEN and the current version
 * are set in code rather than read.
 */
package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GenerateOauthTokenResponse extends WebSocketResponse<GenerateOauthTokenResponse.Data> {
    @JsonCreator
    public GenerateOauthTokenResponse(@JsonProperty("id") int id,
                                      @JsonProperty("token") String token,
                                      @JsonProperty("next_state") SessionState state,
                                      @JsonProperty("data") GenerateOauthTokenResponse.Data data) {
        super(id, Command.GENERATE_OAUTH_TOKEN, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * This "token" lives inside the "data" object and is separate from the message-level
         * "token" given to the outer constructor.
         */
        @JsonProperty("token")
        private final String token;

        @JsonCreator
        public Data(@JsonProperty("token") String token) {
            this.token = token;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "token='" + token + '\'' +
                    '}';
        }

        public String getToken() {
            return token;
        }
    }
}
