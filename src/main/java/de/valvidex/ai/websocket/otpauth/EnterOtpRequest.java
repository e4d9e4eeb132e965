/*
 * Models the request that submits a one-time password together with the operation it belongs to.
 * The outer constructor fixes the command to ENTER_OTP and the version to the current one. The
 * payload's two values are bound by name through its annotated constructor, and toString prints
 * both, each in single quotes.
 */
package de.valvidex.ai.websocket.otpauth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnterOtpRequest extends WebSocketRequest<EnterOtpRequest.Data> {
    public EnterOtpRequest(@JsonProperty("id") int id,
                           @JsonProperty("token") String token,
                           @JsonProperty("state") SessionState state,
                           @JsonProperty("data") EnterOtpRequest.Data data) {
        super(id, Command.ENTER_OTP, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        private final OtpAuthOperation otpAuthOperation;
        /**
         * Kept as a String, so a code such as 012345 keeps its leading zero, which a numeric type
         * would drop.
         */
        private final String otpCode;

        @JsonCreator
        public Data(@JsonProperty("otpAuthOperation") OtpAuthOperation otpAuthOperation,
                    @JsonProperty("otpCode") String otpCode) {
            this.otpAuthOperation = otpAuthOperation;
            this.otpCode = otpCode;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "otpAuthOperation='" + otpAuthOperation + '\'' +
                    ",otpCode='" + otpCode + '\'' +
                    '}';
        }

        public OtpAuthOperation getOtpAuthOperation() {
            return otpAuthOperation;
        }

        public String getOtpCode() {
            return otpCode;
        }
    }
}
