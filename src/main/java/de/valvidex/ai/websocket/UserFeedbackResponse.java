/*
 * Message that Jackson builds from just the id and token keys; it carries no payload and reads no
 * state.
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
 * Feedback messages the server pushes at any time (getFeedbackMessages); it names no next state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserFeedbackResponse extends WebSocketResponse<DataPayload> {
    @JsonCreator
    public UserFeedbackResponse(@JsonProperty("id") int id,
                                @JsonProperty("token") String token) {
        // Both the payload and the next state are passed as null, so a reader of this response
        // gets no state transition from it.
        super(id, Command.USER_FEEDBACK, Version.getCurrent(), token, null, null);
    }
}
