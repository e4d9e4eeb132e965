/*
 * Slides a blue thumb, 80 dp wide and filling the height, back and forth across the layout's width
 * without end. onLayout or onAttachedToWindow starts the loop once; each leg's end callback starts
 * the next leg in the opposite direction. onDetachedFromWindow cancels the current leg and clears
 * the animating flag, so a later attach or layout starts a new loop; that flag, shared by these
 * three callbacks, stops them from starting a second loop.
 */
package de.valvidex.core.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class IDnowScanningProgressView extends FrameLayout {

    private View thumbView;
    private boolean animating = false;
    public ObjectAnimator slideAnimator;

    /**
     * Uses the system display density rather than the view's context; at density 2 this gives 160
     * px.
     */
    private static int thumbWidthPx() {
        return (int) (80 * Resources.getSystem().getDisplayMetrics().density);
    }

    public IDnowScanningProgressView(@NonNull Context context) {
        super(context);
        initThumb();
    }

    private void initThumb() {
        thumbView = new View(getContext());
        thumbView.setBackgroundColor(Color.BLUE);
        addView(thumbView);

        // addView has given the thumb FrameLayout.LayoutParams, so the cast holds.
        FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
        frameLayout.width = thumbWidthPx();
        frameLayout.height = LayoutParams.MATCH_PARENT;

        thumbView.setLayoutParams(frameLayout);
    }

    public IDnowScanningProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initThumb();
    }

    public IDnowScanningProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThumb();
    }

    public IDnowScanningProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initThumb();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Starts the loop on the first layout only, when the width is known; the flag is reset
        // only on detach, so later layouts leave the running loop alone.
        if (!animating) {
            animating = true;
            slideThumb(1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only when a layout has already given the view a width; otherwise the next
        // onLayout starts it.
        if (!animating && getWidth() > 0) {
            animating = true;
            slideThumb(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling runs onAnimationCancel before onAnimationEnd, so the listener's cancelled
        // flag stops the next leg from starting.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        animating = false;
        super.onDetachedFromWindow();
    }

    // Moves the thumb to the right end (direction 1) or left end (direction 0), then back again
    private void slideThumb(int direction) {
        // Direction 1 targets x = view width minus thumb width, direction 0 targets x = 0; a 1000
        // px view with a 160 px thumb gives stopPosition 840. With one value, ofFloat animates
        // from the thumb's current x, and each leg lasts 1300 ms.
        int stopPosition = ((getWidth() - thumbView.getWidth()));
        slideAnimator = ObjectAnimator.ofFloat(thumbView, "x", (direction * stopPosition));
        slideAnimator.setDuration(1300);

        slideAnimator.addListener(new Animator.AnimatorListener() {
            // Each leg gets its own listener, so the weak reference and cancelled flag belong to
            // that leg only.
            WeakReference<IDnowScanningProgressView> viewRef = new WeakReference<>(IDnowScanningProgressView.this);
            boolean cancelled = false;

            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (viewRef.get() == null || cancelled) {
                    return;
                }
                // (direction + 1) % 2 flips 1 to 0 and 0 to 1.
                slideThumb((direction + 1) % 2);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });

        slideAnimator.start();
    }

    public void setThumbBackgroundColor(int color) {
        thumbView.setBackgroundColor(color);
    }

    public void setThumbBackgroundResource(int resId) {
        thumbView.setBackgroundResource(resId);
    }

    /**
     * The slide target is read from the thumb's width when each leg starts, so a new width takes
     * effect from the next leg.
     */
    public void setThumbWidth(int width) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
        layoutParams.width = width;
        thumbView.setLayoutParams(layoutParams);
    }

}
