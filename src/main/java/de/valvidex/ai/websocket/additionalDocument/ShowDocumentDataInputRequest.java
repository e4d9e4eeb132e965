/*
 * Request with no payload that moves the session to the data input step. It sends the id, the
 * token and the state the client is in, and extra keys are ignored.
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
 * Asks for the document data input screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowDocumentDataInputRequest extends WebSocketRequest<DataPayload> {
    @JsonCreator
    public ShowDocumentDataInputRequest(@JsonProperty("id") int id,
                                        @JsonProperty("token") String token,
                                        @JsonProperty("state") SessionState state) {
        // Fixes SHOW_DOCUMENT_DATA_INPUT and the current version. If the state key is missing, a
        // null state is passed on unchanged.
        super(id, Command.SHOW_DOCUMENT_DATA_INPUT, Version.getCurrent(), token, null, state);
    }
}
