package runtime;

/**
 * The event transport runtime as its provider builds it: the clock that stamps events, the
 * uptime clock, the scheduler, the uploader and the work initializer.
 */
public final class PrefKeys {
    public final Object eventClock;
    public final Object uptimeClock;
    public final Object scheduler;
    public final Object uploader;
    public final Object workInitializer;

    public PrefKeys(Object eventClock, Object uptimeClock, Object scheduler, Object uploader, Object workInitializer) {
        this.eventClock = eventClock;
        this.uptimeClock = uptimeClock;
        this.scheduler = scheduler;
        this.uploader = uploader;
        this.workInitializer = workInitializer;
    }
}
