/*
 * Runs the additional document step. start sends one image for the given state over the session
 * listener. It prefers the session store's document data, compressed with the customer threshold,
 * and otherwise falls back to the image stored for that state. complete clears that document data
 * before delegating to the base class, so a later start uses the stored image unless new data is
 * set.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.InsightsTracker;

public final class AdditionalDocumentService extends AbstractSessionService<AddDocumentImageCaptureResponse> {
    public AdditionalDocumentService(SessionEventListener network) {
        super(network);
    }

    @Override
    public final void start(StartStateData startState) {
        this.sessionState = startState.state;
        InsightsTracker.recordEvent("Additional Document started*");

        IDnowSessionStore session = IDnowSessionStore.getInstance();
        // The customer quality threshold is passed to compress with the document data.
        int threshold = CustomerConfig.getInstance().getQualityThreshold();
        byte[] scaled = session.documentData == null
                ? null
                : IDnowOrchestrator.getInstance().localStorage.compress(session.documentData, threshold);

        // without document data the stored image of this state is sent instead
        if (scaled == null) {
            scaled = IDnowSessionStore.getInstance().getImage(this.sessionState);
        }

        // The request number is drawn at send time, so each start uses a fresh one.
        this.network.sendAdditionalDocumentImageCapture(this.network.nextRequestNumber(), this.sessionState, scaled);
    }

    @Override
    public final ResponseEvent<AddDocumentImageCaptureResponse> complete(WebSocketResponse response) {
        InsightsTracker.recordEvent("Additional Document finished*");
        IDnowSessionStore.getInstance().documentData = null;
        return super.complete(response);
    }
}
