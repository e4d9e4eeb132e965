/*
 * Server answer to EMIRATES_NFC_DATA_PROCESS that carries no payload, only the id, the token and
 * the session state to move to next.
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
 * Answer to EMIRATES_NFC_DATA_PROCESS.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmiratesNfcDataProcessResponse extends WebSocketResponse<DataPayload> {
    /**
     * The next state comes from the "next_state" key; the creator passes null as data and fixes
     * the command and the current version itself.
     */
    @JsonCreator
    public EmiratesNfcDataProcessResponse(@JsonProperty("id") int id,
                                          @JsonProperty("token") String token,
                                          @JsonProperty("next_state") SessionState nextState) {
        super(id, Command.EMIRATES_NFC_DATA_PROCESS, Version.getCurrent(), token, null, nextState);
    }
}
