/*
 * Server answer to BANKTRANSFER_END that carries no payload; it holds only the message id, the
 * token and the session state to move to next.
 */
package de.valvidex.ai.websocket.banktransfer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to BANKTRANSFER_END.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BankTransferEndResponse extends WebSocketResponse<DataPayload> {
    /**
     * The next state is read from the "next_state" key, unlike requests, which use "state"; the
     * creator passes null as data, and DataPayload only fills the generic slot.
     */
    @JsonCreator
    public BankTransferEndResponse(@JsonProperty("id") int id,
                                   @JsonProperty("token") String token,
                                   @JsonProperty("next_state") SessionState nextState) {
        super(id, Command.BANKTRANSFER_END, Version.getCurrent(), token, null, nextState);
    }
}
