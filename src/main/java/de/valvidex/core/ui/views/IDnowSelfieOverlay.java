/*
 * Paints a nearly opaque grey layer over the whole view with a transparent oval cut out of it,
 * working in an offscreen bitmap that is then drawn onto the view's canvas. computeFrame is static
 * and depends only on the size given, so the oval's place can be computed without an instance.
 */
package de.valvidex.core.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class IDnowSelfieOverlay extends View {
    private RectF ovalRect;
    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;
    private Paint bitmapPaint = new Paint();
    private Paint backgroundPaint;
    private Paint clearPaint;

    public IDnowSelfieOverlay(Context context) {
        super(context);
        initialize();
    }

    public IDnowSelfieOverlay(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public IDnowSelfieOverlay(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initialize();
    }

    private void initialize() {
        offscreenCanvas = null;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.argb(242, 119, 119, 119));
        clearPaint = new Paint();
        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        ovalRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Created at the canvas size and reused while that size holds.
        if (offscreenCanvas == null || offscreenBitmap.getWidth() != canvas.getWidth()
                || offscreenBitmap.getHeight() != canvas.getHeight()) {
            offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offscreenBitmap);
        }

        float screenWidth = canvas.getWidth();
        float screenHeight = canvas.getHeight();
        ovalRect.set(computeFrame(screenWidth, screenHeight));

        // The reused bitmap is emptied on every draw, so content from the previous frame does not
        // show through.
        offscreenBitmap.eraseColor(Color.TRANSPARENT);
        offscreenCanvas.drawRect(0, 0, offscreenCanvas.getWidth(), offscreenCanvas.getHeight(), backgroundPaint);
        // CLEAR sets the oval's pixels in the bitmap to transparent instead of painting over them.
        offscreenCanvas.drawOval(ovalRect, clearPaint);

        canvas.drawBitmap(offscreenBitmap, 0, 0, bitmapPaint);
    }

    /**
     * The oval is 45% of the height tall and 0.85 of that wide, centered horizontally and lifted
     * by 18% of the height. Example for 1000 x 2000: h = 900, w = 765, y1 = 550, x1 = 117.5, hf =
     * 360, giving (117.5, 190, 882.5, 1090).
     */
    public static RectF computeFrame(float screenWidth, float screenHeight) {
        float h = 0.45f * screenHeight;
        float w = 0.85f * h;

        float hf = 0.18f * screenHeight;

        // Coordinates of the top left corner
        float y1 = (screenHeight - h) / 2;
        float x1 = (screenWidth - w) / 2;

        float top = Math.abs(y1 - hf); // top
        float bottom = (screenHeight - y1) - hf; // bottom
        float left = x1;
        float right = screenWidth - x1;

        return new RectF(left, top, right, bottom);
    }
}
