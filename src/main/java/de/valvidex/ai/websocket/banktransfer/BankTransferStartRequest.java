/*
 * Request that asks the server to start the bank transfer; it sends no payload, only the id, the
 * token and the current session state.
 */
package de.valvidex.ai.websocket.banktransfer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Starts the bank transfer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BankTransferStartRequest extends WebSocketRequest<DataPayload> {
    /**
     * Passes null as data and fixes the command to BANKTRANSFER_START with the current version, so
     * callers supply just id, token and state.
     */
    @JsonCreator
    public BankTransferStartRequest(@JsonProperty("id") int id,
                                    @JsonProperty("token") String token,
                                    @JsonProperty("state") SessionState state) {
        super(id, Command.BANKTRANSFER_START, Version.getCurrent(), token, null, state);
    }
}
