/*
 * Submits the user's document data inputs: start reads the input results out of the state data and
 * sends them with the state and a request number, and complete hands the server's answer to the
 * base class.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataResponse;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.dto.UserInputStartData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.InsightsTracker;

import java.util.List;

public final class SubmitUserInputService extends AbstractSessionService<SaveDocumentDataResponse> {
    /**
     * Inputs of the most recent start, replaced on every call.
     */
    private List<UserInputResult> userInputs;

    public SubmitUserInputService(SessionEventListener network) {
        super(network);
    }

    @Override
    public final void start(StartStateData stateData) {
        InsightsTracker.recordEvent("Submit User Input started*");
        this.sessionState = stateData.state;
        // The state data must be a UserInputStartData; any other subtype makes this cast throw
        // ClassCastException before anything is sent.
        UserInputStartData userInputData = (UserInputStartData) stateData;
        this.userInputs = userInputData.data.inputResults;
        this.network.submitUserInputs(this.sessionState, this.userInputs, this.network.nextRequestNumber());
    }

    @Override
    public final ResponseEvent<SaveDocumentDataResponse> complete(WebSocketResponse response) {
        InsightsTracker.recordEvent("Submit User Input finished*");
        return super.complete(response);
    }
}
