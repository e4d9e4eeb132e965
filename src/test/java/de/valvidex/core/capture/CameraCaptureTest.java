/*
 * Runs CameraCapture under Robolectric and checks what its listener receives, plus one case of YUV
 * conversion. The listener puts each frame pair into one blocking queue and each capture error
 * into another, and reports itself never busy and always running. next() drains frames until one
 * of the wanted width arrives, which tells analysis frames from still pictures, and luma samples a
 * point given in card-picture coordinates scaled to the frame's size. A third test builds a planar
 * YUV image by hand and checks the interleaved chroma YuvConverter writes.
 */
package de.valvidex.core.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.media.Image;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;

import de.valvidex.core.data.Frame;
import de.valvidex.core.util.YuvConverter;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The document camera on the picture camera (a card on a dark table, src/test/resources/camera):
 * its frames and still pictures reach the listener as upright NV21 frames of the card.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    /**
     * Each entry is the pair handed to onFrame: the frame and its check frame.
     */
    private final BlockingQueue<Frame[]> frames = new LinkedBlockingQueue<>();
    private final BlockingQueue<Boolean> errors = new LinkedBlockingQueue<>();

    private final FrameCapture.FrameListener listener = new FrameCapture.FrameListener() {
        @Override
        public void onFrame(Frame frame, Frame checkFrame) {
            frames.add(new Frame[] {frame, checkFrame});
        }

        @Override
        public boolean isBusy() {
            return false;
        }

        @Override
        public boolean isRunning() {
            return true;
        }

        @Override
        public void onCaptureError() {
            errors.add(true);
        }
    };

    /** The next frame this wide (analysis frames are 720 wide upright, still pictures 960). */
    private Frame next(int width) throws InterruptedException {
        // Up to 100 frames, each awaited up to ten seconds; frames of other widths are skipped,
        // since analysis frames keep coming while a picture is awaited.
        for (int i = 0; i < 100; i++) {
            Frame[] f = frames.poll(10, TimeUnit.SECONDS);
            assertNotNull("no camera frame", f);
            if (f[0].width == width) {
                return f[0];
            }
        }
        throw new AssertionError("no frame " + width + " wide");
    }

    /** Luma at (x, y) of the upright frame, in card-picture coordinates (240 x 320). */
    private static int luma(Frame frame, int x, int y) {
        // Scales the point to the frame and reads the Y plane, rows of width bytes at the start of
        // NV21; e.g. (57, 145) on a 720 x 1280 frame is row 145*1280/320 = 580, column 57*720/240
        // = 171, index 580*720 + 171 = 417771; & 0xff turns the signed byte into 0 to 255.
        return frame.data[(y * frame.height / 320) * frame.width + x * frame.width / 240] & 0xff;
    }

    @Test
    public void framesAndPicturesShowTheCardUpright() throws Exception {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CaptureSize size = new CaptureSize();
        CameraCapture camera = new CameraCapture(owner, listener, size);
        camera.start(owner, new PreviewView(owner), false);

        Frame frame = next(720);
        assertEquals(1280, frame.height);
        // NV21 holds a full-size luma plane plus half that again of chroma: 720*1280*3/2 = 1382400
        // bytes.
        assertEquals(720 * 1280 * 3 / 2, frame.data.length);
        // The capture size gets the frame's dimensions swapped, 1280 by 720, while frames arrive
        // upright.
        assertEquals(1280, size.width);
        assertEquals(720, size.height);
        // the card's photo is at its left, blank card at its right, the table around it
        assertEquals(146, luma(frame, 57, 145), 3);
        assertEquals(211, luma(frame, 215, 197), 3);
        assertEquals(61, luma(frame, 5, 5), 3);

        // The still picture comes as a 960-wide frame of the same height, and the same card points
        // have the same luma as in the analysis frame.
        camera.takePicture();
        Frame picture = next(960);
        assertEquals(1280, picture.height);
        assertEquals(146, luma(picture, 57, 145), 3);
        assertEquals(211, luma(picture, 215, 197), 3);

        // After stop, a picture request gives a capture error instead of a frame.
        camera.stop();
        camera.takePicture();
        assertTrue(errors.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void frontCameraFramesAreUprightAndTheirGrayscaleIsTheLuma() throws Exception {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CameraCapture camera = new CameraCapture(owner, listener, new CaptureSize());
        // true selects the front camera.
        camera.start(owner, new PreviewView(owner), true);
        Frame[] f = frames.poll(10, TimeUnit.SECONDS);
        camera.stop();
        assertNotNull(f);
        assertEquals(146, luma(f[0], 57, 145), 3);
        assertEquals(211, luma(f[0], 215, 197), 3);
        // The check frame is the first 720*1280 bytes of the frame, its Y plane alone.
        assertArrayEquals(Arrays.copyOf(f[0].data, 720 * 1280), f[1].data);
    }

    /**
     * A plane with pixel stride 1 over the given bytes; the buffer is wrapped anew on each call.
     */
    private static Image.Plane plane(byte[] bytes, int rowStride) {
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
        };
    }

    /** Planar chroma (pixel stride 1) with padded rows becomes the VU pairs of NV21. */
    @Test
    public void planarChromaBecomesInterleavedVu() {
        // 8 x 4 image: a 32-byte Y plane, and U and V planes of two rows of four samples each,
        // rows 6 apart, so two padding bytes follow the first row and the last row has none.
        Image.Plane[] planes = {plane(new byte[32], 8), plane(new byte[] {1, 2, 3, 4, 0, 0, 5, 6, 7, 8}, 6),
                plane(new byte[] {11, 12, 13, 14, 0, 0, 15, 16, 17, 18}, 6)};
        Image image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return 8; }
            @Override public int getHeight() { return 4; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return planes; }
            @Override public void close() { }
        };
        // After the 32 luma bytes come 16 chroma bytes as V, U pairs (11 with 1, 12 with 2, and so
        // on), with the padding zeros dropped.
        assertArrayEquals(new byte[] {11, 1, 12, 2, 13, 3, 14, 4, 15, 5, 16, 6, 17, 7, 18, 8},
                Arrays.copyOfRange(YuvConverter.imageToYuvFrame(image).data, 32, 48));
    }
}
