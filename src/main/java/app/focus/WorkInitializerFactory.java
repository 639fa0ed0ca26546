package app.focus;

import javax.inject.Provider;

/**
 * Provider of the event runtime's work initializer. Each get() pulls the executor, the event
 * store, the work scheduler and the synchronization guard from their providers at call time and
 * builds a new WorkInitializer from them.
 */
public final class WorkInitializerFactory implements Provider<WorkInitializer> {
    /** The variant number the component passes in (3). */
    public final int kind;
    public final Provider<?> executorProvider;
    public final Provider<?> storeProvider;
    public final Provider<?> schedulerProvider;
    public final Provider<?> guardProvider;

    public WorkInitializerFactory(int kind, Provider<?> executorProvider, Provider<?> storeProvider, Provider<?> schedulerProvider, Provider<?> guardProvider) {
        this.kind = kind;
        this.executorProvider = executorProvider;
        this.storeProvider = storeProvider;
        this.schedulerProvider = schedulerProvider;
        this.guardProvider = guardProvider;
    }

    @Override
    public WorkInitializer get() {
        return new WorkInitializer(executorProvider.get(), storeProvider.get(), schedulerProvider.get(), guardProvider.get());
    }
}
