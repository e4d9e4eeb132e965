package de.valvidex.core.data;

/**
 * A frame set consisting of two frames and a classification result.
 *
 */
public final class FrameSet {

    /**
     * Copy of the classification result.
     */
    public final ClassificationSnapshot result;

    private final Frame left;

    private final Frame right;

    public FrameSet(ClassificationSnapshot classificationSnapshot, Frame primary, Frame secondary) {
        // The snapshot gets fresh frame metadata, but its results list and options map are shared
        // with the source.
        this.result = new ClassificationSnapshot(classificationSnapshot.frame,
        	classificationSnapshot.frameIndex,
        	classificationSnapshot.results, classificationSnapshot.score,
        	classificationSnapshot.options);
        this.left = primary;
        this.right = secondary;
    }
}
