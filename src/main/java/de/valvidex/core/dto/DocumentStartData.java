/*
 * Start data for a document step, pairing a SessionState with the document number and DocumentType
 * wrapped in a DocumentPayload.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;

public final class DocumentStartData extends StartStateData<DocumentStartData.DocumentPayload> {

    public DocumentStartData(SessionState state, String documentNumber, DocumentType documentType) {
        super(state, new DocumentPayload(documentNumber, documentType));
    }

    public static final class DocumentPayload implements StartPayload {
        /**
         * These payload fields are public and not final, so holders can change them after
         * construction.
         */
        public String documentNumber;
        public DocumentType documentType;

        DocumentPayload(String documentNumber, DocumentType documentType) {
            this.documentNumber = documentNumber;
            this.documentType = documentType;
        }

    }
}
