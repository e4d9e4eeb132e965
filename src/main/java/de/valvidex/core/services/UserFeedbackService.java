package de.valvidex.core.services;

import de.valvidex.ai.websocket.UserFeedbackResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.InsightsTracker;

/**
 * Session step for user feedback. Starting it only records the session state; nothing is sent.
 */
public final class UserFeedbackService extends AbstractSessionService<UserFeedbackResponse> {

    /**
     * Instantiates a new User feedback service.
     *
     * @param network the network
     */
    public UserFeedbackService(SessionEventListener network) {
        super(network);
    }

            /**
             * Start the user feedback step
             *
             * @param sessionState the start data of this step
             */
    @Override
    public final void start(StartStateData sessionState) {

        // The event is recorded before the state is stored, so it is logged even if the start data
        // has no usable state.
        InsightsTracker.recordEvent("User Feedback started*");
        // complete() returns an event with this state, so it is null if complete() runs before
        // start().
        this.sessionState = sessionState.state;
    }


    @Override
    public final ResponseEvent<UserFeedbackResponse> complete(WebSocketResponse response) {
        // The finish event is recorded before the base class builds the response event.
        InsightsTracker.recordEvent("User Feedback finished*");

        return super.complete(response);
    }

}
