// Stand-in for the camera library (outside code that can't be had here): a camera image handed to
// an analyzer or a capture callback, which must close it when done.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {

    /** The YUV_420_888 image. */
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
