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
public class StartNfcComponentResponse extends WebSocketResponse<StartNfcComponentResponse.Data> {
    /**
     * As in the other responses, the state comes from "next_state", not "state".
     */
    @JsonCreator
    public StartNfcComponentResponse(@JsonProperty("id") int id,
                                     @JsonProperty("token") String token,
                                     @JsonProperty("next_state") SessionState state,
                                     @JsonProperty("data") StartNfcComponentResponse.Data data) {
        super(id, Command.START_NFC_COMPONENT, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * JSON keys are snake_case while the Java fields are camelCase. The annotations carry the
         * mapping, so renaming a field does not change the wire format, but changing an annotation
         * does.
         */
        @JsonProperty("document_type")
        private final String documentType;
        @JsonProperty("document_number")
        private final String documentNumber;
        @JsonProperty("birthday")
        private final String birthday;
        @JsonProperty("expiry_date")
        private final String expiryDate;
        @JsonProperty("document_code")
        private final String documentCode;
        @JsonProperty("issuing_country")
        private final String issuingCountry;
        @JsonProperty("oauth_token")
        private final String oauthToken;

        /**
         * Values are stored exactly as received. Dates stay plain strings with no format check,
         * and any absent key leaves its field null, so callers must handle nulls for each of the
         * seven values.
         */
        @JsonCreator
        public Data(@JsonProperty("document_type") String documentType,
                    @JsonProperty("document_number") String documentNumber,
                    @JsonProperty("birthday") String birthday,
                    @JsonProperty("expiry_date") String expiryDate,
                    @JsonProperty("document_code") String documentCode,
                    @JsonProperty("issuing_country") String issuingCountry,
                    @JsonProperty("oauth_token") String oauthToken) {
            this.documentType = documentType;
            this.documentNumber = documentNumber;
            this.birthday = birthday;
            this.expiryDate = expiryDate;
            this.documentCode = documentCode;
            this.issuingCountry = issuingCountry;
            this.oauthToken = oauthToken;
        }

        /**
         * The printed order differs from the constructor order, with oauthToken before
         * documentCode; this only affects the text output.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "documentType='" + documentType + '\'' +
                    ", documentNumber='" + documentNumber + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", expiryDate='" + expiryDate + '\'' +
                    ", oauthToken='" + oauthToken + '\'' +
                    ", documentCode='" + documentCode + '\'' +
                    ", issuingCountry='" + issuingCountry + '\'' +
                    '}';
        }

        /**
         * This method will return the birthday of the Entity.
         *
         * @return the birthday
         */
        public String getBirthday() {
            return birthday;
        }

        /**
         * This method will return the document code on the Entity id document.
         *
         * @return the document code
         */
        public String getDocumentCode() {
            return documentCode;
        }

        /**
         * This method will return the document number on the Entity id document.
         *
         * @return the document number
         */
        public String getDocumentNumber() {
            return documentNumber;
        }

        /**
         * This method will return the document type on the Entity id document.
         *
         * @return the document type
         */
        public String getDocumentType() {
            return documentType;
        }

        /**
         * This method will return the expiry date on the Entity id document.
         *
         * @return the expiry date
         */
        public String getExpiryDate() {
            return expiryDate;
        }

        /**
         * This method will return the issuing country on the Entity id document.
         *
         * @return the issuing country
         */
        public String getIssuingCountry() {
            return issuingCountry;
        }

        /**
         * This method will return the oauthToken.
         *
         * @return the oauth token
         */
        public String getOauthToken() {
            return oauthToken;
        }
    }
}
