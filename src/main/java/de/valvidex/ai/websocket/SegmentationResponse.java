/*
 * Outbound segmentation reply whose payload is a single Corners value under the corners key, built
 * by the factory from the caller's corners.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

public class SegmentationResponse extends WebSocketResponse<SegmentationResponse.Data> {
    @JsonCreator
    public SegmentationResponse(@JsonProperty("id") int id,
                                @JsonProperty("token") String token,
                                @JsonProperty("next_state") SessionState nextState,
                                @JsonProperty("data") Data data) {
        // Uses the same SEGMENTATION command constant as SegmentationRequest, with the current
        // version.
        super(id, Command.SEGMENTATION, Version.getCurrent(), token, data, nextState);
    }

    public static class Data implements DataPayload {
        /**
         * Stored as given and may be null; no check is made here.
         */
        @JsonProperty("corners")
        private final Corners corners;

        @JsonCreator
        @SuppressWarnings("squid:S1144")
        public Data(@JsonProperty("corners") Corners corners) {
            this.corners = corners;
        }

        /**
         * Includes the corners, relying on their own toString for the text.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "corners=" + corners +
                    '}';
        }

        public Corners getCorners() {
            return corners;
        }
    }
}
