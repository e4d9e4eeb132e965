/*
 * Server answer to ESIGNING_INPUT_MOBILE_NUMBER whose data block gives the mobile number the
 * signing code is sent to. Jackson builds the response through the creator, which fixes command
 * and version, while id, token, the "next_state" value and the nested Data come from the frame.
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
 * Answer to ESIGNING_INPUT_MOBILE_NUMBER with the number the signing code is sent to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningInputMobileNumberResponse extends WebSocketResponse<EsigningInputMobileNumberResponse.Data> {
    /**
     * Forwards the parsed data block to the base class, so getData returns the number holder, or
     * null when the frame has no "data" key.
     */
    @JsonCreator
    public EsigningInputMobileNumberResponse(@JsonProperty("id") int id,
                                             @JsonProperty("token") String token,
                                             @JsonProperty("next_state") SessionState nextState,
                                             @JsonProperty("data") Data data) {
        super(id, Command.ESIGNING_INPUT_MOBILE_NUMBER, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Payload under "data", read through its own creator; unknown keys inside it are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * Kept as a string exactly as sent, with no parsing or format check here; null when
         * "mobileNumber" is missing.
         */
        @JsonProperty("mobileNumber")
        private final String mobileNumber;

        @JsonCreator
        public Data(@JsonProperty("mobileNumber") String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        @Override
        public String toString() {
            return "Data{mobileNumber='" + mobileNumber + "'}";
        }
    }
}
