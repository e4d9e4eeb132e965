/*
 * Styles a text button whose background is a state list of gradient shapes. Construction applies
 * the theme's text settings and the selector resource, takes the first two shape children out of
 * it, rounds their corners, and then lets setEnabled paint their strokes and text colors. Both
 * shape fields are filled in applyGhostStyle and read by every later setEnabled call, so
 * setEnabled relies on that method having run.
 */
package de.valvidex.core.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import de.valvidex.core.store.FontLoader;
import de.valvidex.core.ui.UiTheme;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.CustomerConfig;
import de.valvidex.render.R;

public class IDnowGhostButton extends AppCompatButton {
    private GradientDrawable strokeDrawable;
    private GradientDrawable outlineDrawable;
    /**
     * Kept because applyGhostStyle reads it for the font and the dp conversions; each constructor
     * assigns it before calling that method.
     */
    private Context context;

    public IDnowGhostButton(Context context) {
        super(context);
        this.context = context;
        applyGhostStyle();
    }

    public IDnowGhostButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // The styled attributes are obtained and recycled without any value being read, so
        // attributes in this set do not change the look.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.IDnowButtonAttrs, 0, 0);
        a.recycle();
        this.context = context;
        applyGhostStyle();
    }

    public IDnowGhostButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        applyGhostStyle();
    }

    private void applyGhostStyle() {
        setTextColor(UiTheme.getColor(UiTheme.ColorKey.SECONDARY_BUTTON_TEXT));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiTheme.getTextSize(UiTheme.TextSizeKey.NORMAL));
        setTypeface(FontLoader.loadTypeface(context, "regular"));
        setAllCaps(false);
        setBackgroundResource(R.drawable.idnow_button_primary_selector);
        setPadding(IDnowCommonUtils.dpToPx(context, 10), IDnowCommonUtils.dpToPx(context, 4), IDnowCommonUtils.dpToPx(context, 10), IDnowCommonUtils.dpToPx(context, 4));

        // The casts assume the selector resource inflates to a StateListDrawable whose first two
        // children are GradientDrawables; index 0 becomes the stroke shape and index 1 the outline
        // shape.
        StateListDrawable background = (StateListDrawable) getBackground();
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) background.getConstantState();
        Drawable[] drawableItems = dcs.getChildren();
        strokeDrawable = ((GradientDrawable) drawableItems[0]);
        outlineDrawable = ((GradientDrawable) drawableItems[1]);
        if (outlineDrawable != null && strokeDrawable != null) {
            // The button corner radius setting is in dp, so it is converted to pixels for the drawable.
            outlineDrawable.setCornerRadius(IDnowCommonUtils.dpToPx(context, CustomerConfig.getInstance().getCompressionLimit()));
            strokeDrawable.setCornerRadius(IDnowCommonUtils.dpToPx(context, CustomerConfig.getInstance().getCompressionLimit()));
        }
        // Runs last because setEnabled strokes both shape fields, and it also replaces the plain
        // text color set above with a state list.
        setEnabled(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            strokeDrawable.setStroke(3, UiTheme.getColor(UiTheme.ColorKey.SECONDARY_BUTTON_OUTLINE));
            outlineDrawable.setStroke(3, UiTheme.getColor(UiTheme.ColorKey.PRIMARY_DARK));
            // Specs are tried in order, so a pressed enabled button gets PRIMARY_DARK and an
            // enabled unpressed one SECONDARY_BUTTON_OUTLINE.
            setTextColor(new ColorStateList(createStateList(), new int[]{UiTheme.getColor(UiTheme.ColorKey.PRIMARY_DARK), UiTheme.getColor(UiTheme.ColorKey.SECONDARY_BUTTON_OUTLINE)}));
            setClickable(true);
        } else {
            strokeDrawable.setStroke(3, UiTheme.getColor(UiTheme.ColorKey.BUTTON_DISABLED));
            // A disabled view matches neither spec, so the list falls back to its default, the
            // first color; both entries are BUTTON_DISABLED, so the text has that color in every
            // state.
            setTextColor(new ColorStateList(createStateList(), new int[]{UiTheme.getColor(UiTheme.ColorKey.BUTTON_DISABLED), UiTheme.getColor(UiTheme.ColorKey.BUTTON_DISABLED)}));
            setClickable(false);
        }
        super.setEnabled(enabled);
        // Re-resolves the drawable and text states so the new stroke and colors show without
        // waiting for another state change.
        refreshDrawableState();
    }

    private static int[][] createStateList() {
        return new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled},
        };
    }
}
