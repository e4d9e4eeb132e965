/*
 * Draws four rounded corner brackets at points the caller supplies, each bracket with its own
 * paint color. updateCorners stores the four points, colors the four paints and rebuilds one Path
 * per corner, then requests a redraw; onDraw only strokes those paths. The paths are created only
 * in updateCorners, so it must run before the view first draws. setColor recolors all four
 * brackets at once and leaves their geometry as the last updateCorners built it.
 */
package de.valvidex.core.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.OffscreenPoint;

public class IDnowIDCardBorder extends View {
    /**
     * Each point keeps its x in offscreenPosition[0] and its y in offscreenPosition[1];
     * updateCorners writes both and then builds the paths from them.
     */
    private OffscreenPoint topLeftPoint;
    private OffscreenPoint topRightPoint;
    private OffscreenPoint bottomRightPoint;
    private OffscreenPoint bottomLeftPoint;
    private Path bottomLeftPath;
    private Path topLeftPath;
    private Path topRightPath;
    private Path bottomRightPath;
    private Paint bottomLeftPaint;
    private Paint topLeftPaint;
    private Paint topRightPaint;
    private Paint bottomRightPaint;

    public IDnowIDCardBorder(Context context) {
        super(context);
        initPaintsAndPoints();
    }

    public IDnowIDCardBorder(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initPaintsAndPoints();
    }

    public IDnowIDCardBorder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaintsAndPoints();
    }

    /**
     * Applies one color to all four paints and schedules a redraw; the corner paths are not
     * rebuilt.
     */
    public void setColor(int color) {
        ThemeColors.setPaintColor(topLeftPaint, color);
        ThemeColors.setPaintColor(topRightPaint, color);
        ThemeColors.setPaintColor(bottomLeftPaint, color);
        ThemeColors.setPaintColor(bottomRightPaint, color);
        postInvalidate();
    }

    private void initPaintsAndPoints() {
        topLeftPaint = new Paint();
        topRightPaint = new Paint();
        bottomRightPaint = new Paint();
        bottomLeftPaint = new Paint();
        configureStroke(topLeftPaint);
        configureStroke(topRightPaint);
        configureStroke(bottomLeftPaint);
        configureStroke(bottomRightPaint);
        topLeftPoint = new OffscreenPoint();
        topRightPoint = new OffscreenPoint();
        bottomRightPoint = new OffscreenPoint();
        bottomLeftPoint = new OffscreenPoint();
    }

    /**
     * Points arrive clockwise from the top left: (x1,y1) top left, (x2,y2) top right, (x3,y3)
     * bottom right, (x4,y4) bottom left, with color1 to color4 in the same order. Every call
     * allocates four new paths that replace the previous ones.
     */
    public final void updateCorners(
            float x1,
            float y1,
            float x2,
            float y2,
            float x3,
            float y3,
            float x4,
            float y4,
            int color1,
            int color2,
            int color3,
            int color4
    ) {
        ThemeColors.setPaintColor(topLeftPaint, color1);
        ThemeColors.setPaintColor(topRightPaint, color2);
        ThemeColors.setPaintColor(bottomRightPaint, color3);
        ThemeColors.setPaintColor(bottomLeftPaint, color4);

        topLeftPoint.offscreenPosition[0] = x1;
        topLeftPoint.offscreenPosition[1] = y1;
        topRightPoint.offscreenPosition[0] = x2;
        topRightPoint.offscreenPosition[1] = y2;
        bottomRightPoint.offscreenPosition[0] = x3;
        bottomRightPoint.offscreenPosition[1] = y3;
        bottomLeftPoint.offscreenPosition[0] = x4;
        bottomLeftPoint.offscreenPosition[1] = y4;

        // Each bracket arm reaches strokeLength from its point, and each arc sits in a square box
        // whose side is radius, so the arc's own radius is half that value.
        int strokeLength = IDnowCommonUtils.dpToPx(getContext(), 40);
        int radius = IDnowCommonUtils.dpToPx(getContext(), 20);

        // Example with strokeLength 80 and radius 40 and a top-left point at (100,200): start at
        // (100,280), line to (100,240), straight on to the arc start (100,220), arc to (120,200),
        // then a line to (180,200).
        topLeftPath = new Path();
        topLeftPath.moveTo(
                topLeftPoint.offscreenPosition[0],
                topLeftPoint.offscreenPosition[1] + strokeLength
        );
        topLeftPath.lineTo(
                topLeftPoint.offscreenPosition[0],
                topLeftPoint.offscreenPosition[1] + radius
        );
        // arcTo without forceMoveTo joins the previous point to the arc start with a straight
        // line; starting at 180 degrees and sweeping 90 clockwise runs from the box's left
        // midpoint to its top midpoint.
        topLeftPath.arcTo(
                new RectF(
                        topLeftPoint.offscreenPosition[0],
                        topLeftPoint.offscreenPosition[1],
                        topLeftPoint.offscreenPosition[0] + radius,
                        topLeftPoint.offscreenPosition[1] + radius
                ),
                180, 90
        );
        topLeftPath.lineTo(
                topLeftPoint.offscreenPosition[0] + strokeLength,
                topLeftPoint.offscreenPosition[1]);
        topRightPath = new Path();
        topRightPath.moveTo(
                topRightPoint.offscreenPosition[0] - strokeLength,
                topRightPoint.offscreenPosition[1]
        );
        topRightPath.lineTo(
                topRightPoint.offscreenPosition[0] - radius,
                topRightPoint.offscreenPosition[1]
        );
        // From the box's top midpoint (-90 degrees) clockwise to its right midpoint, so this
        // bracket's arms run left of and below the point.
        topRightPath.arcTo(
                new RectF(
                        topRightPoint.offscreenPosition[0] - radius,
                        topRightPoint.offscreenPosition[1],
                        topRightPoint.offscreenPosition[0],
                        topRightPoint.offscreenPosition[1] + radius
                ),
                -90, 90
        );
        topRightPath.lineTo(
                topRightPoint.offscreenPosition[0],
                topRightPoint.offscreenPosition[1] + strokeLength
        );
        bottomRightPath = new Path();
        bottomRightPath.moveTo(
                bottomRightPoint.offscreenPosition[0],
                bottomRightPoint.offscreenPosition[1] - strokeLength
        );
        bottomRightPath.lineTo(
                bottomRightPoint.offscreenPosition[0],
                bottomRightPoint.offscreenPosition[1] - radius
        );
        // Starts at the box's left midpoint and sweeps 90 degrees counter-clockwise to its bottom
        // midpoint, so this bracket's horizontal arm extends to the right of x3, out to x3 plus
        // strokeLength, and its vertical arm rises above y3.
        bottomRightPath.arcTo(
                new RectF(
                        bottomRightPoint.offscreenPosition[0],
                        bottomRightPoint.offscreenPosition[1] - radius,
                        bottomRightPoint.offscreenPosition[0] + radius,
                        bottomRightPoint.offscreenPosition[1]
                ),
                180, -90
        );
        bottomRightPath.lineTo(
                bottomRightPoint.offscreenPosition[0] + strokeLength,
                bottomRightPoint.offscreenPosition[1]
        );
        bottomLeftPath = new Path();
        bottomLeftPath.moveTo(
                bottomLeftPoint.offscreenPosition[0],
                bottomLeftPoint.offscreenPosition[1] - strokeLength
        );
        bottomLeftPath.lineTo(
                bottomLeftPoint.offscreenPosition[0],
                bottomLeftPoint.offscreenPosition[1] - radius
        );
        // Sweeps clockwise from the box's right midpoint to its bottom midpoint, so the arms
        // extend above and to the left of the point.
        bottomLeftPath.arcTo(
                new RectF(
                        bottomLeftPoint.offscreenPosition[0] - radius,
                        bottomLeftPoint.offscreenPosition[1] - radius,
                        bottomLeftPoint.offscreenPosition[0],
                        bottomLeftPoint.offscreenPosition[1]
                ),
                0, 90
        );
        bottomLeftPath.lineTo(
                bottomLeftPoint.offscreenPosition[0] - strokeLength,
                bottomLeftPoint.offscreenPosition[1]
        );

        // postInvalidate may be called off the UI thread; the redraw itself then runs on the UI
        // thread.
        postInvalidate();
    }

    /**
     * Round caps and joins round off the open arm ends and the joints at the arcs; the stroke
     * width of 15 is in pixels and not scaled by density.
     */
    private static void configureStroke(Paint paint) {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(15);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each path is stroked with its own paint, so each corner can show a different color.
        canvas.drawPath(topLeftPath, topLeftPaint);
        canvas.drawPath(topRightPath, topRightPaint);
        canvas.drawPath(bottomRightPath, bottomRightPaint);
        canvas.drawPath(bottomLeftPath, bottomLeftPaint);
    }
}
