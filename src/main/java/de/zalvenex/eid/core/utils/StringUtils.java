/*
 * Null-or-empty helpers for strings; toNullIfEmpty turns "" into null and returns any other value
 * unchanged.
 */
package de.zalvenex.eid.core.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String toNullIfEmpty(String value) {
        return isNullOrEmpty(value) ? null : value;
    }
}
