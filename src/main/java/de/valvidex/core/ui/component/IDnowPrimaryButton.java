/*
 * Filled text button styled from the theme. Its background color comes from a tint state list set
 * in setEnabled through IDnowCommonUtils, while the text color stays a single theme color. Corner
 * rounding is left to IDnowCommonUtils.setStateCornerRadius once the background resource is in
 * place.
 */
package de.valvidex.core.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import de.valvidex.core.store.FontLoader;
import de.valvidex.core.ui.UiTheme;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.R;

public class IDnowPrimaryButton extends AppCompatButton {
	public IDnowPrimaryButton(Context context) {
		super(context);
		applyPrimaryStyle(context);
	}

	public IDnowPrimaryButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		// Attributes are obtained and recycled unread, so this set changes nothing here.
		TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.IDnowButtonAttrs, 0, 0);
		a.recycle();
		applyPrimaryStyle(context);
	}

	public IDnowPrimaryButton(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		applyPrimaryStyle(context);
	}

	private void applyPrimaryStyle(Context context) {
		// setEnabled in this class uses no fields, so it can run before the rest of the styling.
		this.setEnabled(true);

		setTextColor(UiTheme.getColor(UiTheme.ColorKey.PRIMARY_BUTTON_TEXT));
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiTheme.getTextSize(UiTheme.TextSizeKey.NORMAL));
		setAllCaps(false);
		setTypeface(FontLoader.loadTypeface(context, "regular"));
        setBackgroundResource(R.drawable.idnow_button_primary_selector);
        setPadding(IDnowCommonUtils.dpToPx(context, 10), IDnowCommonUtils.dpToPx(context, 4), IDnowCommonUtils.dpToPx(context, 10), IDnowCommonUtils.dpToPx(context, 4));
		IDnowCommonUtils.setStateCornerRadius(context, this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			// The pressed spec is tried first: a pressed button gets PRIMARY_BUTTON_PRESSED, and
			// an enabled unpressed one gets PRIMARY_BUTTON.
			IDnowCommonUtils.setButtonTint(this, new ColorStateList(createStateList(), new int[] {UiTheme.getColor(UiTheme.ColorKey.PRIMARY_BUTTON_PRESSED), UiTheme.getColor(UiTheme.ColorKey.PRIMARY_BUTTON)}));
			setClickable(true);
		} else {
			// A disabled view matches neither spec and falls back to the first color, which is
			// BUTTON_DISABLED like the second.
			IDnowCommonUtils.setButtonTint(this, new ColorStateList(createStateList(), new int[] {UiTheme.getColor(UiTheme.ColorKey.BUTTON_DISABLED), UiTheme.getColor(UiTheme.ColorKey.BUTTON_DISABLED)}));
			setClickable(false);
		}
		super.setEnabled(enabled);
		refreshDrawableState();
	}

	private static int[][] createStateList() {
		return new int[][]{
			new int[]{android.R.attr.state_pressed},
			new int[]{android.R.attr.state_enabled},
		};
	}
}
