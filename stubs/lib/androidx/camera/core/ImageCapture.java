// Stand-in for the camera library (outside code that can't be had here): takes one still image
// from the bound camera (at the sensor's full size) and hands it, as YUV_420_888, to the callback
// on the given executor.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    private ImageCapture(Size targetResolution) {
        super(targetResolution);
    }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        PictureCamera camera = this.camera;
        boolean taking = camera != null && camera.run(() -> {
            ImageProxy image = camera.takeImage(targetResolution, null);
            if (image == null) {
                executor.execute(() -> callback.onError(
                        new ImageCaptureException(ERROR_CAPTURE_FAILED, "No picture to take", null)));
            } else {
                executor.execute(() -> callback.onCaptureSuccess(image));
            }
        });
        if (!taking) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException(ERROR_CAMERA_CLOSED, "The camera is not open", null)));
        }
    }

    public static final class Builder {
        public ImageCapture build() {
            return new ImageCapture(null);
        }
    }
}
