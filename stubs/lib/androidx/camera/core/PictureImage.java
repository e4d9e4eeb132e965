// Stand-in for the camera library (outside code that can't be had here): one YUV_420_888 frame of
// the picture camera, as an android.media.Image wrapped in an ImageProxy.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

final class PictureImage implements ImageProxy, ImageInfo {

    private final Image image;
    private final int rotationDegrees;
    private Runnable onClose;

    PictureImage(int width, int height, byte[] luma, byte[] interleavedVu, int rotationDegrees, long timestamp,
                 Runnable onClose) {
        this.rotationDegrees = rotationDegrees;
        this.onClose = onClose;
        int chromaLength = interleavedVu.length - 1;
        Image.Plane[] planes = {
                plane(ByteBuffer.wrap(luma), width, 1),
                plane(ByteBuffer.wrap(interleavedVu, 1, chromaLength).slice(), width, 2),
                plane(ByteBuffer.wrap(interleavedVu, 0, chromaLength).slice(), width, 2),
        };
        image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public long getTimestamp() { return timestamp; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return planes; }
            // Closing this Image only runs onClose; its planes stay readable afterwards, unlike
            // android.media.Image, which throws IllegalStateException when a closed image's planes
            // are read.
            @Override public void close() { PictureImage.this.close(); }
        };
    }

    private static Image.Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return pixelStride; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }

    @Override public Image getImage() { return image; }
    @Override public ImageInfo getImageInfo() { return this; }
    @Override public int getRotationDegrees() { return rotationDegrees; }

    @Override
    public synchronized void close() {
        if (onClose != null) onClose.run();
        onClose = null;
    }
}
