package de.valvidex.core.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * The colours of the ident screens. Each key has a default; the server's customizations
 * (key "public.idnow.platform.color." + the key's name in lower case, value "#RRGGBB" or
 * "#AARRGGBB") replace it for the session.
 */
public class ThemeColors {

    /**
     * A tint of this value means "leave the animation's own colours" (see LottieHelper).
     */
    public static final Integer DEFAULT_GRAY = 0xFF9E9E9E;

    public static final String CUSTOMIZATION_PREFIX = "public.idnow.platform.color.";

    public enum ColorKey {
        BLACK(0xFF000000),
        WHITE(0xFFFFFFFF),
        TEXT(0xFF1F1F1F),
        PRIMARY(0xFF2B5CE6),
        PRIMARY_DARK(0xFF1B3FA8),
        PRIMARY_VARIANT(0xFF5C85F0),
        PRIMARY_HEADER(0xFF1F1F1F),
        PRIMARY_ILLUSTRATIONS(0xFF2B5CE6),
        PRIMARY_BUTTON(0xFF2B5CE6),
        PRIMARY_BUTTON_PRESSED(0xFF1B3FA8),
        PRIMARY_BUTTON_TEXT(0xFFFFFFFF),
        SECONDARY_BUTTON(0xFFFFFFFF),
        SECONDARY_BUTTON_OUTLINE(0xFF2B5CE6),
        SECONDARY_BUTTON_TEXT(0xFF2B5CE6),
        BUTTON_DISABLED(0xFFC4C4C4),
        BUTTON_GREY(0xFF8A8A8A),
        GRAY_1(0xFFB0B0B0),
        GRAY_2(0xFF6E6E6E),
        ERROR(0xFFD32F2F),
        ERROR_TEXT_COLOR(0xFFC62828),
        WARNING_TEXT_COLOR(0xFFE65100),
        INFO_TEXT_COLOR(0xFF1565C0),
        SUCCESS_COLOR(0xFF2E7D32),
        IDCARD_BORDER_NORMAL(0xFFFFFFFF);

        final int defaultColor;

        ColorKey(int defaultColor) {
            this.defaultColor = defaultColor;
        }
    }

    private static final Map<ColorKey, Integer> customColors = new EnumMap<>(ColorKey.class);

    public static int getColor(ColorKey key) {
        Integer custom = customColors.get(key);
        return custom != null ? custom : key.defaultColor;
    }

    /**
     * Replaces the colours named in the map; entries that do not parse keep the previous value.
     * A null map changes nothing.
     */
    public static void applyCustomColors(Map<String, String> customizations) {
        if (customizations == null) {
            return;
        }
        for (ColorKey key : ColorKey.values()) {
            String value = customizations.get(CUSTOMIZATION_PREFIX + key.name().toLowerCase(Locale.ROOT));
            if (value != null) {
                try {
                    customColors.put(key, Color.parseColor(value.trim()));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    public static void applyStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(getColor(ColorKey.PRIMARY_DARK));
    }

    /**
     * States for getGradientColors, in the same order: pressed, enabled, anything else.
     */
    public static int[][] getStateColorList() {
        return new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        };
    }

    public static int[] getGradientColors() {
        return new int[]{
                getColor(ColorKey.PRIMARY_BUTTON_PRESSED),
                getColor(ColorKey.PRIMARY_BUTTON),
                getColor(ColorKey.BUTTON_DISABLED)
        };
    }

    public static void setPaintColor(Paint paint, int color) {
        paint.setColor(color);
    }
}
