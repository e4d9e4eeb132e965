package de.valvidex.core.services;

import de.valvidex.ai.websocket.additionalDocument.DocumentInstructionResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.InsightsTracker;

/**
 * Step for the document instruction state. Starting it only logs and sends SHOW_DOCUMENT_INSTRUCTION with
 * the next request number; completion logs and defers to the base class.
 */
public final class DocumentInstructionService extends AbstractSessionService<DocumentInstructionResponse> {
    public DocumentInstructionService(SessionEventListener network) {
        super(network);
    }

    @Override
    public final void start(StartStateData stateData) {
        InsightsTracker.recordEvent("Document Instruction started*");
        this.sessionState = stateData.state;
        this.network.sendShowDocumentInstruction(this.network.nextRequestNumber(), this.sessionState);
    }

    @Override
    public final ResponseEvent<DocumentInstructionResponse> complete(WebSocketResponse response) {
        InsightsTracker.recordEvent("Document Instruction finished*");
        return super.complete(response);
    }
}
