// Stand-in for the camera library (outside code that can't be had here): the camera preview;
// when the camera opens, its SurfaceProvider gets the picture to show, on the main thread.
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Size;

public final class Preview extends UseCase {

    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    private volatile SurfaceProvider surfaceProvider;

    private Preview(Size targetResolution) {
        super(targetResolution);
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        PictureCamera camera = this.camera;
        if (camera != null) camera.run(() -> onOpened(camera));
    }

    @Override
    void onOpened(PictureCamera camera) {
        SurfaceProvider provider = surfaceProvider;
        if (provider == null) return;
        SurfaceRequest request = new SurfaceRequest(camera.uprightPicture());
        new Handler(Looper.getMainLooper()).post(() -> provider.onSurfaceRequested(request));
    }

    public static final class Builder {
        public Preview build() {
            return new Preview(null);
        }
    }
}
