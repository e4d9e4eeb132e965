package de.valvidex.core.processing;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.util.Quadrilateral;

/**
 * Tracker without the native library (RenderFlags.useFakeTracker): it takes the document to stay
 * where the target was set, and reports the map from the target rectangle onto that position for
 * every frame, or a lost document when the position no longer fits the frame.
 */
public class IDnowFakeTracker extends IDnowTracker {
    private float[] corners;

    public IDnowFakeTracker(DataCenter dataCenter) {
        super(dataCenter);
    }

    @Override
    protected boolean placeTarget(Frame frame, Quadrilateral target, int targetWidth, int targetHeight) {
        corners = target.coordinates.clone();
        return !target.isOutOfBounds(frame.width, frame.height);
    }

    /**
     * Maps the target rectangle's corners (0,0), (w-1,0) and (0,h-1) onto the first, second and
     * fourth corner of the target.
     */
    @Override
    protected IDnowTrackingResult locate(Frame frame, Frame gray, SessionState state) {
        float[] c = corners;
        for (int i = 0; i < 8 && c != null; i += 2) {
            if (c[i] < 0 || c[i] > frame.width || c[i + 1] < 0 || c[i + 1] > frame.height) {
                c = null;
            }
        }
        if (c == null) {
            return new IDnowTrackingResult(null, null, IDnowTrackingResult.Algorithm.LK.name());
        }
        float w = Math.max(1, getTargetWidth() - 1);
        float h = Math.max(1, getTargetHeight() - 1);
        float a = (c[2] - c[0]) / w, b = (c[6] - c[0]) / h, tx = c[0];
        float d = (c[3] - c[1]) / w, e = (c[7] - c[1]) / h, ty = c[1];
        float det = a * e - b * d;
        float[] forward = {a, b, tx, d, e, ty, 0, 0, 1};
        float[] inverse = {e / det, -b / det, (b * ty - e * tx) / det,
                -d / det, a / det, (d * tx - a * ty) / det, 0, 0, 1};
        return new IDnowTrackingResult(forward, inverse, IDnowTrackingResult.Algorithm.LK.name());
    }

    @Override
    protected void stopTarget() {
        corners = null;
    }
}
