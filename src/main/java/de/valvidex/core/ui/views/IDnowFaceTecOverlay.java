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

import de.valvidex.core.ui.ThemeColors;

/**
 * Custom view that paints a dimmed overlay with a transparent, outlined oval cut-out.
 *
 * This view only provides the graphic rendering.
 * It is similar to {@link IDnowSelfieOverlay}.
 */
public class IDnowFaceTecOverlay extends View {

    private RectF ovalRect;

    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;

    private Paint bitmapPaint = new Paint();
    private Paint backgroundPaint;
    private Paint clearPaint;
    private Paint strokePaint;

    private float widthRatio;
    private float heightRatio;

    public IDnowFaceTecOverlay(Context context) {
        super(context);
        initPaints();
    }

    public IDnowFaceTecOverlay(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public IDnowFaceTecOverlay(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        offscreenCanvas = null;

        widthRatio = 0.67f;
        heightRatio = 0.45f;

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.argb(242, 119, 119, 119));

        clearPaint = new Paint();
        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokePaint = new Paint();
        strokePaint.setColor(ThemeColors.getColor(ThemeColors.ColorKey.WHITE));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10);

        ovalRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen bitmap is created at the canvas size and reused while that size holds;
        // later draws first wipe it to transparent.
        if (offscreenCanvas == null || offscreenBitmap.getWidth() != canvas.getWidth()
                || offscreenBitmap.getHeight() != canvas.getHeight()) {
            offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offscreenBitmap);
        } else {
            offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        float canvasWidth = canvas.getWidth();
        float canvasHeight = canvas.getHeight();
        ovalRect.set(computeOvalRect(canvasWidth, canvasHeight));

        offscreenCanvas.drawRect(0, 0, offscreenCanvas.getWidth(), offscreenCanvas.getHeight(), backgroundPaint);
        // CLEAR erases only pixels of the offscreen bitmap, so the oval becomes a hole showing
        // whatever lies beneath this view once the bitmap is drawn.
        offscreenCanvas.drawOval(ovalRect, clearPaint);
        // The outline must follow the clear, otherwise the clear would erase the inner half of the
        // 10 px stroke.
        offscreenCanvas.drawOval(ovalRect, strokePaint);

        canvas.drawBitmap(offscreenBitmap, 0, 0, bitmapPaint);
    }

    /**
     * Calculate the position and shape of the oval "window" in the colored overlay
     * for the given canvas size.
     */
    public final RectF computeOvalRect(float screenWidth, float screenHeight) {
        // Oval height is 45% of the screen height and its width is 67% of that height, so the
        // shape does not depend on the screen width. hf lifts the oval by 10% of the screen
        // height. Example 1000x2000: h=900, w=603, hf=200, y1=550, x1=198.5, giving left 198.5,
        // top 350, right 801.5, bottom 1250.
        float h = IDnowFaceTecOverlay.this.heightRatio * screenHeight;
        float w = widthRatio * h;

        float hf = 0.1f * screenHeight;

        // Coordinates of the top left corner
        float y1 = (screenHeight - h) / 2;
        float x1 = (screenWidth - w) / 2;

        float top = Math.abs(y1 - hf);
        float bottom = (screenHeight - y1) - hf;
        float left = x1;
        float right = screenWidth - x1;

        return new RectF(left, top, right, bottom);
    }
}
