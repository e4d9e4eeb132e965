/*
 * Reply built by Jackson from id, token and next_state; it has no payload, so its only content of
 * note is the state the session goes to.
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
 * Answer to START: the state the session begins (or resumes) in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartResponse extends WebSocketResponse<DataPayload> {
    @JsonCreator
    public StartResponse(@JsonProperty("id") int id,
                         @JsonProperty("token") String token,
                         @JsonProperty("next_state") SessionState nextState) {
        // The START command and the current version are set here in code and are not read from the
        // JSON.
        super(id, Command.START, Version.getCurrent(), token, null, nextState);
    }
}
