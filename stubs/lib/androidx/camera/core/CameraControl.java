// Stand-in for the camera library (outside code that can't be had here): the controls of an open
// camera; the picture camera has no light, it logs the torch state.
package androidx.camera.core;

public interface CameraControl {

    void enableTorch(boolean torch);
}
