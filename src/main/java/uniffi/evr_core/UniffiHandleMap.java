package uniffi.evr_core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Objects handed to the native side by handle. Handles start at 1 and are never reused.
 */
public final class UniffiHandleMap<T> {
    private final ConcurrentHashMap<Long, T> map = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong(1L);

    public long insert(T obj) {
        long handle = counter.getAndIncrement();
        map.put(handle, obj);
        return handle;
    }

    public T get(long handle) {
        return map.get(handle);
    }

    public T remove(long handle) {
        return map.remove(handle);
    }
}
