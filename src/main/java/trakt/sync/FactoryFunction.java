package trakt.sync;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

// Creates a new value for the given key; the kind selects its type.
public final class FactoryFunction implements Function {

    public final int kind;

    public FactoryFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object key) {
        // The key is ignored. Kind 0 gives a bare Object, 1 and 2 a new AtomicLong at zero, and
        // any other kind an ArrayList.
        switch (kind) {
            case 0:
                return new Object();
            case 1:
                return new AtomicLong();
            case 2:
                return new AtomicLong();
            default:
                return new ArrayList();
        }
    }
}
