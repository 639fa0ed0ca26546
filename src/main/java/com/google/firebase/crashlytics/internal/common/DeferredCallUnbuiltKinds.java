// Kinds of DeferredCall that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package com.google.firebase.crashlytics.internal.common;

import androidx.leanback.app.WorkDatabaseContainer;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.Preference;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.RemoteConfigComponent;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;
import parser.LoadError;
import parser.LoadedData;
import parser.StreamLoader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.Callable;

public final class DeferredCallUnbuiltKinds implements Callable {
    public final Object target;
    public final int kind;

    public DeferredCallUnbuiltKinds(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object call() throws IOException, GeneralSecurityException {
        Object instance = target;
        switch (kind) {
            case 0:
                return CrashlyticsCore.runDeferred((CrashlyticsCore) instance);
            case 1:
                return FirebaseInstallations.runDeferred((FirebaseInstallations) instance);
            case 2:
                return ((RemoteConfigComponent) instance).getDefault();
            case 3:
                return ((ConfigStorageClient) instance).read();
            case 4: {
                WorkDatabaseContainer wrapper = (WorkDatabaseContainer) target;
                WorkDatabase database = (WorkDatabase) (wrapper.target);
                Long storedId = database.preferenceDao().getLongValue("next_alarm_manager_id");
                // A missing stored id counts as 0. The stored long is narrowed to int.
                int currentId = storedId != null ? (int) storedId.longValue() : 0;
                // Wraps around to 0 once the id reaches Integer.MAX_VALUE.
                int nextId = currentId != Integer.MAX_VALUE ? currentId + 1 : 0;
                // This stores the successor and returns the id that was read, so each call hands
                // out the value the previous call stored. For example, if 41 is stored, the call
                // returns 41 and stores 42.
                database.preferenceDao().insertPreference(new Preference("next_alarm_manager_id", (long) nextId));
                // This is returned boxed as an Integer, while kind 10 returns a Long.
                return currentId;
            }
            case 6:
                return StreamLoader.loadSync((ByteArrayInputStream) target, null);
            case 7:
                return new LoadError((LoadedData) (this.target));
        }
        return null;
    }
}
