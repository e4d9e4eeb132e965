/*
 * Deserializes the server's reply to the OCR confirmation. Only id, token and next_state are read,
 * and any other key is skipped.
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
 * Answer to OCR_CONFIRMATION.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrConfirmationResponse extends WebSocketResponse<DataPayload> {
    @JsonCreator
    public OcrConfirmationResponse(@JsonProperty("id") int id,
                                   @JsonProperty("token") String token,
                                   @JsonProperty("next_state") SessionState nextState) {
        // The command is fixed to OCR_CONFIRMATION and the version to Version.getCurrent(). The
        // payload is null and the next state is taken from the JSON.
        super(id, Command.OCR_CONFIRMATION, Version.getCurrent(), token, null, nextState);
    }
}
