package com.google.firebase.appcheck.internal;

import com.google.gson.JsonIOException;

/**
 * Throw helpers. They are declared void but never return normally, so callers may still need a
 * return after the call.
 */
public final class a_2 {
    private a_2() {
    }

    public static void d(String message) {
        throw new RuntimeException(message);
    }

    /** Throws an IllegalArgumentException reading {@code prefix + value}. */
    public static void k(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    /** Throws an IllegalStateException reading {@code prefix + value}. */
    public static void l(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }

    /** Throws a JsonIOException reading {@code prefix + value}. */
    public static void m(Object value, String prefix) {
        throw new JsonIOException(prefix + value);
    }
}
