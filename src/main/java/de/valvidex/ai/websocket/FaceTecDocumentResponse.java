/*
 * Deserializes the replies for both document sides through one class. Unlike the other responses
 * here, it reads the command from the JSON "command" key instead of fixing it.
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
 * Answer to FACETEC_FRONT_DOCUMENT and FACETEC_BACK_DOCUMENT; the command tells the side.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FaceTecDocumentResponse extends WebSocketResponse<DataPayload> {
    @JsonCreator
    public FaceTecDocumentResponse(@JsonProperty("id") int id,
                                   @JsonProperty("command") Command command,
                                   @JsonProperty("token") String token,
                                   @JsonProperty("next_state") SessionState nextState) {
        // Whatever command the JSON names is passed through as given, so this class accepts any
        // Command value. With no command key, the creator receives null.
        super(id, command, Version.getCurrent(), token, null, nextState);
    }
}
