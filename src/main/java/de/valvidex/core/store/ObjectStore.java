package de.valvidex.core.store;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps objects in memory under a long key, so fragments pass only the key in their arguments.
 * stateSaved is set by a fragment that saved its state, so its entries outlive the fragment.
 */
public final class ObjectStore {
    public final Map<Long, Object> objects = new HashMap<>();
    public boolean stateSaved;
    private long nextKey = 1;

    public synchronized long put(Object value) {
        long key = nextKey++;
        objects.put(key, value);
        return key;
    }

    public synchronized Object get(long key) {
        return objects.get(key);
    }
}
