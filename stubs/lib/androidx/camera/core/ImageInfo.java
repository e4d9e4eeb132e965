// Stand-in for the camera library (outside code that can't be had here): how far a camera image
// must be turned clockwise to stand upright on the screen.
package androidx.camera.core;

public interface ImageInfo {

    int getRotationDegrees();
}
