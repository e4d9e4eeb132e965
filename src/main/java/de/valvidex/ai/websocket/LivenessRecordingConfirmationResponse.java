/*
 * Deserializes the server's reply to the liveness recording confirmation. Only id, token and
 * next_state are read, and any other key is skipped.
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
 * Answer to LIVENESS_RECORDING_CONFIRMATION.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LivenessRecordingConfirmationResponse extends WebSocketResponse<DataPayload> {
    @JsonCreator
    public LivenessRecordingConfirmationResponse(@JsonProperty("id") int id,
                                                 @JsonProperty("token") String token,
                                                 @JsonProperty("next_state") SessionState nextState) {
        // The command is fixed to LIVENESS_RECORDING_CONFIRMATION and the version to
        // Version.getCurrent(). No payload is passed, and a missing next_state arrives as null.
        super(id, Command.LIVENESS_RECORDING_CONFIRMATION, Version.getCurrent(), token, null, nextState);
    }
}
