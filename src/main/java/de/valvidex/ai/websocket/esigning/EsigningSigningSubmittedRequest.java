/*
 * Request that tells the server the user has submitted the signing; it carries no payload, only
 * id, token and the current session state.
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
 * Reports that the user submitted the signing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningSigningSubmittedRequest extends WebSocketRequest<DataPayload> {
    /**
     * The state is read from the "state" key; data is null and the command is fixed to
     * ESIGNING_SIGNING_SUBMITTED with the current version.
     */
    @JsonCreator
    public EsigningSigningSubmittedRequest(@JsonProperty("id") int id,
                                           @JsonProperty("token") String token,
                                           @JsonProperty("state") SessionState state) {
        super(id, Command.ESIGNING_SIGNING_SUBMITTED, Version.getCurrent(), token, null, state);
    }
}
