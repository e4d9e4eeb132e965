/*
 * Deserializes the server's reply to a reconnect from the id and token keys. Unknown keys are
 * skipped.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to RECONNECT; the client then sends START again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReconnectResponse extends WebSocketResponse<DataPayload> {
    @JsonCreator
    public ReconnectResponse(@JsonProperty("id") int id,
                             @JsonProperty("token") String token) {
        // The command RECONNECT and the current version are fixed. The payload and the next state
        // both go to the superclass as null.
        super(id, Command.RECONNECT, Version.getCurrent(), token, null, null);
    }
}
