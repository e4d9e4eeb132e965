/*
 * Lottie toggle for a flash light: on and off are shown by overriding or clearing the opacity of
 * the layers under disabledState. Each click flips the flashLightOn flag, tints every layer white
 * and then notifies the registered listener. The content description follows the state through
 * localized strings.
 */
package de.valvidex.core.ui.component;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.valvidex.core.util.LocalizedStrings;

/**
 * Control to turn the flash light on and off.
 */
public class IDnowLottieFlashLight extends LottieAnimationView {
	public static interface OnFlashLightClickListener {
		void onFlashLightClick();
	}

	private OnFlashLightClickListener flashLightClickListener;
	public boolean flashLightOn;
	public boolean initialized;
	/**
	 * Mirrors whether the host currently allows the control (cleared while offline).
	 */
	public boolean clickEnabled = true;

	public IDnowLottieFlashLight(Context context) {
		super(context);
		init();
	}

	public IDnowLottieFlashLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IDnowLottieFlashLight(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// start with a turned off light
		turnOff();

		// Set only after turnOff has run once, so it marks that the initial off state is in place.
		this.initialized = true;
		setOnClickListener(v -> {
            if (flashLightOn) {
                turnOff();
            } else {
                turnOn();
            }

			// The KeyPath "**" matches every layer, so the white SRC_ATOP filter recolours the
			// whole animation; it is added again on each click.
			addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, (SimpleLottieValueCallback) new SimpleLottieValueCallback<ColorFilter>() {
				@Override
				public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
					return new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
				}
			});

			// The listener is called without a null check, so setFlashLightOnClick has to be
			// called before the first click.
			flashLightClickListener.onFlashLightClick();
		});
	}

	public final void turnOn() {
		flashLightOn = true;
		// Opacity 0 hides the disabledState layers, leaving the on look.
		addValueCallback(new KeyPath("disabledState", "**"), LottieProperty.OPACITY, new LottieValueCallback<>(0));
		setClickable(true);
		setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.flashlight.on"));
	}

	public final void turnOff() {
		flashLightOn = false;
		applyLayerOpacity("disabledState");
		setClickable(true);
		setContentDescription(LocalizedStrings.getLocalizedString("idnow.platform.label.flashlight.off"));
	}

	// clears the opacity override of the given layer
	private void applyLayerOpacity(String layer) {
		// A null callback removes the override, so those layers go back to the opacity the
		// animation itself defines.
		addValueCallback(new KeyPath(layer, "**"), LottieProperty.OPACITY, (LottieValueCallback) null);
	}

	public void setFlashLightOnClick(OnFlashLightClickListener clickListener) {
		this.flashLightClickListener = clickListener;
	}
}
