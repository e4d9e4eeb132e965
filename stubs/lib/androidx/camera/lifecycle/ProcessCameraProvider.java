// Stand-in for the camera library (outside code that can't be had here): binds use cases to a
// picture camera (androidx.camera.core.PictureCamera) that is open while the lifecycle owner is
// started and let go when it is destroyed. Unlike the library, getInstance returns the provider
// itself, not a future of it.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.PictureCamera;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {

    private static ProcessCameraProvider instance;

    private final List<PictureCamera> cameras = new ArrayList<>();

    public static synchronized ProcessCameraProvider getInstance(Context context) {
        if (instance == null) instance = new ProcessCameraProvider();
        return instance;
    }

    /** Call on the main thread. */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        PictureCamera camera = new PictureCamera(selector, Arrays.asList(useCases));
        synchronized (this) {
            cameras.add(camera);
        }
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    synchronized (ProcessCameraProvider.this) {
                        if (cameras.contains(camera)) camera.open();
                    }
                } else if (event == Lifecycle.Event.ON_STOP) {
                    camera.close();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    release(camera);
                }
            }
        });
        return camera;
    }

    public synchronized void unbindAll() {
        for (PictureCamera camera : new ArrayList<>(cameras)) release(camera);
    }

    private synchronized void release(PictureCamera camera) {
        cameras.remove(camera);
        camera.release();
    }
}
