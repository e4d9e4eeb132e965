/*
 * Checkbox drawn by a Lottie animation: a click toggles the state, checking plays the animation
 * once and reports the change when it ends, while unchecking jumps back to the first frame and
 * reports at once. The view registers itself as its own animator listener for that deferred
 * report.
 */
package de.valvidex.core.ui.component;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.airbnb.lottie.LottieAnimationView;

public class IDnowLottieCheckBox extends LottieAnimationView implements Animator.AnimatorListener, Checkable {
	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked);
	}

	private boolean animateOnCheck;
	private boolean checked;
	private OnCheckedChangeListener checkedChangeListener;

	public IDnowLottieCheckBox(Context context) {
		super(context);
		this.animateOnCheck = true;

		setupListeners();
	}

	public IDnowLottieCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.animateOnCheck = true;

		setupListeners();
	}

	public IDnowLottieCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.animateOnCheck = true;

		setupListeners();
	}

	private void setupListeners() {
		setOnClickListener(v -> {
			toggle();
		});

		// One play per check, and the speed factor of 2 halves the animation's duration.
		setRepeatCount(0);
		setSpeed(2f);
		addAnimatorListener(this);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		if (checked) {
			// listener is notified once the animation ends
			playAnimation();
		} else {
			// Progress 0 shows the first, unchecked frame without animating.
			setProgress(0);
			if (this.checkedChangeListener != null) {
				this.checkedChangeListener.onCheckedChanged(checked);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Reports the value held when the animation ends, not necessarily the one that started it.
		if (this.checkedChangeListener != null)
			this.checkedChangeListener.onCheckedChanged(checked);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
		this.checkedChangeListener = checkedChangeListener;
	}
}
