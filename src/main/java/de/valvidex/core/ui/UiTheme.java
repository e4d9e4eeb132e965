package de.valvidex.core.ui;

/**
 * ThemeColors as the button components see it (UiTheme.ColorKey and UiTheme.getColor are
 * ThemeColors'), plus their text sizes.
 */
public class UiTheme extends ThemeColors {

    public enum TextSizeKey {
        NORMAL(16f);

        final float sizeDp;

        TextSizeKey(float sizeDp) {
            this.sizeDp = sizeDp;
        }
    }

    /**
     * In dp.
     */
    public static float getTextSize(TextSizeKey key) {
        return key.sizeDp;
    }
}
