package de.valvidex.core.processing;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.Frame;
import de.valvidex.core.util.Quadrilateral;

/**
 * Follows the document in the camera frames once its target position is known. Implementations
 * also listen to the DataCenter (PLANE_SERVICE and security frames) for the frames to track.
 */
public interface IDnowTrackerInterface {
    void addOnTrackingListener(IDnowOnTrackingListener listener);

    void releaseListener();

    void stopTracking();

    void setCurrentState(SessionState state);

    /**
     * Starts tracking the document that lies at target in frame; the target rectangle is
     * targetWidth x targetHeight. Returns whether the document could be taken as target.
     */
    boolean setTarget(Frame frame, Quadrilateral target, int targetWidth, int targetHeight);

    int getTargetWidth();

    int getTargetHeight();
}
