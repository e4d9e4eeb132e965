/*
 * Models the server's answer to a liveness check, holding a pass flag, a message, a scan result
 * blob string and a wasProcessed flag. Jackson builds it from id, token, data and next_state, with
 * the command fixed to FACETEC_LIVENESS and the version from Version.getCurrent().
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class FaceTecLivenessResponse extends WebSocketResponse<FaceTecLivenessResponse.Data> {

    @JsonCreator
    public FaceTecLivenessResponse(@JsonProperty("id") int id,
                                   @JsonProperty("token") String token,
                                   @JsonProperty("data") Data data,
                                   @JsonProperty("next_state") SessionState nextState) {
        super(id, Command.FACETEC_LIVENESS, Version.getCurrent(), token, data, nextState);
    }

    /**
     * Payload data for a FaceTecLivenessResponse
     */
    public static class Data implements DataPayload {

        private static final String FIELD_SCAN_RESULT_BLOB = "scanResultBlob";
        /**
         * Boxed, so a JSON message without wasProcessed leaves it null, while result, a primitive,
         * falls back to false.
         */
        @JsonProperty(FIELD_WAS_PROCESSED)
        private final Boolean wasProcessed;
        @JsonProperty("result")
        private final boolean result;
        @JsonProperty("message")
        private final String message;
        /**
         * Declared after its first use above; that is legal because it is a compile-time constant.
         */
        private static final String FIELD_WAS_PROCESSED = "wasProcessed";
        @JsonProperty(FIELD_SCAN_RESULT_BLOB)
        private final String scanResultBlob;

        @JsonCreator
        public Data(@JsonProperty("result") boolean result,
                    @JsonProperty("message") String message,
                    @JsonProperty(FIELD_SCAN_RESULT_BLOB) String scanResultBlob,
                    @JsonProperty(FIELD_WAS_PROCESSED) Boolean wasProcessed) {
            this.result = result;
            this.message = message;
            this.scanResultBlob = scanResultBlob;
            this.wasProcessed = wasProcessed;
        }

        @Override
        public String toString() {
            // Unlike the request classes, prints every field in full, including the blob text,
            // with message and blob quoted, e.g. Data{result=true, message='ok',
            // scanResultBlob='abc', wasProcessed=true}.
            return "Data{" +
                    "result=" + result +
                    ", message='" + message + '\'' +
                    ", " + FIELD_SCAN_RESULT_BLOB + "='" + scanResultBlob + '\'' +
                    ", " + FIELD_WAS_PROCESSED + "=" + wasProcessed +
                    '}';
        }

        public String getMessage() {
            return message;
        }

        public boolean getResult() {
            return result;
        }

        public String getScanResultBlob() {
            return scanResultBlob;
        }

        /**
         * May return null when the sender left the field out.
         */
        public Boolean getWasProcessed() {
            return wasProcessed;
        }
    }
}
