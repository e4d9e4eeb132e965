/*
 * Covers the whole view with a nearly opaque grey layer and cuts a transparent rounded rectangle
 * out of it. The layer is painted into an offscreen bitmap, where the CLEAR mode sets the window's
 * pixels to transparent, and that bitmap is then drawn onto the view's canvas. computeFrame sizes
 * the window from the view width, 92% of it wide and heightRatio times that width tall, centered
 * both ways; setHeightRatio changes that aspect and redraws.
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

public class IDnowLNIDcardOverlay extends View {
    private RectF frameRect;
    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;
    private Paint bitmapPaint = new Paint();
    private Paint backgroundPaint;
    private Paint clearPaint;
    private float widthRatio;
    private float heightRatio;
    private float canvasWidth;
    private float canvasHeight;

    public IDnowLNIDcardOverlay(Context context) {
        super(context);
        initialize();
    }

    public IDnowLNIDcardOverlay(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initialize();
    }

    public IDnowLNIDcardOverlay(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        offscreenCanvas = null;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.argb(242, 119, 119, 119));
        clearPaint = new Paint();
        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        frameRect = new RectF();
        // Defaults give a window 0.65 times as tall as it is wide.
        widthRatio = 0.92f;
        heightRatio = 0.65f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Created at the canvas size and reused while that size holds; later draws wipe it to
        // transparent first.
        if (offscreenCanvas == null || offscreenBitmap.getWidth() != canvas.getWidth()
                || offscreenBitmap.getHeight() != canvas.getHeight()) {
            offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offscreenBitmap);
        } else {
            offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        frameRect.set(computeFrame(canvasWidth, canvasHeight));

        offscreenCanvas.drawRect(0, 0, offscreenCanvas.getWidth(), offscreenCanvas.getHeight(), backgroundPaint);
        // CLEAR with a 30 px corner radius makes the window fully transparent in the bitmap, so
        // only the grey surround remains when the bitmap is drawn.
        offscreenCanvas.drawRoundRect(frameRect, 30, 30, clearPaint);

        canvas.drawBitmap(offscreenBitmap, 0, 0, bitmapPaint);
    }

    /**
     * The value is a ratio of the frame width, not of the screen height; the width ratio is reset
     * to 0.92 on every call.
     */
    public final void setHeightRatio(float height) {
        widthRatio = 0.92f;
        heightRatio = height;
        invalidate();
    }

    /**
     * Example for 1000 x 2000: w = 920, h = 0.65 * 920 = 598, y1 = (2000 - 598) / 2 = 701, x1 =
     * 40, giving the rectangle (40, 701, 960, 1299).
     */
    public final RectF computeFrame(float screenWidth, float screenHeight) {
        float w = screenWidth * widthRatio;
        float h = heightRatio * w;

        float y1 = (float) ((screenHeight - h) / 2);
        float x1 = (screenWidth - w) / 2;

        // Top and bottom edges, vertically centered
        float top = Math.abs(y1);
        float bottom = screenHeight - y1;

        // Calculate left and right x coordinates based on the width
        float left = x1;
        float right = screenWidth - x1;

        return new RectF(left, top, right, bottom);
    }
}
