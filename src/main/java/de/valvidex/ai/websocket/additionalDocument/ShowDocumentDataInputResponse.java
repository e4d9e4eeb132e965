/*
 * Reply to the data input request with no payload. It holds the id, the token and the session
 * state to move to, and keys it does not know are skipped.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Answer to SHOW_DOCUMENT_DATA_INPUT.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowDocumentDataInputResponse extends WebSocketResponse<DataPayload> {
    @JsonCreator
    public ShowDocumentDataInputResponse(@JsonProperty("id") int id,
                                         @JsonProperty("token") String token,
                                         @JsonProperty("next_state") SessionState nextState) {
        // Uses the same SHOW_DOCUMENT_DATA_INPUT command as ShowDocumentDataInputRequest. The
        // version comes from Version.getCurrent(), not from the JSON.
        super(id, Command.SHOW_DOCUMENT_DATA_INPUT, Version.getCurrent(), token, null, nextState);
    }
}
