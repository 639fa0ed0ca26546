package app.focus;

/**
 * The event runtime's work initializer as WorkInitializerFactory builds it: the executor, event
 * store, work scheduler and synchronization guard it was given.
 */
public final class WorkInitializer {
    public final Object executor;
    public final Object store;
    public final Object scheduler;
    public final Object guard;

    public WorkInitializer(Object executor, Object store, Object scheduler, Object guard) {
        this.executor = executor;
        this.store = store;
        this.scheduler = scheduler;
        this.guard = guard;
    }
}
