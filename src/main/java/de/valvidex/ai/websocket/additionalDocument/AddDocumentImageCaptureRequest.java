/*
 * Request whose nested Data holds the raw image bytes of one additional document capture. The
 * constructor sends these bytes with the current state under ADDITIONAL_DOCUMENT_IMAGE_CAPTURE.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Sends the photo of an additional document.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddDocumentImageCaptureRequest extends WebSocketRequest<AddDocumentImageCaptureRequest.Data> {
    @JsonCreator
    public AddDocumentImageCaptureRequest(@JsonProperty("id") int id,
                                          @JsonProperty("token") String token,
                                          @JsonProperty("state") SessionState state,
                                          @JsonProperty("data") Data data) {
        super(id, Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * By default Jackson maps a byte array to and from a Base64 string, so the image key
         * carries text in the JSON.
         */
        @JsonProperty("image")
        private final byte[] image;

        @JsonCreator
        public Data(@JsonProperty("image") byte[] image) {
            this.image = image;
        }

        /**
         * Returns the stored array itself, not a copy, so changes a caller makes to it show up in
         * this payload.
         */
        public byte[] getImage() {
            return image;
        }

        /**
         * Prints no image content, so logging this payload does not dump the bytes.
         */
        @Override
        public String toString() {
            return "Data{" + "" + '}';
        }
    }
}
