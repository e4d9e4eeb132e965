/*
 * Builds the HEARTBEAT request, which carries id and token and no payload. Unknown JSON keys are
 * skipped when it is read back.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Keep-alive message; it carries no state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeartbeatRequest extends WebSocketRequest<DataPayload> {
    @JsonCreator
    public HeartbeatRequest(@JsonProperty("id") int id,
                            @JsonProperty("token") String token,
                            @JsonProperty("state") SessionState state) {
        // The state parameter is forwarded to the superclass as given, so a non-null state from
        // JSON or from a caller is kept.
        super(id, Command.HEARTBEAT, Version.getCurrent(), token, null, state);
    }
}
