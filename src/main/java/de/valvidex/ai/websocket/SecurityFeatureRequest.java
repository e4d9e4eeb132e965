/*
 * Inbound request for the SECURITY_FEATURE command carrying an image as bytes, a Corners value and
 * a timestamp, bound from JSON through the annotated creator constructors.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class SecurityFeatureRequest extends WebSocketRequest<SecurityFeatureRequest.Data> {
    @SuppressWarnings("squid:S1192")
    @JsonCreator
    public SecurityFeatureRequest(@JsonProperty("id") int id,
                               @JsonProperty("data") Data data,
                               @JsonProperty("token") String token,
                               @JsonProperty("state") SessionState state) {
        // Command and version are set by the class; the JSON supplies id, data, token and state,
        // with data listed before token in this constructor.
        super(id, Command.SECURITY_FEATURE, Version.getCurrent(), token, data, state);
    }

    public static class Data implements DataPayload {

        /**
         * Jackson reads a JSON string into a byte array as Base64, so the image arrives here
         * already decoded.
         */
        @JsonProperty("image")
        private final byte[] image;

        @JsonProperty("corners")
        private final Corners corners;

        /**
         * A long primitive, so under Jackson's defaults a missing timestamp becomes 0 rather than
         * failing.
         */
        @JsonProperty("timestamp")
        private final long timestamp;

        @JsonCreator
        public Data(@JsonProperty("image") byte[] image,
                     @JsonProperty("corners") Corners corners,
                     @JsonProperty("timestamp") long timestamp) {
            this.image = image;
            this.corners = corners;
            this.timestamp = timestamp;
        }

        /**
         * Prints only the corners, leaving the image bytes and the timestamp out of log text.
         */
        @Override
        public String toString() {
            return "SecurityFeatureRequestData{" +
                    "corners=" + corners +
                    '}';
        }

        public Corners getCorners() {
            return corners;
        }

        public byte[] getImage() {
            return image;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
