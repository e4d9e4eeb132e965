/*
 * Inbound segmentation request holding an image in bytes plus two flags, scale_back and
 * guess_orientation, bound from JSON into an immutable payload.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class SegmentationRequest extends WebSocketRequest<SegmentationRequest.Data> {

    @JsonCreator
    public SegmentationRequest(@JsonProperty("id") int id,
                               @JsonProperty("token") String token,
                               @JsonProperty("state") SessionState state,
                               @JsonProperty("data") Data data) {
        // SEGMENTATION and the current version are fixed here; the state is the one taken from the
        // message.
        super(id, Command.SEGMENTATION, Version.getCurrent(), token, data, state);
    }

    public static class Data implements DataPayload {
        /**
         * Key constants are shared by each field and its creator parameter, so the two names
         * cannot drift apart.
         */
        private static final String FIELD_GUESS_ORIENTATION = "guess_orientation";

        private static final String FIELD_SCALE_BACK = "scale_back";


        /**
         * Both flags are primitives, so a missing key reads as false under Jackson's default
         * settings.
         */
        @JsonProperty(FIELD_SCALE_BACK)
        private final boolean scaleBack;

        @JsonProperty(FIELD_GUESS_ORIENTATION)
        private final boolean guessOrientation;

        /**
         * Arrives in JSON as a Base64 string, which Jackson decodes into this array.
         */
        @JsonProperty("image")
        private final byte[] image;




        @JsonCreator
        @SuppressWarnings("squid:S1144")
        public Data(@JsonProperty(FIELD_SCALE_BACK) boolean scaleBack,
                     @JsonProperty(FIELD_GUESS_ORIENTATION) boolean guessOrientation,
                     @JsonProperty("image") byte[] image) {

            this.scaleBack = scaleBack;
            this.guessOrientation = guessOrientation;
            this.image = image;
        }

        /**
         * Lists the two flags only; the image is left out, so logging the request does not print
         * its bytes.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "scaleBack=" + scaleBack +
                    ", guessOrientation=" + guessOrientation +
                    '}';
        }

        /**
         * Returns the stored array itself, so changes made through the returned reference are seen
         * by this payload.
         */
        public byte[] getImage() {
            return image;
        }

        
        public boolean isGuessOrientation() {
            return guessOrientation;
        }

        public boolean isScaleBack() {
            return scaleBack;
        }
    }
}
