package app.auth;

import java.util.function.Function;

/**
 * Mapping function for ConcurrentHashMap.computeIfAbsent: gives each key its own new lock object,
 * so work for one key is serialized without blocking other keys.
 */
public final class LockMapper implements Function<Object, Object> {
    public final int kind;

    public LockMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object key) {
        return new Object();
    }
}
