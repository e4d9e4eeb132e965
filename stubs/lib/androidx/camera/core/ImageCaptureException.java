// Stand-in for the camera library (outside code that can't be had here): why a still capture
// failed, one of ImageCapture's ERROR_ codes.
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super("error " + imageCaptureError + ": " + message, cause);
    }
}
