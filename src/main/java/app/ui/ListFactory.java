package app.ui;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Mapping function for Map.computeIfAbsent that starts a new, empty list for a key seen the first
 * time; the caller then adds the grouped element to it. kind only tells the call sites apart.
 */
public final class ListFactory implements Function {
    public final int kind;

    public ListFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object key) {
        return new ArrayList();
    }
}
