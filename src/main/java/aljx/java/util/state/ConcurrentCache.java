/*
 * Wraps a HashMap in methods that each synchronize on the cache instance, so calls from several
 * threads run one at a time.
 */
package aljx.java.util.state;

import java.util.HashMap;
import java.util.Map;

/**
 * A thread-safe key-value cache; a null value may be stored.
 */
public class ConcurrentCache {

    private final Map<String, Object> mMap = new HashMap<String, Object>();

    /**
     * A null result means either that the key is absent or that null was stored; callers cannot
     * tell these apart.
     */
    public synchronized Object get(String key) {
        return mMap.get(key);
    }

    public synchronized void put(String key, Object value) {
        mMap.put(key, value);
    }

    public synchronized void remove(String key) {
        mMap.remove(key);
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
