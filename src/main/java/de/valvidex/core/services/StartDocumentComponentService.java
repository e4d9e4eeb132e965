/*
 * Sends START_DOCUMENT_COMPONENT with the next request number when its state begins. When the
 * answer arrives, the base class turns it into an event, and complete then copies the document
 * type and the user input fields into the shared session store for later steps.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.InsightsTracker;

public final class StartDocumentComponentService extends AbstractSessionService<StartDocumentComponentResponse> {

    public StartDocumentComponentService(SessionEventListener network) {
        super(network);
    }

    @Override
    public final void start(StartStateData stateData) {
        InsightsTracker.recordEvent("Start Document Component started*");
        this.sessionState = stateData.state;
        this.network.sendStartDocumentComponent(this.network.nextRequestNumber(), this.sessionState);
    }

    @Override
    public final ResponseEvent<StartDocumentComponentResponse> complete(WebSocketResponse response) {
        InsightsTracker.recordEvent("Start Document Component finished*");
        // The store is written only from the event the base class builds, so each completion
        // replaces the previous document type and fields.
        ResponseEvent<StartDocumentComponentResponse> event = super.complete(response);
        // Stores the document type and the input fields in the shared session store for later
        // steps. A response without data throws here.
        IDnowSessionStore.getInstance().documentType = event.response.getData().getDocumentType();
        IDnowSessionStore.getInstance().userInputFields = event.response.getData().getUserInputFields();
        return event;
    }
}
