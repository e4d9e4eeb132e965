/*
 * Sends the user's yes/no answer on the OCR results and records start and finish events around it.
 * start requires a ToggleStartData whose payload is a TogglePayload, otherwise the casts throw
 * ClassCastException. The payload's enabled flag is kept in confirmed and sent with the state and
 * next request number.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.OcrConfirmationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.dto.ToggleStartData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.InsightsTracker;

public final class OcrConfirmationHandler extends AbstractSessionService<OcrConfirmationResponse> {

    private boolean confirmed;

    public OcrConfirmationHandler(SessionEventListener network) {
        super(network);
    }

    @Override
    public final void start(StartStateData data) {
        InsightsTracker.recordEvent("OCR Confirm started*");

        ToggleStartData startData = (ToggleStartData) data;
        this.sessionState = startData.state;
        this.confirmed = ((ToggleStartData.TogglePayload) startData.data).enabled;
        network.sendOcrConfirmation(sessionState, confirmed, network.nextRequestNumber());
    }

    @Override
    public final ResponseEvent<OcrConfirmationResponse> complete(WebSocketResponse response) {
        // The state is forced to OCR_CONFIRMATION before delegating, whatever state start
        // received.
        sessionState = SessionState.OCR_CONFIRMATION;
        InsightsTracker.recordEvent("OCR Confirm finished*");
        return super.complete(response);
    }
}
