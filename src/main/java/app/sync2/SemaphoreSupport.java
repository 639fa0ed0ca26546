package app.sync2;

import symbols.Symbol;

public abstract class SemaphoreSupport {
    /**
     * One shared marker for having no owner, created once at class load.
     */
    public static final Symbol noOwner = new Symbol("NO_OWNER", 1);

    public static SemaphoreOwner createSemaphore() {
        return new SemaphoreOwner(false);
    }
}
