package de.valvidex.core.services;

import de.valvidex.ai.websocket.DocumentImageCaptureResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.IndexedFlagStartData;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.InsightsTracker;

/**
 * Session step for the document preview. Sends the flag and index of the start data to the network.
 */
public final class DocumentPreviewService extends AbstractSessionService<DocumentImageCaptureResponse> {
    private boolean frontSide;

    /**
     * Filled from the index of the start data and sent together with the flag.
     */
    private int rotation;

    /**
     * Instantiates a new Document preview service.
     *
     * @param network the network
     */
    public DocumentPreviewService(SessionEventListener network) {
        super(network);

        frontSide = false;
    }

            /**
             * Start the document preview
             *
             * @param sessionState the start data of this step
             */
    @Override
    public final void start(StartStateData sessionState) {

        InsightsTracker.recordEvent("Document Preview started*");
        // The state is stored before the cast below, so a failing cast still leaves this step's
        // state for complete().
        this.sessionState = sessionState.state;

        // The start data must be an IndexedFlagStartData. Any other StartStateData throws
        // ClassCastException here.
        this.frontSide = ((IndexedFlagStartData) sessionState).data.flag;
        this.rotation = ((IndexedFlagStartData) sessionState).data.index;

        // The request number is taken at send time, not when the step was created.
        network.sendDocumentImageConfirmation(
                network.nextRequestNumber(),
                this.sessionState,
                this.frontSide,
                this.rotation);
    }


    @Override
    public final ResponseEvent<DocumentImageCaptureResponse> complete(WebSocketResponse response) {
        InsightsTracker.recordEvent("Document Preview finished*");

        return super.complete(response);
    }
}
