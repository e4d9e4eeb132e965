package de.valvidex.core.processing;

import de.valvidex.core.data.Frame;

/**
 * Gets every camera frame the tracker looked at, with where it found the target document: a
 * result without homography means the document was lost.
 */
public interface IDnowOnTrackingListener {
    void onTracking(Frame frame, IDnowTrackingResult result);
}
