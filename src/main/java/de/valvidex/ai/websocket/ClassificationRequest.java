/*
 * Carries an image with corner points and an integer top from client to server for classification.
 * Jackson fills id, token, state and data from the JSON message. The command is always
 * CLASSIFICATION and the version always comes from Version.getCurrent(), so neither can be set by
 * the message.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class ClassificationRequest extends WebSocketRequest<ClassificationRequest.Data> {

    @JsonCreator
    public ClassificationRequest(@JsonProperty("id") int id,
                                 @JsonProperty("token") String token,
                                 @JsonProperty("state") SessionState sessionState,
                                 @JsonProperty("data") Data data) {
        super(id, Command.CLASSIFICATION, Version.getCurrent(), token, data, sessionState);
    }

    /**
     * Payload data for a ClassificationRequest
     */
    public static class Data implements DataPayload {
        @JsonProperty("corners")
        private final Corners corners;
        /**
         * Jackson maps this byte array to and from a Base64 string in JSON.
         */
        @JsonProperty("image")
        private final byte[] image;
        static final String FIELD_TOP = "top";
        @JsonProperty(FIELD_TOP)
        private final int top;

        @JsonCreator
        public Data(@JsonProperty("corners") Corners corners,
                    @JsonProperty(FIELD_TOP) int top,
                    @JsonProperty("image") byte[] image
        ) {
            this.corners = corners;
            this.top = top;
            this.image = image;
        }

        @Override
        public String toString() {
            // Only corners and top are printed and the image bytes never appear, so for top 40 the
            // text ends in ", top=40}".
            return "Data{" +
                    "corners=" + corners +
                    ", " + FIELD_TOP + "=" + top +
                    "}";
        }

        public Corners getCorners() {
            return corners;
        }

        /**
         * Returns the stored array itself, not a copy, so changes made by the caller show in this
         * payload.
         */
        public byte[] getImage() {
            return image;
        }

        public int getTop() {
            return top;
        }
    }
}
