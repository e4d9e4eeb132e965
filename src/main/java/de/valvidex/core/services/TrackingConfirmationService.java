/*
 * Tells the server whether a tracking confirmation succeeded. start reads the current and target
 * states and decides the result either straight from the skip-intro setting or by handing the
 * tracker the stored fallback frame and detected quadrilateral for the front or back side. It then
 * sends the result with a request number, and complete reports the state start stored.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.Frame;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.dto.StateChangeStartData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.Quadrilateral;

public class TrackingConfirmationService implements ServiceStep {

    private SessionEventListener connection;
    private IDnowSessionStore dataStore;
    private IDnowTrackerInterface tracker;
    private SessionState currentState;

    private static final String logTag = "an";

    TrackingConfirmationService(SessionEventListener connection, IDnowTrackerInterface tracker) {
        this.connection = connection;
        this.tracker = tracker;
        this.dataStore = IDnowSessionStore.getInstance();
    }

    /**
     * Returns false when the frame or quadrilateral is missing; otherwise it passes the tracker
     * two side lengths computed from corner coordinates stored as x,y pairs. Example: corners
     * (0,0), (300,0), (300,200) give lengths 300 and 200.
     */
    private boolean checkTargetPosition(Frame frame, Quadrilateral target) {

        if(frame == null || target == null)
            return false;
        else if(!CustomerConfig.getInstance().isSkipIntro() || target != null)
            return this.tracker.setTarget(frame, target, (int)Math.sqrt(Math.pow(target.coordinates[2] - target.coordinates[0], 2) + Math.pow(target.coordinates[3] - target.coordinates[1], 2)), (int)Math.sqrt(Math.pow(target.coordinates[4] - target.coordinates[2], 2) +  Math.pow(target.coordinates[5] - target.coordinates[3], 2)));
        else
            return true;
    }

    @Override
    public void start(StartStateData stateData) {
        // stateData must be a StateChangeStartData; the cast throws otherwise.
        StateChangeStartData changeStateData = (StateChangeStartData) stateData;
        this.currentState = changeStateData.state;
        InsightsTracker.recordEvent(InsightsTracker.getTrackingConfirmStartedEvent(this.currentState));
        StateChangeStartData.StateChangePayload payload = changeStateData.data;
        SessionState targetState = payload.targetState;

        Boolean result;

        // With skip-intro on and a capture or classification target, true is sent without asking
        // the tracker.
        if (CustomerConfig.getInstance().isSkipIntro()
                && (
                    targetState == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE
                    || targetState == SessionState.BACK_DOCUMENT_IMAGE_CAPTURE
                    || targetState == SessionState.FRONT_CLASSIFICATION
                    || targetState == SessionState.BACK_CLASSIFICATION
                )
        ){
            result = true;
        }
        else if (this.currentState != null && this.currentState == SessionState.FRONT_TRACKING_CONFIRMATION){
            result = this.checkTargetPosition(this.dataStore.frontSecondaryFallbackFrame, this.dataStore.frontDetection);
        }
        else {
            result = this.checkTargetPosition(this.dataStore.backSecondaryFallbackFrame, this.dataStore.backDetection);
        }

        result.toString().toUpperCase();
        this.connection.sendTrackingConfirmation(this.currentState, result, this.connection.nextRequestNumber());
    }

    @Override
    public ResponseEvent complete(WebSocketResponse response) {
        // Reports the state stored by start, so start must run first; otherwise the reported
        // state is null.
        InsightsTracker.recordEvent(InsightsTracker.getTrackingConfirmFinishedEvent(this.currentState));
        return new ResponseEvent<>(this.currentState, response);
    }
}
