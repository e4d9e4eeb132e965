/*
 * Carries a liveness capture from client to server: a face map string, six images and a
 * low-quality audit trail image. Jackson builds it from id, token, data and state, and the command
 * is fixed to FACETEC_LIVENESS with the version from Version.getCurrent(). The constructor accepts
 * null for any field, and toString reports only which fields are present.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class FaceTecLivenessRequest extends WebSocketRequest<FaceTecLivenessRequest.Data> {

    @JsonCreator
    public FaceTecLivenessRequest(@JsonProperty("id") int id,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("data") Data data,
                                  @JsonProperty("state") SessionState sessionState) {
        // Parameter order here is token, data, state, which differs from the token, state, data
        // order of ClassificationRequest; callers using the constructor directly must match it.
        super(id, Command.FACETEC_LIVENESS, Version.getCurrent(), token, data, sessionState);
    }

    /**
     * Payload data for a FaceTecLivenessRequest
     */
    public static class Data implements DataPayload {
        /**
         * These constants are the JSON keys; the low-quality image key is camelCase while face_map
         * uses an underscore, and changing any of them changes the wire format Jackson expects and
         * emits.
         */
        private static final String FACE_MAP = "face_map";
        private static final String IMAGE_1 = "image1";
        private static final String IMAGE_2 = "image2";
        private static final String IMAGE_3 = "image3";
        private static final String IMAGE_4 = "image4";
        private static final String IMAGE_5 = "image5";
        private static final String IMAGE_6 = "image6";
        private static final String LOW_QUALITY_IMAGE = "lowQualityAuditTrailImage";
        /**
         * Jackson transfers each byte[] field as a Base64 string.
         */
        @JsonProperty(FACE_MAP)
        private final String faceMap;
        @JsonProperty(IMAGE_1)
        private final byte[] image1;
        @JsonProperty(IMAGE_2)
        private final byte[] image2;
        @JsonProperty(IMAGE_3)
        private final byte[] image3;
        @JsonProperty(IMAGE_4)
        private final byte[] image4;
        @JsonProperty(IMAGE_5)
        private final byte[] image5;
        @JsonProperty(IMAGE_6)
        private final byte[] image6;
        @JsonProperty(LOW_QUALITY_IMAGE)
        private final byte[] lowQualityAuditTrailImage;

        /**
         * Stores every argument as given; no array is copied or checked, so a payload may hold any
         * mix of null and non-null images.
         */
        @JsonCreator
        public Data(@JsonProperty(FACE_MAP) String faceMap,
                    @JsonProperty(IMAGE_1) byte[] image1,
                    @JsonProperty(IMAGE_2) byte[] image2,
                    @JsonProperty(IMAGE_3) byte[] image3,
                    @JsonProperty(IMAGE_4) byte[] image4,
                    @JsonProperty(IMAGE_5) byte[] image5,
                    @JsonProperty(IMAGE_6) byte[] image6,
                    @JsonProperty(LOW_QUALITY_IMAGE) byte[] lowQualityAuditTrailImage) {
            this.faceMap = faceMap;
            this.image1 = image1;
            this.image2 = image2;
            this.image3 = image3;
            this.image4 = image4;
            this.image5 = image5;
            this.image6 = image6;
            this.lowQualityAuditTrailImage = lowQualityAuditTrailImage;
        }

        @Override
        public String toString() {
            // Reports presence only: with faceMap and image1 set and all else null the text is
            // Data{faceMap present?true, image1 present?true, image2 present?false, and so on
            // through lowQualityAuditTrailImage present?false}; no image bytes or face map text
            // are printed.
            final StringBuilder sb = new StringBuilder("Data{");
            sb.append("faceMap present?").append(faceMap != null);
            sb.append(", " + IMAGE_1 + " present?").append(image1 != null);
            sb.append(", " + IMAGE_2 + " present?").append(image2 != null);
            sb.append(", " + IMAGE_3 + " present?").append(image3 != null);
            sb.append(", " + IMAGE_4 + " present?").append(image4 != null);
            sb.append(", " + IMAGE_5 + " present?").append(image5 != null);
            sb.append(", " + IMAGE_6 + " present?").append(image6 != null);
            sb.append(", " + LOW_QUALITY_IMAGE + " present?").append(lowQualityAuditTrailImage != null);
            sb.append('}');
            return sb.toString();
        }

        public String getFaceMap() {
            return faceMap;
        }

        /**
         * Each image getter returns the stored array itself, so changes by the caller alter this
         * payload.
         */
        public byte[] getImage1() {
            return image1;
        }

        public byte[] getImage2() {
            return image2;
        }

        public byte[] getImage3() {
            return image3;
        }

        public byte[] getImage4() {
            return image4;
        }

        public byte[] getImage5() {
            return image5;
        }

        public byte[] getImage6() {
            return image6;
        }

        public byte[] getLowQualityAuditTrailImage() {
            return lowQualityAuditTrailImage;
        }
    }
}
