// Stand-in for the camera library (outside code that can't be had here): what a Preview asks its
// SurfaceProvider to show; the picture camera's preview is its picture, upright.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;

public final class SurfaceRequest {

    private final Size resolution;
    private final Bitmap picture;

    SurfaceRequest(Size resolution, Bitmap picture) {
        this.resolution = resolution;
        this.picture = picture;
    }

    public Size getResolution() {
        return resolution;
    }

    public Bitmap getPicture() {
        return picture;
    }
}
