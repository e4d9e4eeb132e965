/*
 * Carries an ID scan string and up to three images from client to server. Unlike the other
 * requests here, the command is read from the JSON command field instead of being fixed, so one
 * class can carry whichever command the sender names. The version still always comes from
 * Version.getCurrent(). Jackson fills id, token, state and data.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class FaceTecDocumentRequest extends WebSocketRequest<FaceTecDocumentRequest.Data> {

    @JsonCreator
    public FaceTecDocumentRequest(@JsonProperty("id") int id,
                                  @JsonProperty("command") Command command,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("data") Data data,
                                  @JsonProperty("state") SessionState sessionState) {
        // A null command is passed on as is; nothing here checks it.
        super(id, command, Version.getCurrent(), token, data, sessionState);
    }

    /**
     * Payload data for a FaceTecDocumentRequest.Data request
     */
    public static class Data implements DataPayload {
        private static final String ID_SCAN = "id_scan";
        private static final String IMAGE_1 = "image1";
        private static final String IMAGE_2 = "image2";
        private static final String IMAGE_3 = "image3";
        /**
         * The scan is kept as text, while the images are byte arrays that Jackson reads and writes
         * as Base64 strings.
         */
        @JsonProperty(ID_SCAN)
        private final String idScan;
        @JsonProperty(IMAGE_1)
        private final byte[] image1;
        @JsonProperty(IMAGE_2)
        private final byte[] image2;
        @JsonProperty(IMAGE_3)
        private final byte[] image3;

        @JsonCreator
        public Data(@JsonProperty(ID_SCAN) String idScan,
                    @JsonProperty(IMAGE_1) byte[] image1,
                    @JsonProperty(IMAGE_2) byte[] image2,
                    @JsonProperty(IMAGE_3) byte[] image3) {
            this.idScan = idScan;
            this.image1 = image1;
            this.image2 = image2;
            this.image3 = image3;
        }

        /**
         * Prints only whether each field is non-null, so scan text and image bytes never reach the
         * output; with only image2 missing it yields Data{idScan present?true, image1
         * present?true, image2 present?false, image3 present?true}.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Data{");
            sb.append("idScan present?").append(idScan != null);
            sb.append(", " + IMAGE_1 + " present?").append(image1 != null);
            sb.append(", " + IMAGE_2 + " present?").append(image2 != null);
            sb.append(", " + IMAGE_3 + " present?").append(image3 != null);
            sb.append('}');
            return sb.toString();
        }

        public String getIdScan() {
            return idScan;
        }

        /**
         * The image getters return the stored arrays themselves, not copies.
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
    }
}
