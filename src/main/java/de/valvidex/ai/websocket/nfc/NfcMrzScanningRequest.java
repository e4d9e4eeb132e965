/*
 * Request that opens the MRZ scan before the NFC reading; it carries no payload, just id, token
 * and the current session state.
 */
package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Opens the MRZ scan before the NFC reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NfcMrzScanningRequest extends WebSocketRequest<DataPayload> {
    /**
     * Data is null and the command is fixed to NFC_MRZ_SCANNING with the current version; the
     * state comes from the "state" key.
     */
    @JsonCreator
    public NfcMrzScanningRequest(@JsonProperty("id") int id,
                                 @JsonProperty("token") String token,
                                 @JsonProperty("state") SessionState state) {
        super(id, Command.NFC_MRZ_SCANNING, Version.getCurrent(), token, null, state);
    }
}
