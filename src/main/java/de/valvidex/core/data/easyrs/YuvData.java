/*
 * Bundles raw YUV bytes with the image width and height; YuvConverter reads all three to build its
 * allocations.
 */
package de.valvidex.core.data.easyrs;

public final class YuvData {

    public final byte[] data;
    public final int width;
    public final int height;

    public YuvData(final byte[] data, final int width, final int height) {
        super();

        this.data = data;
        this.width = width;
        this.height = height;
    }

}
