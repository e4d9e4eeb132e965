/*
 * Each check treats null as empty, so callers need no separate null guard; isValid and isNotNull
 * are the same test, and isNullOrEmpty uses the CharSequence isEmpty.
 */
package de.valvidex.core.util;

import java.util.Collection;

/**
 * Null-safe checks on objects, strings and collections; null counts as empty.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isValid(Object o) {
        return o != null;
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /**
     * Only length 0 counts, so a string of spaces such as " " is not empty.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }
}
