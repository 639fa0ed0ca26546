// Kinds of BackgroundTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui;

import androidx.core.app.LibraryThrowHelpers;

import app.epg3.ThrowHelper;
import trakt.sync.TraktClient;
import trakt.sync.TraktSyncManager;

import java.io.IOException;
import java.util.function.Supplier;

import org.json.JSONException;

public final class BackgroundTaskUnbuiltKinds implements Supplier {
    public final int mode;
    public final Object target;

    public BackgroundTaskUnbuiltKinds(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
            switch (this.mode) {
                case 10:
                    TraktSyncManager traktSyncManager = (TraktSyncManager) this.target;
                    if (traktSyncManager.isEnabled()) {
                        try {
                            return TraktClient.requestDeviceCode();
                        } catch (IOException | JSONException e) {
                            ThrowHelper.throwRuntime(e);
                        }
                    } else {
                        LibraryThrowHelpers.d();
                    }
                    // The disabled branch returns null, and so does a throwRuntime call that
                    // returns.
                    return null;
                default: return null; // kinds nothing builds
            }
    }
}
