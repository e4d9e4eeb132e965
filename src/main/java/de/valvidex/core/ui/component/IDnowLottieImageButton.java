/*
 * Lottie image button that tints its normalState layers. A press tints them with the pressed color
 * and a release or cancel removes the tint; disable() replaces it with the disabled color and
 * enable() clears it. The pressed flag gates the touch handling, and because it starts false, the
 * press tint only works after enable() has been called.
 */
package de.valvidex.core.ui.component;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.valvidex.core.ui.UiTheme;

public class IDnowLottieImageButton extends LottieAnimationView {
	/**
	 * True between enable() and disable(); the touch listener reads this flag, not View's own
	 * pressed state.
	 */
	private boolean pressed;

	public IDnowLottieImageButton(Context context) {
		super(context);
		setupTouchListener();
	}

	public IDnowLottieImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTouchListener();
	}

	public IDnowLottieImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupTouchListener();
	}

	private void setupTouchListener() {
		setOnTouchListener((view, motionEvent) -> {
			// touches are only handled while the button is enabled
			if (pressed) {
				// if pressed apply a filter
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					addValueCallback(new KeyPath("normalState", "**"), LottieProperty.COLOR_FILTER, (SimpleLottieValueCallback) new SimpleLottieValueCallback<ColorFilter>() {
						@Override
						public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
							return new PorterDuffColorFilter(UiTheme.getColor(UiTheme.ColorKey.PRIMARY_BUTTON_PRESSED), PorterDuff.Mode.SRC_ATOP);
						}
					});
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					// else reset
					resetNormalFilter();
				}
			}
			// Returning false leaves the event unconsumed, so normal click handling still runs.
			return false;
		});

		// Starts with no tint in place.
		resetNormalFilter();
	}

	private void resetNormalFilter() {
		addValueCallback(new KeyPath("normalState", "**"), LottieProperty.COLOR_FILTER, (SimpleLottieValueCallback) new SimpleLottieValueCallback<ColorFilter>() {
			@Override
			public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
				// A null filter draws those layers in their own colors.
				return null;
			}
		});
	}

	public final void disable() {
		// With the flag false the touch listener ignores events, so a release cannot clear the
		// disabled tint.
		pressed = false;

		this.setClickable(false);
		addValueCallback(new KeyPath("normalState", "**"), LottieProperty.COLOR_FILTER, (SimpleLottieValueCallback) new SimpleLottieValueCallback<ColorFilter>() {
			@Override
			public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
				return new PorterDuffColorFilter(UiTheme.getColor(UiTheme.ColorKey.BUTTON_DISABLED), PorterDuff.Mode.SRC_ATOP);
			}
		});
	}

	public final void enable() {
		pressed = true;

		this.setClickable(true);
		resetNormalFilter();
	}
}
