/*
 * Request that asks the server for the approval phrases and the documents of the signing; it sends
 * no payload, only id, token and session state.
 */
package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Asks for the approval phrases and documents of the signing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningGetApprovalPhrasesRequest extends WebSocketRequest<DataPayload> {
    /**
     * Data is null and the command is fixed to ESIGNING_GET_APPROVAL_PHRASES with the current
     * version; the matching answer carries the phrases and documents.
     */
    @JsonCreator
    public EsigningGetApprovalPhrasesRequest(@JsonProperty("id") int id,
                                             @JsonProperty("token") String token,
                                             @JsonProperty("state") SessionState state) {
        super(id, Command.ESIGNING_GET_APPROVAL_PHRASES, Version.getCurrent(), token, null, state);
    }
}
