/*
 * Carries a manual document classification from the client as a WebSocket request: issuing country
 * code, document type, expiry date and orientation. Jackson builds the outer request from id,
 * token, state and data, then the nested Data from its four JSON keys. The command and version are
 * supplied in code rather than read from the message.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class ManualClassificationRequest extends WebSocketRequest<ManualClassificationRequest.Data> {
    @JsonCreator
    public ManualClassificationRequest(@JsonProperty("id") int id,
                                       @JsonProperty("token") String token,
                                       @JsonProperty("state") SessionState state,
                                       @JsonProperty("data") Data data
                                       ) {
        // Requests read the session state from the key state, while the matching response reads
        // next_state. The command is always MANUAL_CLASSIFICATION here.
        super(id, Command.MANUAL_CLASSIFICATION, Version.getCurrent(), token, data, state);
    }

    public static class Data implements DataPayload {
        /**
         * These package-visible constants repeat the JSON key strings used in the annotations
         * below. Renaming a key means changing both places, or code that relies on the constants
         * will drift from the wire format.
         */
        static final String FIELD_COUNTRY = "document_country_code";
        static final String FIELD_DOCUMENT_ORIENTATION = "document_orientation";
        static final String FIELD_DOCUMENT_TYPE = "document_type";
        static final String FIELD_EXPIRE_DATE = "document_expire_date";

        @JsonProperty("document_country_code")
        private final String documentCountryCode;
        @JsonProperty("document_type")
        private final DocumentType documentType;
        /**
         * The expiry date stays a raw string. No date parsing or format check happens in this
         * class.
         */
        @JsonProperty("document_expire_date")
        private final String documentExpireDate;
        @JsonProperty("document_orientation")
        private final DocumentOrientation documentOrientation;

        /**
         * Jackson passes null for any object-typed key missing from the JSON, so each of the four
         * values may be null. Nothing here rejects that.
         */
        @JsonCreator
        public Data(@JsonProperty("document_country_code") String documentCountryCode,
                    @JsonProperty("document_type") DocumentType documentType,
                    @JsonProperty("document_expire_date") String documentExpireDate,
                    @JsonProperty("document_orientation") DocumentOrientation documentOrientation) {
            this.documentCountryCode = documentCountryCode;
            this.documentType = documentType;
            this.documentExpireDate = documentExpireDate;
            this.documentOrientation = documentOrientation;
        }

        @Override
        public String toString() {
            // The labels shorten the JSON key names, so log output does not match the wire format
            // word for word.
            return "Data{" +
                    "documentCountry=" + documentCountryCode +
                    ", documentType=" + documentType +
                    ", documentExpire=" + documentExpireDate +
                    ", documentOrientation=" + documentOrientation +
                    '}';
        }

        public String getDocumentCountryCode() {
            return documentCountryCode;
        }

        public String getDocumentExpireDate() {
            return documentExpireDate;
        }

        public DocumentOrientation getDocumentOrientation() {
            return documentOrientation;
        }

        public DocumentType getDocumentType() {
            return documentType;
        }
    }
}
