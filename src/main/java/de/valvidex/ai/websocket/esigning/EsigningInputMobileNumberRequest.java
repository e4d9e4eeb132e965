/*
 * Carries the ESIGNING_INPUT_MOBILE_NUMBER request, holding the country code and the mobile number
 * as two separate strings in Data. Jackson builds it through the annotated constructor, which pins
 * the command and the current version and passes id, token, state and data to WebSocketRequest.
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
 * [ESIGNING_INPUT_MOBILE_NUMBER]
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningInputMobileNumberRequest extends WebSocketRequest<EsigningInputMobileNumberRequest.Data> {

    @JsonCreator
    public EsigningInputMobileNumberRequest(
            @JsonProperty("id") final int id,
            @JsonProperty("token") final String token,
            @JsonProperty("state") final SessionState state,
            @JsonProperty("data") final Data data) {
        // The version is never read from input; Version.getCurrent() is stamped on every decoded
        // request.
        super(id, Command.ESIGNING_INPUT_MOBILE_NUMBER, Version.getCurrent(), token, data, state);
    }

    @SuppressWarnings("JavaDoc")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * Both values stay separate strings and are not joined or checked here; serialization
         * names them countryCode and mobileNumber through the getters.
         */
        private final String countryCode;
        private final String mobileNumber;

        /**
         * Either key may be absent from the message, which leaves that field null.
         */
        @JsonCreator
        public Data(@JsonProperty("countryCode") final String countryCode,
                    @JsonProperty("mobileNumber") final String mobileNumber) {
            this.countryCode = countryCode;
            this.mobileNumber = mobileNumber;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "countryCode='" + countryCode + '\'' +
                    ", mobileNumber='" + mobileNumber + '\'' +
                    '}';
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }
    }
}
