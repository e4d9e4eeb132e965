/*
 * Carries the payload of an EMIRATES_NFC_DATA_PROCESS request. Jackson builds the request through
 * the annotated constructor, which fixes the command and version and hands everything else to
 * WebSocketRequest. The nested Data holds the NFC string read from the document.
 */
package de.valvidex.ai.websocket.emiratesnfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * [EMIRATES_NFC_DATA_PROCESS]
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmiratesNfcDataProcessRequest extends WebSocketRequest<EmiratesNfcDataProcessRequest.Data> {

    /**
     * Keys absent from the message arrive as defaults, so a missing id becomes 0 and a missing
     * token, state or data becomes null.
     */
    @JsonCreator
    public EmiratesNfcDataProcessRequest(
            @JsonProperty("id") final int id,
            @JsonProperty("token") final String token,
            @JsonProperty("state") final SessionState state,
            @JsonProperty("data") final Data data) {
        // The version is always taken from Version.getCurrent(), so any version sent by the peer
        // is dropped.
        super(id, Command.EMIRATES_NFC_DATA_PROCESS, Version.getCurrent(), token, data, state);
    }

    @SuppressWarnings("JavaDoc")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        @JsonProperty("nfcData")
        private final String nfcData;

        /**
         * @param nfcData NFC data read from the document
         */
        @JsonCreator
        public Data(@JsonProperty("nfcData") final String nfcData) {
            this.nfcData = nfcData;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "nfcData=" + nfcData +
                    '}';
        }

        public String getNfcData() {
            return nfcData;
        }
    }
}
