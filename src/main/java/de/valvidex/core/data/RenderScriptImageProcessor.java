package de.valvidex.core.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;

import de.valvidex.core.data.easyrs.YuvConverter;
import de.valvidex.core.data.easyrs.tools.base.RenderScriptHolder;
import de.valvidex.core.util.BitmapCompressor;

/**
 * Image operations share the single RenderScript context created for each instance.
 */
public final class RenderScriptImageProcessor implements ImageProcessor {



    public RenderScriptImageProcessor(Context context) {
        super();
        // Created once here and reused by every call rather than created per operation.
        this.renderScript = RenderScript.create(context);
    }

    /**
     * RenderScript context, which is shared between RenderScript operations.
     */
    private RenderScript renderScript;

    @Override
    public final DocumentInfo decodeYuv(final byte[] data, final int width, final int height) {
        // The result is an ARGB_8888 bitmap of width by height.
        return new DocumentInfo(YuvConverter.yuvToBitmap(this.renderScript, data, width, height)) ;
    }

    /**
     * Resizes an image using the bicubic {@link android.renderscript.ScriptIntrinsicResize ScriptIntrinsicResize}.
     *
     * @param info the {@link de.valvidex.core.data.DocumentInfo} instance with the image to resize.
     * @param width Width of the resulting image.
     * @param height Height of the resulting image.
     * @return The {@link de.valvidex.core.data.DocumentInfo} instance with the resized image, or null if the input has
     * no bitmap.
     */
    @Override
    public final DocumentInfo resize(final DocumentInfo info, final int width, final int height) {
        DocumentInfo result = null;
        if (isBitmapValid(info)) {
            final RenderScript renderScript = this.renderScript;
            final Bitmap sourceBitmap = info.bitmap;
            // The input allocation takes its element type from the source bitmap, so the output
            // keeps the same pixel format.
            final Allocation inputAllocation = Allocation.createFromBitmap(renderScript, sourceBitmap);
            final Element element = inputAllocation.getElement();
            final RenderScriptHolder inputHolder = new RenderScriptHolder(renderScript, inputAllocation, element);

            // The output bitmap uses the source config so that copyTo matches the allocation's
            // element.
            final Bitmap outputBitmap = Bitmap.createBitmap(width, height, sourceBitmap.getConfig());

            final Type outputType = Type.createXY(
                inputHolder.renderScript,
                inputHolder.allocation.getElement(),
                width, height);
            final Allocation outputAllocation = Allocation.createTyped(
                inputHolder.renderScript,
                outputType);

            final ScriptIntrinsicResize scriptIntrinsicResize =
                ScriptIntrinsicResize.create(inputHolder.renderScript);
            scriptIntrinsicResize.setInput(inputHolder.allocation);
            // Bicubic filtering scales to the output allocation's size, e.g. 1920x1080 down to
            // 640x360.
            scriptIntrinsicResize.forEach_bicubic(outputAllocation);

            outputAllocation.copyTo(outputBitmap);
            scriptIntrinsicResize.destroy();
            outputAllocation.destroy();
            outputType.destroy();
            inputAllocation.destroy();

            result = new DocumentInfo(outputBitmap);
        }
        return result;
    }

    @Override
    public final DocumentInfo crop(final DocumentInfo info, int left, int top, int width, int height) {
        DocumentInfo result = null;
        if (isBitmapValid(info)) {
            // Negative offsets are clamped to 0 before the bounds check; e.g. left -5 with width
            // 100 crops columns 0 to 99.
            left = left > 0 ? left : 0;
            top = top > 0 ? top : 0;
            // A crop running past the right or bottom edge returns null instead of letting
            // createBitmap throw.
            if ((left + width <= info.bitmap.getWidth()) && (top + height <= info.bitmap.getHeight())) {
                result = new DocumentInfo(Bitmap.createBitmap(info.bitmap, left, top, width, height));
            }
        }
        return result;
    }

    /**
     * Compresses the bitmap of the provided {@link de.valvidex.core.data.DocumentInfo} to JPEG.
     *
     * @param info the {@link de.valvidex.core.data.DocumentInfo} holding the bitmap to compress.
     * @param quality the JPEG quality.
     * @return the bitmap encoded in a byte array or {@code new byte[] {0, 0}} in case the input bitmap is null.
     *
     * @see BitmapCompressor#compressToJpeg(Bitmap, int)
     */
    @Override
    public final byte[] compress(final DocumentInfo info, final int quality) {
        byte[] result;
        if (isBitmapValid(info)) {
            // Quality is passed through unchanged, on the 0 to 100 scale.
            result = BitmapCompressor.compressToJpeg(info.bitmap, quality);
        } else {
            // Sentinel.
            result = new byte[] {0, 0};
        }
        return result;
    }



    /**
     * Checks if the {@link de.valvidex.core.data.DocumentInfo#bitmap} field is initialized.
     *
     * @param info the {@link de.valvidex.core.data.DocumentInfo} instance containing {@link Bitmap} to check.
     * @return {@code true} if {@link Bitmap} instance is not null and {@code false} otherwise.
     */
    private static boolean isBitmapValid(final DocumentInfo info) {
        return info != null && info.bitmap != null;
    }

}
