/*
 * Models the reply to an OTP submission, carrying the result of the check as its payload. The
 * outer type is declared over the general DataPayload, but its constructor accepts only this
 * file's Data, whose single result is bound from the otpAuthResult key.
 */
package de.valvidex.ai.websocket.otpauth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnterOtpResponse extends WebSocketResponse<DataPayload> {
    /**
     * Data comes before the state in this signature, unlike the other messages here, yet super
     * still receives data ahead of the state in the usual order.
     */
    public EnterOtpResponse(@JsonProperty("id") int id,
                            @JsonProperty("token") String token,
                            @JsonProperty("data") EnterOtpResponse.Data data,
                            @JsonProperty("next_state") SessionState state) {
        super(id, Command.ENTER_OTP, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        private final OtpAuthResult otpAuthResult;

        @JsonCreator
        public Data(@JsonProperty("otpAuthResult") OtpAuthResult otpAuthResult) {
            this.otpAuthResult = otpAuthResult;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "otpAuthResult=" + otpAuthResult +
                    '}';
        }

        public OtpAuthResult getOtpAuthResult() {
            return otpAuthResult;
        }
    }
}
