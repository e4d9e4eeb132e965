/*
 * Tracks a document through the camera frames, handing the work to native calls or to overriding
 * subclasses such as IDnowFakeTracker through the three protected hooks. setTarget places the
 * target and turns on the volatile tracking flag. While that flag is set, every DataCenter
 * notification or security frame runs track, which calls locate with the current state and gives
 * the same result to every listener. stopTracking clears the flag before it releases the target.
 * Frames can arrive on a thread other than the one that sets the target or state, so the shared
 * flags are volatile and the listener list is copy-on-write.
 */
package de.valvidex.core.processing;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DataCenterListener;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.SecurityFrameListener;
import de.valvidex.core.util.Quadrilateral;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Document tracker on the native idnow_tracking library (loaded by IDnowSDK). Tracks the grayscale
 * frame of the DataCenter and hands the colour frame with the result to the listeners.
 */
public class IDnowTracker implements IDnowTrackerInterface, SecurityFrameListener, DataCenterListener {
    private final DataCenter dataCenter;
    /**
     * Copy-on-write because track iterates the list for each frame, while add and clear may run at
     * the same moment from another thread.
     */
    private final List<IDnowOnTrackingListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean tracking;
    private volatile SessionState state = SessionState.NONE;
    private int targetWidth;
    private int targetHeight;

    public IDnowTracker(DataCenter dataCenter) {
        this.dataCenter = dataCenter;
    }

    @Override
    public void addOnTrackingListener(IDnowOnTrackingListener listener) {
        listeners.add(listener);
    }

    @Override
    public void releaseListener() {
        listeners.clear();
    }

    @Override
    public void stopTracking() {
        // The guard makes a second stopTracking call do nothing, so stopTarget runs once for each
        // successful setTarget.
        if (tracking) {
            tracking = false;
            stopTarget();
        }
    }

    @Override
    public void setCurrentState(SessionState state) {
        this.state = state;
    }

    @Override
    public boolean setTarget(Frame frame, Quadrilateral target, int targetWidth, int targetHeight) {
        // The sizes are stored even when placing fails, so getTargetWidth and getTargetHeight
        // report the last request rather than the last success.
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        // The short-circuit keeps placeTarget from ever seeing a null frame or target or a size
        // below 1. For example, targetWidth 0 gives false without any native call.
        tracking = frame != null && target != null && targetWidth > 0 && targetHeight > 0
                && placeTarget(frame, target, targetWidth, targetHeight);
        return tracking;
    }

    @Override
    public int getTargetWidth() {
        return targetWidth;
    }

    @Override
    public int getTargetHeight() {
        return targetHeight;
    }

    /**
     * A new camera frame is in the DataCenter.
     */
    @Override
    public void dataCenterNotify() {
        if (tracking) {
            track(dataCenter.getPrimaryFrame(true), dataCenter.getSecondaryFrame(false));
        }
    }

    @Override
    public void onSecurityFrameAvailable(Frame primary, Frame alternative) {
        if (tracking) {
            track(primary, alternative);
        }
    }

    /**
     * A null colour frame is skipped. A missing grayscale frame falls back to the colour frame, so
     * locate then reads the colour frame's data.
     */
    private void track(Frame frame, Frame gray) {
        if (frame == null) {
            return;
        }
        IDnowTrackingResult result = locate(frame, gray != null ? gray : frame, state);
        for (IDnowOnTrackingListener listener : listeners) {
            listener.onTracking(frame, result);
        }
    }

    protected boolean placeTarget(Frame frame, Quadrilateral target, int targetWidth, int targetHeight) {
        return nativeSetTarget(frame.data, frame.width, frame.height, target.coordinates, targetWidth, targetHeight);
    }

    protected IDnowTrackingResult locate(Frame frame, Frame gray, SessionState state) {
        // The state is passed as its enum ordinal, so reordering the SessionState constants
        // changes the number the native side receives.
        return nativeTrack(gray.data, gray.width, gray.height, state.ordinal());
    }

    protected void stopTarget() {
        nativeStop();
    }

    private native boolean nativeSetTarget(byte[] nv21, int width, int height, float[] corners, int targetWidth, int targetHeight);

    private native IDnowTrackingResult nativeTrack(byte[] gray, int width, int height, int state);

    private native void nativeStop();
}
