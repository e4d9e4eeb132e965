/*
 * Request that asks the server for the token of the NFC reading service; it sends no payload, only
 * id, token and session state.
 */
package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Asks for the token of the NFC reading service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenerateOauthTokenRequest extends WebSocketRequest<DataPayload> {
    /**
     * The token argument is the session token of this message, read from the "token" key; data is
     * null and the command is fixed to GENERATE_OAUTH_TOKEN.
     */
    @JsonCreator
    public GenerateOauthTokenRequest(@JsonProperty("id") int id,
                                     @JsonProperty("token") String token,
                                     @JsonProperty("state") SessionState state) {
        super(id, Command.GENERATE_OAUTH_TOKEN, Version.getCurrent(), token, null, state);
    }
}
