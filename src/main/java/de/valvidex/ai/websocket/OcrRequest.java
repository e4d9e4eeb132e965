/*
 * Models an OCR request: an image, its corners, candidate document classifications and a language
 * code. Jackson builds the outer request from id, data, token and state. getBestClassification
 * scans the payload's candidates and picks the one with the highest probability.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

import java.util.ArrayList;
import java.util.List;

public class OcrRequest extends WebSocketRequest<OcrRequest.Data> {
    @JsonCreator
    public OcrRequest(@JsonProperty("id") int id,
                      @JsonProperty("data") Data data,
                      @JsonProperty("token") String token,
                      @JsonProperty("state") SessionState state
                      ) {
        // The argument order differs from the JSON parameter order. Data is passed fifth to match
        // the base constructor.
        super(id, Command.OCR, Version.getCurrent(), token, data, state);
    }

    @JsonIgnore
    public ClassificationResult getBestClassification() {
        ClassificationResult best = null;
        final List<ClassificationResult> classifications = getData().getClassifications() != null
                ? getData().getClassifications() : new ArrayList<>();
        // On the first pass, best is set and then compared with itself. Because the test uses <=,
        // a tie moves best to the later entry. For probabilities 0.4, 0.9, 0.9, the result is the
        // third entry.
        for (ClassificationResult classification : classifications) {
            if (best == null) {
                best = classification;
            }
            if (best.getProbability() <= classification.getProbability()) {
                best = classification;
            }
        }
        return best;
    }

    public static class Data implements DataPayload {
        static final String FIELD_LANGUAGE = "language";
        @JsonProperty("image")
        private final byte[] image;
        @JsonProperty("corners")
        private final Corners corners;
        @JsonProperty("classifications")
        @SwiftType(type = "[ClassificationResult]")
        private List<ClassificationResult> classifications;
        @JsonProperty("language")
        private final String language;

        @JsonCreator
        public Data(@JsonProperty("image") byte[] image,
                    @JsonProperty("corners") Corners corners,
                    @JsonProperty("classifications") List<ClassificationResult> classifications,
                    @JsonProperty("language") String language) {
            this.image = image;
            this.corners = corners;
            this.classifications = classifications;
            this.language = language;
        }

        @Override
        public String toString() {
            // The image bytes are left out of the string, so logging this object does not dump the
            // raw image.
            return "OcrRequestData{" +
                    "corners=" + corners +
                    ", classifications=" + classifications +
                    ", language='" + language + '\'' +
                    '}';
        }

        public List<ClassificationResult> getClassifications() {
            return classifications;
        }

        public Corners getCorners() {
            return corners;
        }

        /**
         * It returns the held array itself, so changes to the returned array change this payload.
         */
        public byte[] getImage() {
            return image;
        }

        public String getLanguage() {
            return language;
        }
    }
}
