package de.valvidex.core.data;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.DocumentOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the results of a classification operation.
 */
public final class ClassificationSnapshot {

    /**
     * Creates an empty instance of {@link de.valvidex.core.data.ClassificationSnapshot}.
     */
    public ClassificationSnapshot() {
        // Only results is set here; frame and options stay null until assigned.
        this.results = new ArrayList<ClassificationResult>();
    }

    /**
     * Creates an instance of {@link de.valvidex.core.data.ClassificationSnapshot} with a copy of the given frame
     * metadata.
     *
     * @param frame Frame metadata to copy.
     * @param frameIndex Index of the frame.
     * @param results Results from classification.
     * @param score Document score.
     * @param options Document options.
     */
    ClassificationSnapshot(FrameMetadata frame, int frameIndex, List<ClassificationResult> results, double score, Map<String, DocumentOption> options) {
        // Frame metadata is copied field by field, so later edits to the source frame do not reach
        // this snapshot; the config object itself is shared.
        this.frame = new FrameMetadata(frame.index, frame.timestamp, frame.width, frame.height, frame.config);
        this.frameIndex = frameIndex;
        // Results and options are kept by reference and shared with the caller.
        this.results = results;
        this.score = score;
        this.options = options;
    }


    /**
     * Frame metadata.
     */
    public FrameMetadata frame;

    /**
     * Index of the frame.
     */
    public int frameIndex;
    /**
     * Classification results.
     */
    public List<ClassificationResult> results ;
    /**
     * Document score.
     */
    public double score;
    /**
     * Document options.
     */
    public Map<String, DocumentOption> options;
}
