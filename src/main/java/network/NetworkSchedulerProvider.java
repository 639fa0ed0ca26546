package network;

import android.content.Context;

import app.film.CachedSections;
import app.film.FocusHost;
import app.film.TraktSectionBuilder;
import app.film.GroupSaveAction;

import app.transport.PlatformProvider;

/**
 * This builder wraps whatever the provider builds in a NetworkAwareScheduler.
 */
public final class NetworkSchedulerProvider extends GroupSaveAction {
    /**
     * The constructor does not set context. If it is still null when build runs, the scheduler
     * registers no connectivity listener.
     */
    public Context context;
    public final TraktSectionBuilder provider;

    static {
        // Reflective probe of the provider class; any failure is ignored.
        try {
            // The instance created here is discarded straight away.
            try {
                ((FocusHost) PlatformProvider.class.asSubclass(FocusHost.class).getConstructor(null).newInstance(null)).getClass();
            } catch (ClassCastException unused) {
            }
        } catch (Exception unused2) {
        }
    }

    public NetworkSchedulerProvider(TraktSectionBuilder traktSectionBuilder) {
        this.provider = traktSectionBuilder;
    }

    @Override // app.film.GroupSaveAction
    public final CachedSections build() {
        return new NetworkAwareScheduler(this.provider.build(), this.context);
    }

    @Override // app.film.GroupSaveAction
    public final void prepare() {
        this.provider.prepare();
    }

    @Override // app.film.GroupSaveAction
    public final TraktSectionBuilder delegate() {
        return this.provider;
    }
}
