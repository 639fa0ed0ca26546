package app.util;

import android.content.Context;

import app.ui3.PrivaViaSyncClient;

/**
 * Lazily creates one shared Instance per process, on first use, from the application context.
 */
public final class InstanceHolder {
    public volatile Instance instance;

    public Instance getInstance(Context context) {
        Instance current = instance;
        if (current == null) {
            synchronized (this) {
                current = instance;
                if (current == null) {
                    current = new Instance(context.getApplicationContext());
                    instance = current;
                }
            }
        }
        return current;
    }

    public static final class Instance {
        public final Context context;
        /** A PrivaViaSyncClient in map mode (11): its delegate is a HashMap. */
        public final Object syncClient = new PrivaViaSyncClient(11);

        public Instance(Context context) {
            this.context = context;
        }
    }
}
