package app.core;

import java.time.Clock;

/**
 * The clock the EPG loads read the current time from.
 */
public final class Clocks {
    public static final Clock DEFAULT = Clock.systemDefaultZone();

    private Clocks() {}
}
