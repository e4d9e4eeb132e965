/*
 * Carries the ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS request, whose Data holds the single
 * confirm flag from the consent screen. The constructor pins the command and the current version
 * and passes id, token, state and data to WebSocketRequest.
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
 * [ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS]
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningConsentScreenAndSendOtpSmsRequest extends WebSocketRequest<EsigningConsentScreenAndSendOtpSmsRequest.Data> {

    public EsigningConsentScreenAndSendOtpSmsRequest(
            @JsonProperty("id") final int id,
            @JsonProperty("token") final String token,
            @JsonProperty("state") final SessionState state,
            @JsonProperty("data") final Data data) {
        // Version.getCurrent() is used regardless of input, so the peer's version never reaches
        // the request.
        super(id, Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, Version.getCurrent(), token, data, state);
    }

    @SuppressWarnings("JavaDoc")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty("confirm")
        private final boolean confirm;

        /**
         * Because confirm is a primitive boolean, a message with no confirm key yields false
         * rather than null.
         */
        @JsonCreator
        public Data(@JsonProperty("confirm") final boolean confirm) {
            this.confirm = confirm;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "confirm=" + confirm +
                    '}';
        }

        public boolean isConfirm() {
            return confirm;
        }
    }
}
