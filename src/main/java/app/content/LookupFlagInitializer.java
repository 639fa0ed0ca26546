package app.content;

import java.util.function.Supplier;

/**
 * Initial value of MyWaveLookup's per-thread lookup flag: not set.
 */
public final class LookupFlagInitializer implements Supplier {
    @Override
    public Object get() {
        return Boolean.FALSE;
    }
}
