/*
 * Builds the COMPARISON request, which has no payload and carries only id, token and the session
 * state. RequestFactory.createFaceComparisonRequest creates it.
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
 * Asks the server to compare the selfie with the document photo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FaceComparisonRequest extends WebSocketRequest<DataPayload> {
    @JsonCreator
    public FaceComparisonRequest(@JsonProperty("id") int id,
                                 @JsonProperty("token") String token,
                                 @JsonProperty("state") SessionState state) {
        // The command constant is COMPARISON. The payload is null, so the DataPayload type
        // parameter is never filled.
        super(id, Command.COMPARISON, Version.getCurrent(), token, null, state);
    }
}
