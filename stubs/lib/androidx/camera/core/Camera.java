// Stand-in for the camera library (outside code that can't be had here): a camera bound to a
// lifecycle by ProcessCameraProvider.bindToLifecycle.
package androidx.camera.core;

public interface Camera {

    CameraControl getCameraControl();
}
