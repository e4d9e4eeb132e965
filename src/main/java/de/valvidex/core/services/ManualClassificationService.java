/*
 * Sends a document number and type entered by the user for classification, and stores the answer
 * as the primary frames of the DataCenter. start() requires DocumentStartData, derives the
 * orientation from the stored front frame and sends under the fixed state
 * FRONT_MANUAL_CLASSIFICATION. complete() wraps the single returned classification in a snapshot
 * tied to the current segment. It then looks up the matching primary and secondary frames by that
 * segment's timestamp.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.DocumentOrientation;
import de.valvidex.ai.websocket.ManualClassificationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.ClassificationSnapshot;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.FrameSet;
import de.valvidex.core.dto.DocumentStartData;
import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.core.dto.ResponseEvent;
import de.valvidex.core.dto.StartStateData;
import de.valvidex.core.network.SessionEventListener;
import de.valvidex.core.util.InsightsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the manually entered document data for classification and stores the returned
 * classification together with the matching frames as primary frames of the {@link DataCenter image store}.
 */
public class ManualClassificationService implements ServiceStep {

    private SessionEventListener network;
    private DataCenter imageStore;

    private SessionState sessionState;
    private DocumentStartData documentStart;

    private static final String tag = "m";
    private SegmentationService resultHandler;

    ManualClassificationService(SessionEventListener network, DataCenter imageStore, SegmentationService resultHandler) {
        this.network = network;
        this.imageStore = imageStore;
        this.resultHandler = resultHandler;
    }


    @Override
    public final void start(StartStateData sessionState) {
        InsightsTracker.recordEvent("Manual Classification started*");
        // The cast throws ClassCastException for any other start data type.
        this.documentStart = (DocumentStartData) sessionState;
        this.sessionState = this.documentStart.state;

        Frame input = IDnowSessionStore.getInstance().getFrontFrame();
        DocumentOrientation orientation = DocumentOrientation.UP;

        // Only a front frame rotated by exactly 90 gives DOWN. A missing frame or any other
        // rotation, such as 270, keeps UP.
        orientation = input != null && input.rotation == 90 ? DocumentOrientation.DOWN : orientation;

        // The request always uses FRONT_MANUAL_CLASSIFICATION, while the returned event carries
        // the state from the start data, which may differ.
        network.sendManualClassification(
                SessionState.FRONT_MANUAL_CLASSIFICATION,
                network.nextRequestNumber(),
                this.documentStart.data.documentNumber,
                this.documentStart.data.documentType,
                orientation);
    }

            /**
             * Finish the user classification input.
             *
             * @param response the raw response
             */
    @Override
    public final ResponseEvent complete(WebSocketResponse response) {
        InsightsTracker.recordEvent("Manual Classification finished*");

        ManualClassificationResponse manualResponse = ((ManualClassificationResponse) response);

        // The single classification is wrapped in a one-element list because the snapshot holds
        // its results as a list.
        List<ClassificationResult> results = new ArrayList<>();
        ClassificationResult result = manualResponse.getData().getClassification();
        results.add(result);

        ClassificationSnapshot snapshot = new ClassificationSnapshot();
        snapshot.results = results;

        // The segment must be present, because its timestamp is read below without a null check.
        snapshot.frame = resultHandler.currentSegment();
        snapshot.score = result.getProbability();

        Frame front = imageStore.getPrimaryFrameById(snapshot.frame.timestamp);
        Frame back = imageStore.getSecondaryFrameById(snapshot.frame.timestamp);

        FrameSet frames = new FrameSet(snapshot, front, back);

        // Only primaryFrames is replaced; secondaryFrames keeps its earlier value.
        imageStore.primaryFrames = frames;

        return new ResponseEvent(this.sessionState, response);
    }
}
