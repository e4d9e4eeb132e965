/*
 * Carries a captured document image and its Corners to the server under the DOCUMENT_IMAGE_CAPTURE
 * command. RequestFactory builds it, and Jackson can also rebuild it from JSON with id, token,
 * state and data keys. The nested Data holds the image bytes and the corners as the payload.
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
 * Sends the captured document image with its corners.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentImageCaptureRequest extends WebSocketRequest<DocumentImageCaptureRequest.Data> {
    @JsonCreator
    public DocumentImageCaptureRequest(@JsonProperty("id") int id,
                                       @JsonProperty("token") String token,
                                       @JsonProperty("state") SessionState state,
                                       @JsonProperty("data") Data data) {
        // The command and version are fixed here, so only id, token, state and payload vary. The
        // state is passed through exactly as the caller gives it.
        super(id, Command.DOCUMENT_IMAGE_CAPTURE, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * With Jackson's defaults, this byte array is written as a Base64 string and read back
         * from one.
         */
        @JsonProperty("image")
        private final byte[] image;
        @JsonProperty("corners")
        private final Corners corners;

        @JsonCreator
        public Data(@JsonProperty("image") byte[] image,
                    @JsonProperty("corners") Corners corners) {
            this.image = image;
            this.corners = corners;
        }

        public byte[] getImage() {
            return image;
        }

        public Corners getCorners() {
            return corners;
        }

        @Override
        public String toString() {
            // Only the corners are printed and the image bytes are left out, so logging the
            // payload shows Data{corners=Corners{...}}.
            return "Data{" + "corners=" + corners + '}';
        }
    }
}
