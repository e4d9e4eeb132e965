/*
 * Message with no payload: the id, the token and the client's current state are all the server
 * receives.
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
 * Starts a component of the session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartComponentRequest extends WebSocketRequest<DataPayload> {
    @JsonCreator
    public StartComponentRequest(@JsonProperty("id") int id,
                                 @JsonProperty("token") String token,
                                 @JsonProperty("state") SessionState state) {
        // The command is fixed to START_COMPONENT and the version comes from Version.getCurrent().
        // Unlike the responses, the state passed here is read from the state key, not next_state.
        super(id, Command.START_COMPONENT, Version.getCurrent(), token, null, state);
    }
}
