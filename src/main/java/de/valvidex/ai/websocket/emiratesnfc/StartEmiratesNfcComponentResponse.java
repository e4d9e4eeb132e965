/*
 * Carries the reply to START_EMIRATES_NFC_COMPONENT, giving the client the card number, birthday
 * and expiry date as prefilled strings in its Data payload. Jackson creates it through the
 * annotated constructor, which pins the command and the current version before passing the rest to
 * WebSocketResponse.
 */
package de.valvidex.ai.websocket.emiratesnfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * [START_EMIRATES_NFC_COMPONENT]
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartEmiratesNfcComponentResponse extends WebSocketResponse<StartEmiratesNfcComponentResponse.Data> {

    /**
     * The session state is read from the key next_state, not state as in the requests;
     * MessagePackHelper.getNextState looks up this same key in raw response bytes.
     */
    @JsonCreator
    public StartEmiratesNfcComponentResponse(
            @JsonProperty("id") final int id,
            @JsonProperty("token") final String token,
            @JsonProperty("next_state") final SessionState state,
            @JsonProperty("data") final Data data) {
        super(id, Command.START_EMIRATES_NFC_COMPONENT, Version.getCurrent(), token, data, state);
    }

    @SuppressWarnings("JavaDoc")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * The field annotations fix the serialized key names, and they match the creator
         * parameters, so a packed response unpacks into the same three fields.
         */
        @JsonProperty("cardNumber")
        private final String cardNumber;
        @JsonProperty("birthday")
        private final String birthday;
        @JsonProperty("expiryDate")
        private final String expiryDate;

        /**
         * @param cardNumber prefilled Emirates ID card number
         * @param birthday   prefilled birthday
         * @param expiryDate prefilled expiry date
         */
        @JsonCreator
        public Data(@JsonProperty("cardNumber") final String cardNumber,
                    @JsonProperty("birthday") final String birthday,
                    @JsonProperty("expiryDate") final String expiryDate) {
            this.cardNumber = cardNumber;
            this.birthday = birthday;
            this.expiryDate = expiryDate;
        }

        @Override
        public String toString() {
            // Each value is wrapped in quotes even when null, so a missing card number prints as
            // cardNumber='null'.
            return "Data{" +
                    "cardNumber='" + cardNumber + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", expiryDate='" + expiryDate + '\'' +
                    '}';
        }

        public String getBirthday() {
            return birthday;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public String getExpiryDate() {
            return expiryDate;
        }
    }
}
