/*
 * Server answer to ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS with no payload, giving only the id,
 * the token and the session state the client moves to next.
 */
package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningConsentScreenAndSendOtpSmsResponse extends WebSocketResponse<DataPayload> {
    /**
     * Reads the next state from "next_state" and passes null as data; the command and the current
     * version are fixed here rather than taken from creator arguments.
     */
    @JsonCreator
    public EsigningConsentScreenAndSendOtpSmsResponse(@JsonProperty("id") int id,
                                                      @JsonProperty("token") String token,
                                                      @JsonProperty("next_state") SessionState nextState) {
        super(id, Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, Version.getCurrent(), token, null, nextState);
    }
}
