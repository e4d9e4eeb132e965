package de.valvidex.core.data;

import de.valvidex.core.util.Quadrilateral;

/**
 * Holds frame metadata, including index, creation time and dimensions.
 *
 */
public final class FrameMetadata {

    public FrameMetadata() {
        // The other fields keep Java defaults: zero, and a null config.
        this.index = 0;
    }

    /**
     * Package-private; used to copy metadata field by field.
     */
    FrameMetadata(int index, long timestamp, int width, int height, Quadrilateral config) {
        this.index = index;
        this.timestamp = timestamp;
        this.width = width;
        this.height = height;
        this.config = config;
    }

    /**
     * Frame index.
     */
    public int index;

    /**
     * Frame creation time
     */
    public long timestamp;
    /**
     * Frame width.
     */
    public int width;

    /**
     * Frame height.
     */
    public int height;

    public Quadrilateral config;


}
