/*
 * Request with no payload that opens the additional document component. It sends the id, the token
 * and the client's current state, and unknown keys are ignored.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Opens the additional document component.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartDocumentComponentRequest extends WebSocketRequest<DataPayload> {
    @JsonCreator
    public StartDocumentComponentRequest(@JsonProperty("id") int id,
                                         @JsonProperty("token") String token,
                                         @JsonProperty("state") SessionState state) {
        // Fixes START_DOCUMENT_COMPONENT, which StartDocumentComponentResponse also uses, and the
        // current version. A missing state key is passed on as null.
        super(id, Command.START_DOCUMENT_COMPONENT, Version.getCurrent(), token, null, state);
    }
}
