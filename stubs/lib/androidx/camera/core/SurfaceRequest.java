// Stand-in for the camera library (outside code that can't be had here): what a Preview asks its
// SurfaceProvider to show; the picture camera's preview is its picture, upright.
package androidx.camera.core;

import android.graphics.Bitmap;
public final class SurfaceRequest {

    private final Bitmap picture;

    SurfaceRequest(Bitmap picture) {
        this.picture = picture;
    }

    public Bitmap getPicture() {
        return picture;
    }
}
