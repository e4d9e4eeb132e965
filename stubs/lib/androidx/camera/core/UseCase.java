// Stand-in for the camera library (outside code that can't be had here): what a bound camera
// serves (preview, analysis, still capture), at the resolution the app asked for.
package androidx.camera.core;

import android.util.Size;

public abstract class UseCase {

    final Size targetResolution;
    /** The camera this use case is bound to, null while unbound. */
    volatile PictureCamera camera;

    UseCase(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    /** The camera opened (on the camera thread). */
    void onOpened(PictureCamera camera) {
    }

    /** The sensor has a new frame (on the camera thread). */
    void onFrame(PictureCamera camera) {
    }
}
