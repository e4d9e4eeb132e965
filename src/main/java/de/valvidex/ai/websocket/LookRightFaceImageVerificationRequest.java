/*
 * Carries the look-right face image to the server under LOOKRIGHT_IMAGE_VERIFICATION, with the
 * nested Data holding only the image bytes. RequestFactory.createRightFaceImageVerificationRequest
 * builds it from id, token, state and image.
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
 * Sends the face image taken while looking right.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LookRightFaceImageVerificationRequest extends WebSocketRequest<LookRightFaceImageVerificationRequest.Data> {
    @JsonCreator
    public LookRightFaceImageVerificationRequest(@JsonProperty("id") int id,
                                                 @JsonProperty("token") String token,
                                                 @JsonProperty("state") SessionState state,
                                                 @JsonProperty("data") Data data) {
        // The command and version are fixed here; id, token, state and the payload pass through
        // unchanged.
        super(id, Command.LOOKRIGHT_IMAGE_VERIFICATION, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * Stored as given. With Jackson's defaults, the bytes travel as a Base64 string in JSON.
         */
        @JsonProperty("image")
        private final byte[] image;

        @JsonCreator
        public Data(@JsonProperty("image") byte[] image) {
            this.image = image;
        }

        public byte[] getImage() {
            return image;
        }

        @Override
        public String toString() {
            // The image bytes never appear in the output: this always prints Data{}.
            return "Data{" + "" + '}';
        }
    }
}
