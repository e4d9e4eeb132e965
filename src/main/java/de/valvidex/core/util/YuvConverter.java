/*
 * Packs a three-plane camera Image into one FrameCapture.Frame byte array: the whole Y plane
 * first, then chroma, with row padding dropped. Chroma goes V before U. At pixel stride 1, V and U
 * are interleaved byte by byte over half-width rows. At other strides, raw runs are copied from
 * the V buffer.
 */
package de.valvidex.core.util;

import android.graphics.ImageFormat;
import android.media.Image;

import de.valvidex.core.capture.FrameCapture;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Converts android camera image to the {@link FrameCapture.Frame}
 */
public class YuvConverter {
    private static final String TAG = "YuvConverter";

    public static FrameCapture.Frame imageToYuvFrame(Image image) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();

        int width = image.getWidth();
        int height = image.getHeight();
        int bpp = ImageFormat.getBitsPerPixel(image.getFormat());
        int rowStride = planes[0].getRowStride();
        int pStride = planes[1].getPixelStride();
        FrameCapture.Frame frame = new FrameCapture.Frame();
        int dst = width * height;
        // Sized from the format's bits per pixel. For 640x480 YUV_420_888 (12 bits) that is 12 *
        // 307200 / 8 = 460800 bytes.
        frame.data = new byte[bpp * dst / 8];
        // These fields receive the remaining byte counts of the Y, V and U buffers, taken before
        // copying moves their positions.
        frame.stride = yBuffer.remaining();
        frame.height = vBuffer.remaining();
        frame.width = uBuffer.remaining();

        int yStrideFragment = rowStride - width;
        // With padded rows, each row copies width bytes and then skips rowStride - width. The loop
        // stops once that skip would reach the limit, since the final row has no trailing padding.
        if (width != rowStride) {
            dst = 0;
            for (int i = 0; i < height; i++) {
                yBuffer.get(frame.data, dst, width);
                dst += width;
                if (yBuffer.limit() <= (yBuffer.position() + yStrideFragment)) break;

                ((Buffer) yBuffer).position(yBuffer.position() + yStrideFragment);
            }
        } else {
            yBuffer.get(frame.data, 0, dst);
        }

        int chromaRows = height / 2;
        if (pStride == 1) {
            width /= 2;
        }

        for (int i = 0; i < chromaRows - 1; i++) {
            if (pStride == 1) {
                for (int j = 0; j < width; j++) {
                    frame.data[dst++] = vBuffer.get();

                    frame.data[dst++] = uBuffer.get();

                    if (j == width - 1) {
                        ((Buffer) uBuffer).position(uBuffer.position() + planes[1].getRowStride() - width);
                        ((Buffer) vBuffer).position(vBuffer.position() + planes[2].getRowStride() - width);
                    }
                }
            } else {
                vBuffer.get(frame.data, dst, width);
                ((Buffer) vBuffer).position(vBuffer.position() + yStrideFragment);
                dst += width;
            }
        }

        if (pStride != 1) {
            // The last V row ends at its final sample, so only width - pStride + 1 bytes remain.
            // With width 640 and stride 2 that is 639.
            vBuffer.get(frame.data, dst, width - pStride + 1);
        } else {
            for (int j = 0; j < width; j++) {
                frame.data[dst++] = vBuffer.get();

                frame.data[dst++] = uBuffer.get();
            }
        }

        return frame;
    }
}
