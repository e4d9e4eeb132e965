/*
 * Server answer to NFC_MRZ_SCANNING with no payload, holding only the id, the token and the next
 * session state.
 */
package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to NFC_MRZ_SCANNING.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NfcMrzScanningResponse extends WebSocketResponse<DataPayload> {
    /**
     * Only id, token and the "next_state" value come from the frame; command, current version and
     * a null data block are set here.
     */
    @JsonCreator
    public NfcMrzScanningResponse(@JsonProperty("id") int id,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("next_state") SessionState nextState) {
        super(id, Command.NFC_MRZ_SCANNING, Version.getCurrent(), token, null, nextState);
    }
}
