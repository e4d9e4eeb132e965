/*
 * Carries the ESIGNING_ENTER_OTP request, keeping the one-time code the user typed as a string in
 * Data. The constructor fixes the command and the current version and forwards the rest to
 * WebSocketRequest.
 */
package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * [ESIGNING_ENTER_OTP]
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningEnterOtpRequest extends WebSocketRequest<EsigningEnterOtpRequest.Data> {

    public EsigningEnterOtpRequest(
            @JsonProperty("id") final int id,
            @JsonProperty("token") final String token,
            @JsonProperty("state") final SessionState state,
            @JsonProperty("data") final Data data) {
        super(id, Command.ESIGNING_ENTER_OTP, Version.getCurrent(), token, data, state);
    }

    @SuppressWarnings("JavaDoc")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * The field has no annotation, so when packed the key otpCode comes from the getter name,
         * which matches the creator parameter.
         */
        private final String otpCode;

        /**
         * Holding the code as a String keeps leading zeros, so 012345 stays six characters.
         */
        @JsonCreator
        public Data(@JsonProperty("otpCode") final String otpCode) {
            this.otpCode = otpCode;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "otpCode='" + otpCode + '\'' +
                    '}';
        }

        public String getOtpCode() {
            return otpCode;
        }
    }
}
