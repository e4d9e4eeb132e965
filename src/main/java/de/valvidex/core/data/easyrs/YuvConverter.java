package de.valvidex.core.data.easyrs;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

public final class YuvConverter {

    public static Bitmap yuvToBitmap(RenderScript renderScript, final byte[] yuvData, final int width, final int height) {
        return convert(renderScript, new YuvData(yuvData, width, height));
    }

    /**
     * Converts YUV image to a {@link android.graphics.Bitmap Bitmap}.
     *
     * @param v YUV image
     * @return {@link android.graphics.Bitmap Bitmap} in {@code ARGB_8888}
     */
    private static Bitmap convert(RenderScript renderScript, YuvData v) {

        //create the input allocation
        final Allocation in = Allocation.createTyped(
            renderScript,
            new Type.Builder(renderScript, Element.U8(renderScript)).setX(v.data.length).create(),
            Allocation.USAGE_SCRIPT);
        //set YUV data
        in.copyFrom(v.data);

        //create output allocation
        final Type.Builder resultType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
            .setX(v.width)
            .setY(v.height);
        // Output is RGBA_8888 at width by height, matching the ARGB_8888 bitmap it is copied into.
        final Allocation out = Allocation.createTyped(renderScript, resultType.create());

        //create intrinsic script
        final ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(renderScript, Element.RGBA_8888(renderScript));
        // The intrinsic reads the input as one flat byte allocation sized to data.length, not to
        // width by height.
        yuvToRgbIntrinsic.setInput(in);

        //runit
        yuvToRgbIntrinsic.forEach(out);

        //get pixel data
        final Bitmap ret = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888);
        // The bitmap and the allocation must have the same dimensions for this copy.
        out.copyTo(ret);
        yuvToRgbIntrinsic.destroy();
        in.destroy();
        out.destroy();


        return ret;
    }
}
