/*
 * Builds the LIVE_DETECTION request, which has no payload and carries only id, token and the
 * session state. RequestFactory.createLivenessDetectionRequest creates it.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Starts the liveness detection.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LivenessDetectionRequest extends WebSocketRequest<DataPayload> {
    @JsonCreator
    public LivenessDetectionRequest(@JsonProperty("id") int id,
                                    @JsonProperty("token") String token,
                                    @JsonProperty("state") SessionState state) {
        // The command constant is LIVE_DETECTION. The payload is null and the state passes through
        // unchanged.
        super(id, Command.LIVE_DETECTION, Version.getCurrent(), token, null, state);
    }
}
