// Stand-in for the camera library (outside code that can't be had here): when a camera image was
// taken and how far it must be turned clockwise to stand upright on the screen.
package androidx.camera.core;

public interface ImageInfo {

    int getRotationDegrees();

    long getTimestamp();
}
