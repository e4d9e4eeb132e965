/*
 * Serves string lookups from one static map that callers can swap out through setCache.
 */
package de.valvidex.core.data;

import java.util.HashMap;
import java.util.Map;

public final class ConfigCache {
    private static Map<String, String> cache = new HashMap<String, String>();

    public static String getValue(String key) {
        // A null map, an empty map or a missing key each yield an empty string rather than null.
        if (cache != null && !cache.isEmpty() && cache.containsKey(key)) {
            return cache.get(key);
        } else {
            return "";
        }
    }

    /**
     * @param cache map that is used as the cache.
     */
    public static void setCache(Map<String, String> cache) {
        ConfigCache.cache = cache;
    }
}
