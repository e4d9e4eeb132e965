/*
 * Turns camera images and bitmaps into pairs of frames for a FrameListener. FrameAnalyzer serves
 * the analysis stream and CaptureCallback single captures; both convert the Image to NV21 through
 * YuvConverter, rotate it by the reported degrees and deliver a color frame plus a grey frame cut
 * from its leading bytes. BitmapToNv21Converter encodes bitmaps to NV21 at the size recorded from
 * the first camera frame. The shared CaptureSize links the paths: camera frames set width and
 * height once and rotation every time, while the bitmap path waits until the size is known.
 */
package de.valvidex.core.capture;

import android.graphics.Bitmap;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.DocumentInfo;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.util.DefaultTimerFactory;
import de.valvidex.core.util.TimerHandle;
import de.valvidex.core.util.YuvConverter;

public final class FrameCapture {

    /**
     * Shared with the owner and with ConversionCallback; -1 in width or height means no camera
     * frame has been seen yet.
     */
    final CaptureSize size;

    public FrameCapture(FrameListener listener, CaptureSize startSize) {
        this.listener = listener;
        this.size = startSize;
    }

    final FrameListener listener;

    public interface FrameListener {

        void onFrame(de.valvidex.core.data.Frame streamFrame, de.valvidex.core.data.Frame checkFrame);

        boolean isBusy();

        boolean isRunning();

        void onCaptureError();
    }

    /**
     * Analysis-stream path: frames are dropped while the listener is stopped or busy, otherwise
     * converted, rotated and delivered.
     */
    final class FrameAnalyzer implements ImageAnalysis.Analyzer {

        @Override
        public final void analyze(@NonNull ImageProxy image) {
            // The proxy must be closed here because this return is outside the try, and CameraX
            // delivers no new frame until it is released.
            if (!listener.isRunning() || listener.isBusy()) {
                image.close();
                return;
            }
            try {
                Image frame = image.getImage();
                // Returning inside the try still reaches the finally, so the proxy is closed.
                if (frame == null) {
                    return;
                }
                int width = frame.getWidth();
                int height = frame.getHeight();
                // Only the first frame sets the size, before rotation; later frames of another
                // size keep the stored one while their own dimensions drive the rotation loop.
                if (size.width == -1 || size.height == -1) {
                    size.width = width;
                    size.height = height;
                }
                final Frame nv21Frame = YuvConverter.imageToYuvFrame(frame);
                final Frame streamFrame = new Frame();
                byte[] streamFrameData = nv21Frame.data;
                int rotation = image.getImageInfo().getRotationDegrees();
                // Stored on every frame, zero included, so readers see the latest rotation.
                size.rotation = rotation;
                if (rotation != 0) {
                    // Anything but 90, 180 or 270 throws here; the catch below swallows it and the
                    // frame is dropped.
                    if (rotation % 90 != 0 || rotation < 0 || rotation > 270) {
                        throw new IllegalArgumentException(
                                "0 <= rotation < 360, rotation % 90 == 0");
                    }
                    byte[] output = new byte[streamFrameData.length];
                    final int frameSize = width * height;
                    // Flags per angle: 90 swaps axes and flips x, 180 flips both axes, 270 swaps
                    // axes and flips y.
                    final boolean swap = rotation % 180 != 0;
                    final boolean xFlip = rotation % 270 != 0;
                    final boolean yFlip = rotation >= 180;
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            final int yIn = y * width + x;
                            final int uIn = frameSize + (y >> 1) * width + (x & ~1);
                            final int vIn = uIn + 1;
                            final int wOut = swap ? height : width;
                            final int hOut = swap ? width : height;
                            final int xOut = swap ? y : x;
                            final int yOut = swap ? x : y;
                            // Worked case for width 4, height 2, rotation 90: wOut is 2 and hOut
                            // 4, and pixel x=3, y=0 gives xOut 0, yOut 3, xOutFlip 1, so it lands
                            // at index 3*2+1=7.
                            final int xOutFlip = xFlip ? wOut - xOut - 1 : xOut;
                            final int yOutFlip = yFlip ? hOut - yOut - 1 : yOut;
                            // The chroma index uses the output grid at half resolution; with even
                            // dimensions the four pixels of a 2x2 block write the same pair, so
                            // the repeated writes carry identical bytes.
                            final int uOut = frameSize + (yOutFlip >> 1) * wOut + (xOutFlip & ~1);
                            final int vOut = uOut + 1;
                            output[yOutFlip * wOut + xOutFlip] = (byte) (streamFrameData[yIn] & 0xff);
                            output[uOut] = (byte) (streamFrameData[uIn] & 0xff);
                            output[vOut] = (byte) (streamFrameData[vIn] & 0xff);
                        }
                    }
                    streamFrameData = output;
                }

                // create color frame
                streamFrame.data = streamFrameData;

                // create grayscale frame
                byte[] grayscale = new byte[nv21Frame.stride];
                // The grey frame takes only the first stride bytes of the possibly rotated NV21
                // data, which in NV21 begin with the luma plane.
                System.arraycopy(streamFrame.data, 0, grayscale, 0, nv21Frame.stride);

                // The color frame wraps the same array as streamFrame and gets the height and
                // width read from the image before rotation.
                final de.valvidex.core.data.Frame checkFrame = new de.valvidex.core.data.Frame(streamFrame.data, height, width, de.valvidex.core.data.Frame.PixelFormat.NV21, 0);
                // The grey frame reuses the color frame's timestamp so the two stay paired.
                final de.valvidex.core.data.Frame grayScaleCheckFrame = new de.valvidex.core.data.Frame(grayscale, height, width, de.valvidex.core.data.Frame.PixelFormat.GRAYSCALE, checkFrame.timestamp);
                listener.onFrame(checkFrame, grayScaleCheckFrame);
            } catch (Exception e) {
            } finally {
                image.close();
            }
        }
    }

    /**
     * Single-capture path: the same conversion as the analyzer but without the running or busy
     * check, and failures are reported to the listener.
     */
    final class CaptureCallback extends ImageCapture.OnImageCapturedCallback {

        @Override
        public final void onCaptureSuccess(@NonNull ImageProxy image) {
            super.onCaptureSuccess(image);
            try {
                Image frame = image.getImage();
                if (frame == null) {
                    return;
                }
                int width = frame.getWidth();
                int height = frame.getHeight();
                if (size.width == -1 || size.height == -1) {
                    size.width = width;
                    size.height = height;
                }
                final Frame nv21Frame = YuvConverter.imageToYuvFrame(frame);
                final Frame streamFrame = new Frame();
                byte[] streamFrameData = nv21Frame.data;
                int rotation = image.getImageInfo().getRotationDegrees();
                size.rotation = rotation;
                // An unsupported angle throws here, and the catch turns it into onCaptureError.
                if (rotation != 0) {
                    if (rotation % 90 != 0 || rotation < 0 || rotation > 270) {
                        throw new IllegalArgumentException(
                                "0 <= rotation < 360, rotation % 90 == 0");
                    }
                    byte[] output = new byte[streamFrameData.length];
                    final int frameSize = width * height;
                    final boolean swap = rotation % 180 != 0;
                    final boolean xFlip = rotation % 270 != 0;
                    final boolean yFlip = rotation >= 180;
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            final int yIn = y * width + x;
                            final int uIn = frameSize + (y >> 1) * width + (x & ~1);
                            final int vIn = uIn + 1;
                            final int wOut = swap ? height : width;
                            final int hOut = swap ? width : height;
                            final int xOut = swap ? y : x;
                            final int yOut = swap ? x : y;
                            final int xOutFlip = xFlip ? wOut - xOut - 1 : xOut;
                            final int yOutFlip = yFlip ? hOut - yOut - 1 : yOut;
                            final int uOut = frameSize + (yOutFlip >> 1) * wOut + (xOutFlip & ~1);
                            final int vOut = uOut + 1;
                            output[yOutFlip * wOut + xOutFlip] = (byte) (streamFrameData[yIn] & 0xff);
                            output[uOut] = (byte) (streamFrameData[uIn] & 0xff);
                            output[vOut] = (byte) (streamFrameData[vIn] & 0xff);
                        }
                    }
                    streamFrameData = output;
                }

                // create color frame
                streamFrame.data = streamFrameData;

                // create grayscale frame
                byte[] grayscale = new byte[nv21Frame.stride];
                System.arraycopy(streamFrame.data, 0, grayscale, 0, nv21Frame.stride);

                final de.valvidex.core.data.Frame checkFrame = new de.valvidex.core.data.Frame(streamFrame.data, height, width, de.valvidex.core.data.Frame.PixelFormat.NV21, 0);
                final de.valvidex.core.data.Frame grayScaleCheckFrame = new de.valvidex.core.data.Frame(grayscale, height, width, de.valvidex.core.data.Frame.PixelFormat.GRAYSCALE, checkFrame.timestamp);
                listener.onFrame(checkFrame, grayScaleCheckFrame);
            } catch (Exception e) {
                new ImageCaptureException(ImageCapture.ERROR_UNKNOWN, "Exception thrown while processing image", e.getCause());
                // Any failure during conversion or inside the listener's onFrame ends up here.
                listener.onCaptureError();
            } finally {
                image.close();
            }
        }

        @Override
        public final void onError(@NonNull ImageCaptureException exception) {
            super.onError(exception);
            // CameraX capture errors are reported the same way as processing failures.
            listener.onCaptureError();
        }
    }

    public interface BitmapProcessor {

        void convert(BitmapListener bitmapToNv21Converter, int height, int width);
    }

    public interface BitmapListener {

        void onBitmap(Bitmap bitmap);
    }

    /**
     * Encodes bitmaps as NV21 frames sized to the first camera frame and delivers them to the same
     * FrameListener; ConversionCallback drives it from a timer by handing it to the processor.
     */
    final class BitmapToNv21Converter implements BitmapListener {

        final BitmapProcessor listener;
        final DefaultTimerFactory buffer = new DefaultTimerFactory();
        final FrameCapture frameCapture = FrameCapture.this;
        /**
         * Cleared by ConversionCallback when the timer finishes.
         */
        TimerHandle task;
        private final int timeoutMs = 30000;
        private final int targetFps = 20;
        private final ImageProcessor imageProcessor;

        public BitmapToNv21Converter(BitmapProcessor listener) {
            this.listener = listener;
            imageProcessor = IDnowOrchestrator.getInstance().localStorage;
        }

        @Override
        public final void onBitmap(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            // Bitmaps that arrive before any camera frame has set the size are dropped.
            if (size.width == -1 || size.height == -1) {
                return;
            }
            int targetWidth = size.width;
            int targetHeight = size.height;
            DocumentInfo targetDocumentInfo = new DocumentInfo(bitmap);
            // Resizing is delegated to the orchestrator's image processor; a null result or a null
            // bitmap drops the frame.
            targetDocumentInfo = imageProcessor.resize(targetDocumentInfo, targetHeight, targetWidth);
            if (targetDocumentInfo == null) {
                return;
            }
            Bitmap targetBitmap = targetDocumentInfo.bitmap;
            if (targetBitmap == null) {
                return;
            }

            // convert bitmap to NV21 frame
            int width = targetBitmap.getWidth();
            int height = targetBitmap.getHeight();
            // Pixels are read as packed ARGB ints, row by row, with a stride equal to the width.
            int[] pixels = new int[width * height];
            targetBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            final int frameSize = width * height;
            // NV21 needs one luma byte per pixel plus one interleaved V/U pair per 2x2 block, so
            // 1.5 bytes per pixel; a 640x480 bitmap needs 460800 bytes.
            byte[] nv21 = new byte[frameSize * 3 / 2];
            int pixelIndex = 0;
            int yIndex = 0;
            int uvIndex = frameSize;
            int R, G, B, Y, U, V;
            int index = 0;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {

                    R = (pixels[pixelIndex] & 0xff0000) >> 16;
                    G = (pixels[pixelIndex] & 0xff00) >> 8;
                    B = (pixels[pixelIndex] & 0xff) >> 0;

                    // Fixed-point weights scaled by 256, with 128 added for rounding; white
                    // (255,255,255) gives Y = ((220*255+128)>>8)+16 = 235 and U = V = 128.
                    Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                    U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                    V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                    // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                    //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                    //    pixel AND every other scanline.
                    nv21[yIndex++] = (byte) ((Y < 0) ? 0 : (Y > 255) ? 255 : Y);
                    // index runs on across rows without reset, so with an even width its parity
                    // matches the column; sampling even rows and columns writes one V then U pair
                    // per block.
                    if (j % 2 == 0 && index % 2 == 0) {
                        nv21[uvIndex++] = (byte) ((V < 0) ? 0 : (V > 255) ? 255 : V);
                        nv21[uvIndex++] = (byte) ((U < 0) ? 0 : (U > 255) ? 255 : U);
                    }

                    index++;
                    pixelIndex++;
                }
            }
            // Both frames wrap the same NV21 array and carry the stored size that was passed to
            // resize.
            final de.valvidex.core.data.Frame checkFrame = new de.valvidex.core.data.Frame(nv21, targetHeight, targetWidth, de.valvidex.core.data.Frame.PixelFormat.NV21, 0);
            final de.valvidex.core.data.Frame grayScaleCheckFrame = new de.valvidex.core.data.Frame(nv21, targetHeight, targetWidth, de.valvidex.core.data.Frame.PixelFormat.NV21, 0);
            FrameCapture.this.listener.onFrame(checkFrame, grayScaleCheckFrame);
        }
    }

    /**
     * Each call returns a new analyzer, and every analyzer shares this capture's listener and
     * size.
     */
    public final FrameAnalyzer createAnalyzer() {
        return new FrameAnalyzer();
    }

    /**
     * Holder for YuvConverter output; the capture paths read its data and stride.
     */
    public final static class Frame {
        public byte[] data;
        public int stride;
        public int width;
        public int height;
    }
}
