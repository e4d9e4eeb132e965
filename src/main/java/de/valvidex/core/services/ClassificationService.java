/*
 * Sends one document frame for classification and stores the answer together with the frames that
 * match the current segment in the DataCenter. start() takes the session state from the start data
 * and picks the front or back frame of IDnowSessionStore by that state. In skip-intro mode it
 * sends the stored image with the stored detection corners; otherwise it crops the camera frame to
 * the segment's quadrilateral, scales it and sends it. complete() depends on start(): it reads the
 * state and the snapshot that start() filled. It writes primaryFrames for front states and
 * secondaryFrames for back states.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.ClassificationSnapshot;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DocumentInfo;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.FrameMetadata;
import de.valvidex.core.data.FrameSet;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.core.util.InsightsTracker;
import de.valvidex.core.util.Quadrilateral;

/**
 * Sends the cropped and resized document frame for classification and stores the
 * classification result together with the matching frames in the {@link DataCenter image store}.
 */
final class ClassificationService implements ServiceStep {
    private static String tag = "IDNOW_CLASSIFICATION";
    /**
     * The longer side of the cropped document is resized to this many pixels; the branch in
     * start() keeps the aspect ratio.
     */
    private final int targetSize = 900;
    private DataCenter imageStore;
    private SessionEventListener network;
    private ImageProcessor imageProcessor;
    private FrameMetadata imageData;
    private IDnowSessionStore sessionData;
    /**
     * Source of the current segment. start() reads its metadata and quadrilateral, and the
     * metadata's timestamp later drives the frame lookup in complete().
     */
    private SegmentationService resultHandler;
    /**
     * Starts as an empty snapshot, so complete() has something to fill even when start() sent no
     * frame.
     */
    private ClassificationSnapshot result = new ClassificationSnapshot();
    /**
     * Set at the start of start() and reused by complete(), both for the returned event and to
     * choose between primary and secondary frames.
     */
    private SessionState sessionState;

    ClassificationService(DataCenter imageStore, SessionEventListener network, ImageProcessor imageProcessor, SegmentationService resultHandler) {
        this.imageStore = imageStore;
        this.network = network;
        this.imageProcessor = imageProcessor;
        this.resultHandler = resultHandler;
        this.sessionData = IDnowSessionStore.getInstance();
    }

    @Override
    public final void start(StartStateData ignore) {


        // The assignment sits inside the argument, so sessionState already holds this start's
        // state when the started event is built and in every later branch.
        InsightsTracker.recordEvent(InsightsTracker.getClassificationStartedEvent(sessionState = ignore.state));
        // Read before the skip-intro check, so imageData is refreshed on both paths, although only
        // the crop path uses it.
        imageData = resultHandler.currentSegment();

        // FRONT_CLASSIFICATION and FRONT_SUB_CLASSIFICATION read the front frame. Every other state,
        // including null, uses the back frame.
        Frame input = (this.sessionState != null && (this.sessionState == SessionState.FRONT_CLASSIFICATION || this.sessionState == SessionState.FRONT_SUB_CLASSIFICATION)) ?
                sessionData.getFrontFrame() :
                sessionData.getBackFrame();

        if (input != null) {
            // In skip-intro mode the frame is not cropped, and result is not replaced on this
            // path. complete() then works with the snapshot left by an earlier start, or with the
            // initial empty one.
            if (CustomerConfig.getInstance().isSkipIntro()) {

                Quadrilateral detectedQuad = (this.sessionState != null && (this.sessionState == SessionState.FRONT_CLASSIFICATION || this.sessionState == SessionState.FRONT_SUB_CLASSIFICATION)) ?
                        IDnowSessionStore.getInstance().frontDetection :
                        IDnowSessionStore.getInstance().backDetection;

                network.sendDocumentFrame(
                        this.sessionState,
                        IDnowSessionStore.getInstance().getFrameImage(this.sessionState, 50),
                        IDnowSessionStore.getCorners(detectedQuad),
                        network.nextRequestNumber());

                return;
            }

            // The segment's quadrilateral is in the coordinates of the segment image
            // (imageData.width by imageData.height). Without it nothing is sent.
            Quadrilateral detectedQuad = imageData.config;

            if (detectedQuad != null) {

                detectedQuad.unpack();

                int originalWidth = input.width, originalHeight = input.height;


                DocumentInfo source = imageProcessor.decodeYuv(input.data, originalWidth, originalHeight);

                // Maps the quadrilateral from segment coordinates to camera-frame coordinates. For
                // example, a 1920-wide frame and a 480-wide segment give an x factor of 4.0.
                Quadrilateral scaledQuad = detectedQuad.scale((float) originalWidth / imageData.width, (float) originalHeight / imageData.height);
                Quadrilateral normalizedQuad = scaledQuad.normalize();

                // Clamps the bounding box of the scaled quadrilateral to the frame. For a
                // 1920-wide frame, a minX of -12 becomes 0 and a maxX of 1950 becomes 1920, so the
                // crop never reaches past the image edges.
                int x = scaledQuad.getMinX() > 0 ? scaledQuad.getMinX() : 0;
                int y = scaledQuad.getMinY() > 0 ? scaledQuad.getMinY() : 0;
                int right = scaledQuad.getMaxX() < originalWidth ? scaledQuad.getMaxX() : originalWidth;
                int bottom = scaledQuad.getMaxY() < originalHeight ? scaledQuad.getMaxY() : originalHeight;

                int width = right - x, height = bottom - y;

                DocumentInfo cropped = imageProcessor.crop(source, x, y, width, height);

                // Width over height of the crop. For example, 1200 by 800 gives 1.5.
                float ratio = width / (float) height;

                // the longer side is scaled to the target size, keeping the aspect ratio
                int targetWidth = targetSize;
                int targetHeight;

                // For a portrait crop the height becomes 900 and the width shrinks by the ratio:
                // 600 by 1200 gives ratio 0.5 and a size of 450 by 900. Otherwise, including
                // square crops, the width stays 900 and the height is 900 / ratio: 1200 by 800
                // gives 900 by 600.
                if (width < height) {
                    targetWidth = Math.round(ratio * targetWidth);
                    targetHeight = targetSize;
                } else {
                    targetHeight = Math.round(targetWidth / ratio);
                }

                // The normalized quadrilateral is scaled by the same factors as the crop's resize,
                // so the corners that are sent fit the resized image.
                Quadrilateral resizedQuad = normalizedQuad.scale((float) targetWidth / width, (float) targetHeight / height);
                DocumentInfo resized = imageProcessor.resize(cropped, targetWidth, targetHeight);
                byte[] compressed = imageProcessor.compress(resized, CustomerConfig.getInstance().getQualityThreshold());

                // A fresh snapshot for each sent frame ties the request number to the segment
                // metadata that complete() later uses to look up frames.
                this.result = new ClassificationSnapshot();
                this.result.frame = imageData;
                // The request number is taken once, then both stored in the snapshot and sent, so
                // the two always match.
                this.result.frameIndex = network.nextRequestNumber();

                network.sendDocumentFrame(
                        this.sessionState,
                        compressed,
                        resizedQuad.toCorners(),
                        this.result.frameIndex);
            }
        }
    }


    @Override
    public final ResponseEvent complete(WebSocketResponse response) {
        InsightsTracker.recordEvent(InsightsTracker.getClassificationFinishedEvent(sessionState));
        // The cast throws ClassCastException if any other response type arrives.
        ClassificationResponse classificationResult = (ClassificationResponse) response;
        // Classifications are stored only when the list is non-empty. The first entry supplies the
        // score.
        if (classificationResult.getData().getClassifications() != null && classificationResult.getData().getClassifications().size() > 0) {
            this.result.results = classificationResult.getData().getClassifications();
            this.result.score = ((ClassificationResult) classificationResult.getData().getClassifications().get(0)).getProbability();

            ((ClassificationResult) result.results.get(0)).toString();
            double score = result.score;

            String classification = ((ClassificationResult)result.results.get(0)).getClassification();

            // Frames are looked up by the segment timestamp. Without a snapshot frame the image
            // store is left unchanged.
            if (result.frame != null) {
                Frame front = imageStore.getPrimaryFrameById(result.frame.timestamp);
                Frame back = imageStore.getSecondaryFrameById(result.frame.timestamp);

                FrameSet frameSet = new FrameSet(result, front, back);

                // FRONT_CLASSIFICATION and FRONT_SUB_CLASSIFICATION store the set as
                // primaryFrames. BACK_CLASSIFICATION and BACK_SUB_CLASSIFICATION store it as
                // secondaryFrames. Any other state, including null, stores nothing.
                if (this.sessionState == null || this.sessionState != SessionState.FRONT_CLASSIFICATION) {
                    if (this.sessionState == null || this.sessionState != SessionState.FRONT_SUB_CLASSIFICATION) {
                        if (this.sessionState == null || this.sessionState != SessionState.BACK_CLASSIFICATION) {
                            if (this.sessionState != null && this.sessionState == SessionState.BACK_SUB_CLASSIFICATION) {
                                imageStore.secondaryFrames = frameSet;
                            }
                        } else {
                            imageStore.secondaryFrames = frameSet;
                        }
                    } else {
                        imageStore.primaryFrames = frameSet;
                    }
                } else {
                    imageStore.primaryFrames = frameSet;
                }
            }
        }

        // Document options are copied whether or not classifications were present.
        if (classificationResult.getData().getDocumentOptions() != null) {
            this.result.options = classificationResult.getData().getDocumentOptions();
        }

        // The event carries the state from start() and the raw response, not the snapshot.
        return new ResponseEvent<>(this.sessionState, response);
    }
}
