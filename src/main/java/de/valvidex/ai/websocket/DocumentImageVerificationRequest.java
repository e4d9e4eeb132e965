/*
 * Sends a document image with its corner points from client to server for verification. Jackson
 * fills id, data, token and state; the command is fixed to DOCUMENT_IMAGE_VERIFICATION and the
 * version to Version.getCurrent(). The constructor takes data before token, unlike the other
 * requests here, so direct callers must follow this order.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

public class DocumentImageVerificationRequest extends WebSocketRequest<DocumentImageVerificationRequest.Data> {

    @JsonCreator
    public DocumentImageVerificationRequest(@JsonProperty("id") int id,
                                            @JsonProperty("data") Data data,
                                            @JsonProperty("token") String token,
                                            @JsonProperty("state") SessionState sessionState) {
        super(id, Command.DOCUMENT_IMAGE_VERIFICATION, Version.getCurrent(), token, data, sessionState);
    }

    /**
     * Payload data for a DocumentImageVerificationRequest
     */
    public static class Data implements DataPayload {
        @JsonProperty("corners")
        private final Corners corners;
        private static final String FIELD_DOCUMENT_IMAGE = "document_image";
        /**
         * The byte array travels as a Base64 string in JSON under the document_image key.
         */
        @JsonProperty(FIELD_DOCUMENT_IMAGE)
        private final byte[] documentImage;

        /**
         * Either argument may be null; nothing is checked here.
         */
        @JsonCreator
        public Data(@JsonProperty("corners") Corners corners,
                    @JsonProperty(FIELD_DOCUMENT_IMAGE) byte[] documentImage
        ) {
            this.corners = corners;
            this.documentImage = documentImage;
        }

        /**
         * Prints only the corners; the image bytes are left out of the text.
         */
        @Override
        public String toString() {
            return "DocumentImageVerificationRequestData{" +
                    "corners=" + corners +
                    '}';
        }

        public Corners getCorners() {
            return corners;
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        public byte[] getDocumentImage() {
            return documentImage;
        }
    }
}
