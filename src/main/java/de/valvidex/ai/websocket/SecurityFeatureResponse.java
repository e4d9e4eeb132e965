/*
 * Outbound reply for the SECURITY_FEATURE command whose payload holds one nullable Boolean,
 * serialized under the security key.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class SecurityFeatureResponse extends WebSocketResponse<SecurityFeatureResponse.Data> {
    @SuppressWarnings("squid:S1192")
    @JsonCreator
    public SecurityFeatureResponse(@JsonProperty("id") int id,
                                   @JsonProperty("token") String token,
                                   @JsonProperty("next_state") SessionState nextState,
                                   @JsonProperty("data") Data data) {
        // Version is always the current one, and the next state is written under next_state.
        super(id, Command.SECURITY_FEATURE, Version.getCurrent(), token, data, nextState);
    }

    public static class Data implements DataPayload {

        /**
         * One constant names both the field and the creator parameter, so writing and reading use
         * the same key.
         */
        private static final String FIELD_SECURITY = "security";
        /**
         * Boxed so that null can be sent besides true and false; getSecurity returns it as is, so
         * callers that unbox it must handle null first.
         */
        @JsonProperty(FIELD_SECURITY)
        private final Boolean security;

        @JsonCreator
        public Data(@JsonProperty(FIELD_SECURITY) Boolean security) {
            this.security = security;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "security=" + security +
                    '}';
        }

        public Boolean getSecurity() {
            return security;
        }
    }
}
