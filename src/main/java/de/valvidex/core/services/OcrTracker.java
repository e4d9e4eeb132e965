/*
 * Streams camera frames of an identity document to the network for OCR and turns the reply into a
 * ResponseEvent. The constructor registers a tracking listener that, while running, sends at most
 * one compressed frame per minIntervalMs, cropped to the detected card when the tracker found one.
 * start either arms this listener with a timeout task or, when the intro is skipped, sends one
 * stored frame at once. complete and reset stop the listener and cancel the timeout, so start must
 * run again before further frames go out.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DocumentInfo;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.FrameSet;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.data.OcrResults;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.processing.IDnowOnTrackingListener;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.processing.IDnowTrackingResult;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.PointList;
import de.valvidex.core.util.Quadrilateral;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * OcrTracker sends frames to the network for OCR validation
 */
final class OcrTracker implements ServiceStep {

    /**
     * Minimum interval between sending frames (in milliseconds).
     */
    static int minIntervalMs = 1000;

    /**
     * Timeout in milliseconds for the OCR result.
     */
    static int timeoutMs = 5000;

    /**
     * Log tag
     */
    static String LOG_TAG = "IDNOW_OCR_SERVICE";

    /**
     * Tracker lock.
     */
    final Object lock = new Object();

    /**
     * Holds the front and back frame sets whose earlier results travel with each sent frame, and
     * from which handled frames are removed by timestamp.
     */
    private DataCenter trackerData;

    /**
     * Link to the network.
     */
    SessionEventListener networkClient;

    /**
     * Reference to the Tracker.
     */
    private IDnowTrackerInterface tracker;

    /**
     * Listener for detection data updates.
     */
    private IDnowOnTrackingListener trackingListener;

    /**
     * Current state.
     */
    SessionState sessionState;

    /**
     * OCR results.
     */
    private OcrResults ocrResult;

    /**
     * Is the timer used to generate the timeout.
     */
    private Timer timer;

    /**
     * Task for the timer.
     */
    TimerTask retryTask;

    /**
     * Time stamp of the last send time.
     */
    long lastSendTime;

    /**
     * Is true if the tracker is running.
     */
    boolean running;

    /**
     * Decodes YUV frame bytes, then crops and compresses them to the configured quality before
     * sending.
     */
    private ImageProcessor imageProcessor;

    OcrTracker(DataCenter trackerData, SessionEventListener netClient, ImageProcessor decoder, IDnowTrackerInterface tracker) {
        this.running = false;
        this.timer = new Timer();
        this.trackerData = trackerData;
        this.networkClient = netClient;
        this.tracker = tracker;
        this.imageProcessor = decoder;

        IDnowOnTrackingListener listener = (Frame frame, IDnowTrackingResult detection) -> {
            // Throttle: with minIntervalMs of 1000 and a last send at 10000 ms, a frame at 10600
            // ms is skipped and one at 11000 ms goes out; a lastSendTime of 0 lets the next frame
            // through at once.
            if ((System.currentTimeMillis() - this.lastSendTime >= OcrTracker.minIntervalMs) && running) {
                if (networkClient.isConnected()) {
                    Corners corners = null;
                    Quadrilateral q = null;
                    if (detection != null && detection.successful()) {
                        // The tracker's target rectangle is mapped through the detection
                        // homography to get the card's four corners in frame coordinates.
                        final PointList source = PointList.createRectangle(tracker.getTargetWidth(), tracker.getTargetHeight());
                        final PointList detectionPoints = detection.getHomography().transformPoints(source).dehomogenizeAll();
                        q = new Quadrilateral(detectionPoints);
                    }

                    if (frame != null) {
                        final int width = frame.width;
                        final int height = frame.height;
                        byte[] image = null;
                        final DocumentInfo yuv = imageProcessor.decodeYuv(frame.data, width, height);

                        Quadrilateral norm = null;
                        // No detection means the whole frame is compressed and sent without
                        // corners.
                        if (q == null) {
                            image = imageProcessor.compress(yuv, CustomerConfig.getInstance().getQualityThreshold());
                        } else if (!q.isOutOfBounds(width, height)) {
                            final DocumentInfo cropped = imageProcessor.crop(yuv, q.getMinX(), q.getMinY(), q.getWidth(), q.getHeight());
                            image = imageProcessor.compress(cropped, CustomerConfig.getInstance().getQualityThreshold());
                            norm = q.normalize();
                            norm.unpack();
                        } else {
                            // card is outside the frame, send again on the next frame
                            this.lastSendTime = 0L;
                        }

                        // An out-of-bounds card leaves image null, so nothing is sent, and
                        // lastSendTime was reset to 0 so the very next frame retries.
                        if (image != null) {
                            FrameSet frames = null;
                            // Only FRONT_OCR and BACK_OCR pick a frame set; in any other state the
                            // frame is dropped without a send.
                            if (this.sessionState != null && this.sessionState == SessionState.FRONT_OCR) {
                                frames = this.trackerData.primaryFrames;
                            } else if (this.sessionState != null && this.sessionState == SessionState.BACK_OCR) {
                                frames = this.trackerData.secondaryFrames;
                            }
                            if (frames != null) {
                            this.networkClient.sendClassifiedFrame(this.sessionState, image, norm != null ? norm.toCorners() : corners, frames.result.results, networkClient.nextRequestNumber());
                            this.lastSendTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
            }

            // This runs for every frame, throttled or not: while running, each frame with no
            // detection or a successful one is removed from trackerData and cancels the pending
            // timeout, so the timeout only fires if no such frame arrives within timeoutMs of
            // start.
            if (this.running && (detection == null || detection.successful())) {
                if (frame != null) {
                    trackerData.removeFrame(frame.timestamp);
                }
                cancelRetryTask();
            }
        };
        this.trackingListener = listener;
        this.tracker.addOnTrackingListener(listener);
    }

    /**
     * Cancels the pending timeout and clears the reference so a new task can be scheduled.
     */
    private void cancelRetryTask() {
        if (this.retryTask != null) {
            this.retryTask.cancel();
            this.retryTask = null;
        }
    }

    @Override
    public void start(StartStateData data) {
        synchronized (this.lock) {

            this.sessionState = data.state;
            InsightsTracker.recordEvent(InsightsTracker.getOcrStartedEvent(this.sessionState));
            final CustomerConfig settings = CustomerConfig.getInstance();
            if (!settings.isSkipIntro()) {
                this.running = true;
                // Resetting lastSendTime to 0 lets the first tracked frame after start be sent
                // without waiting the interval.
                this.lastSendTime = 0L;
                cancelRetryTask();
                // A cancelled TimerTask cannot be scheduled again, so each start makes a fresh
                // OcrTrackerTimerTask; it fires once after timeoutMs (5000 ms) and reports a
                // failed tracking confirmation.
                this.retryTask = new OcrTrackerTimerTask(this);
                this.timer.schedule(this.retryTask, OcrTracker.timeoutMs);
            } else {
                // With the intro skipped, the tracker is not armed: the frame already stored for
                // this state is sent once, with no prior results, and the store must hold a frame
                // for the state because it is dereferenced directly.
                final Frame frame = IDnowSessionStore.getInstance().getFrame(sessionState);
                final int width = frame.width;
                final int height = frame.height;
                byte[] image = null;
                final DocumentInfo yuv = imageProcessor.decodeYuv(frame.data, width, height);

                Quadrilateral norm = null;
                Corners corners = null;

                final IDnowSessionStore store = IDnowSessionStore.getInstance();

                Quadrilateral rect = null;
                // FRONT_OCR and FRONT_DOCUMENT_IMAGE_CAPTURE use the stored front detection, every
                // other non-null state the back detection, and a null state no crop.
                if (this.sessionState == null) {
                    rect = null;
                } else if (this.sessionState == SessionState.FRONT_OCR
                        || this.sessionState == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE) {
                    rect = store.frontDetection;
                } else {
                    rect = store.backDetection;
                }

                // A rectangle crops the image and supplies normalized corners; without one the
                // full frame goes out with null corners.
                if (rect != null) {
                    final DocumentInfo cropped = imageProcessor.crop(yuv, rect.getMinX(), rect.getMinY(),
                            rect.getWidth(), rect.getHeight());
                    image = imageProcessor.compress(cropped, settings.getQualityThreshold());
                    norm = rect.normalize();
                    norm.unpack();
                    corners = norm.toCorners();
                } else {
                    image = imageProcessor.compress(yuv, settings.getQualityThreshold());
                }

                this.networkClient.sendClassifiedFrame(this.sessionState, image, corners, null, networkClient.nextRequestNumber());
            }
        }
    }

    @Override
    public ResponseEvent complete(WebSocketResponse response) {

        InsightsTracker.recordEvent(InsightsTracker.getOcrFinishedEvent(this.sessionState));

        // reset runs first, so the listener stops sending frames and the timeout cannot fire after
        // the answer has arrived.
        reset();
        // The response data must be an OcrResponse.Data, otherwise the cast throws
        // ClassCastException.
        OcrResponse.Data data = (OcrResponse.Data) response.getData();
        final List<OcrResult> results = data.getOcrResults();
        final boolean success = data.isOcrSuccess();
        // ocrResult starts as an empty list and is replaced by the returned list only when OCR
        // succeeded with at least one result; a failure, a null list or an empty list keeps the
        // empty one.
        this.ocrResult = new OcrResults();
        this.ocrResult.results = new ArrayList();

        String.format("Ocr Success ? %B", success);
        if (success && results != null && !results.isEmpty()) {
            this.ocrResult = new OcrResults();
            this.ocrResult.results = results;
            for (int i = 0; i < ocrResult.results.size(); i++) {
                OcrResult result = this.ocrResult.results.get(i);
                result.getFieldType();
                result.getPlainText();
            }
        }

        final ResponseEvent result = new ResponseEvent(this.sessionState, response);
        return result;
    }

    /**
     * Reset OCR processing.
     */
    public void reset() {
        // Clearing running stops the listener from sending frames and from removing them from
        // trackerData.
        this.running = false;
        if (this.retryTask != null) {
            this.retryTask.cancel();
            this.retryTask = null;
        }
        this.lastSendTime = 0L;
    }
}
