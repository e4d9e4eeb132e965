/*
 * Builds the RECONNECT request, which has no payload. RequestFactory.createReconnectRequest
 * creates it from id and token alone.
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
 * Asks the server to resume the session after the socket was reopened; it carries no state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReconnectRequest extends WebSocketRequest<DataPayload> {
    @JsonCreator
    public ReconnectRequest(@JsonProperty("id") int id,
                            @JsonProperty("token") String token,
                            @JsonProperty("state") SessionState state) {
        // The state is forwarded as given. RequestFactory passes null, while a JSON "state" key
        // would set it.
        super(id, Command.RECONNECT, Version.getCurrent(), token, null, state);
    }
}
