// Stand-in for the camera library (outside code that can't be had here): the camera is a device
// this machine lacks, so this one films a picture file. The setting camera.picture (a system
// property) names the file; without it the placeholder /camera/card.png on the class path is used.
// While open it makes a frame of the picture about 15 times a second on its own thread, as a phone
// held upright would: the sensor image is landscape and reports the clockwise turn that makes it
// upright (90 degrees for the back camera, 270 for the front one), in YUV_420_888 with the chroma
// interleaved (pixel stride 2, V before U as in NV21).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class PictureCamera implements Camera, CameraControl {

    public static final String PICTURE_SETTING = "camera.picture";
    private static final String DEFAULT_PICTURE = "/camera/card.png";
    private static final Size DEFAULT_SIZE = new Size(1280, 960);
    private static final long FRAME_MS = 66;

    private final int lensFacing;
    private final List<UseCase> useCases;
    private ScheduledExecutorService sensor;
    private int[] pixels;
    private int pictureWidth;
    private int pictureHeight;

    public PictureCamera(CameraSelector selector, List<UseCase> useCases) {
        this.lensFacing = selector.getLensFacing();
        this.useCases = new ArrayList<>(useCases);
        for (UseCase useCase : this.useCases) useCase.camera = this;
    }

    public synchronized void open() {
        if (sensor != null) return;
        sensor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "picture-camera");
            thread.setDaemon(true);
            return thread;
        });
        sensor.execute(() -> {
            for (UseCase useCase : useCases) useCase.onOpened(this);
        });
        sensor.scheduleAtFixedRate(() -> {
            for (UseCase useCase : useCases) useCase.onFrame(this);
        }, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void close() {
        if (sensor == null) return;
        sensor.shutdownNow();
        sensor = null;
    }

    /** Closes the camera and lets its use cases go. */
    public void release() {
        close();
        for (UseCase useCase : useCases) {
            if (useCase.camera == this) useCase.camera = null;
        }
    }

    /** Runs the task on the camera thread; false if the camera is not open. */
    synchronized boolean run(Runnable task) {
        if (sensor == null) return false;
        sensor.execute(task);
        return true;
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public void enableTorch(boolean torch) {
        Log.i("PictureCamera", "torch " + (torch ? "on" : "off"));
    }

    /** Landscape, with even sides: the requested size turned so. */
    Size sensorSize(Size requested) {
        Size size = requested != null ? requested : DEFAULT_SIZE;
        int w = Math.max(size.getWidth(), size.getHeight()) & ~1;
        int h = Math.min(size.getWidth(), size.getHeight()) & ~1;
        return new Size(w, h);
    }

    int rotationDegrees() {
        return lensFacing == CameraSelector.LENS_FACING_BACK ? 90 : 270;
    }

    synchronized Bitmap uprightPicture() {
        return load() ? Bitmap.createBitmap(pixels, pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888) : null;
    }

    /**
     * A frame of the picture at the sensor size (null if the picture can't be read); onClose runs
     * when the image is closed.
     */
    ImageProxy takeImage(Size requested, Runnable onClose) {
        int[] picture;
        int pw, ph;
        synchronized (this) {
            if (!load()) return null;
            picture = pixels;
            pw = pictureWidth;
            ph = pictureHeight;
        }
        Size size = sensorSize(requested);
        int w = size.getWidth();
        int h = size.getHeight();
        boolean back = lensFacing == CameraSelector.LENS_FACING_BACK;
        byte[] luma = new byte[w * h];
        byte[] chroma = new byte[w * h / 2];
        for (int sy = 0; sy < h; sy++) {
            for (int sx = 0; sx < w; sx++) {
                // the upright image is h wide and w high: the sensor image turned clockwise (back)
                // or counterclockwise (front)
                int ux = back ? h - 1 - sy : sy;
                int uy = back ? sx : w - 1 - sx;
                int argb = picture[(uy * ph / w) * pw + ux * pw / h];
                int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
                luma[sy * w + sx] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((sy & 1) == 0 && (sx & 1) == 0) {
                    int i = (sy >> 1) * w + sx;
                    chroma[i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    chroma[i + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return new PictureImage(w, h, luma, chroma, rotationDegrees(), System.nanoTime(), onClose);
    }

    private boolean load() {
        if (pixels != null) return true;
        String path = System.getProperty(PICTURE_SETTING);
        try (InputStream in = path != null ? new FileInputStream(path)
                : PictureCamera.class.getResourceAsStream(DEFAULT_PICTURE)) {
            Bitmap bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
            if (bitmap == null) throw new IOException("no picture");
            pictureWidth = bitmap.getWidth();
            pictureHeight = bitmap.getHeight();
            pixels = new int[pictureWidth * pictureHeight];
            bitmap.getPixels(pixels, 0, pictureWidth, 0, 0, pictureWidth, pictureHeight);
            return true;
        } catch (IOException e) {
            Log.e("PictureCamera", "can't read the picture " + (path != null ? path : DEFAULT_PICTURE), e);
            return false;
        }
    }
}
