package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Tells the server that an instruction screen was shown. Four commands share this class
 * (see Command), so the command is part of the message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowInstructionRequest extends WebSocketRequest<DataPayload> {
    @JsonCreator
    public ShowInstructionRequest(@JsonProperty("id") int id,
                                  @JsonProperty("command") Command command,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("state") SessionState state) {
        super(id, command, Version.getCurrent(), token, null, state);
    }
}
