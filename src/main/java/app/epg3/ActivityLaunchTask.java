/*
 * Runs one of two jobs, picked by the constructor used. Mode 0 works on a FilmsActivity: it stops
 * with a UI task when login is required but missing, then tries to resolve the callback from the
 * database. On success it may save a variant value in private shared preferences and posts the
 * result to the UI thread; otherwise it falls back to loadItem. Mode 1 opens the storage picker
 * only if the context is still alive and the flag allows it, and otherwise runs the cancel
 * callback.
 */
package app.epg3;

import android.content.Context;
import android.text.TextUtils;

import app.core.StoragePickerHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.function.Consumer;

/**
 * Mode 0 resolves an item for FilmsActivity and hands the result to the UI thread;
 * mode 1 opens the storage picker while the context is still usable.
 */
public final class ActivityLaunchTask implements Runnable {
    /**
     * Set only by the constructors: 0 by the FilmsActivity one and 1 by the Context one, so the
     * default branch of run handles mode 1.
     */
    public final int mode;
    public final boolean persist;
    public final boolean requireLogin;
    public final Context context;
    /**
     * In mode 1 this holds the picker's Consumer, and callback holds the cancel Runnable; run
     * casts them back.
     */
    public final Object entity;
    public final Object callback;

    public ActivityLaunchTask(FilmsActivity context, boolean requireLogin,
                              Object entity, Object callback, boolean persist) {
        this.mode = 0;
        this.context = context;
        this.requireLogin = requireLogin;
        this.entity = entity;
        this.callback = callback;
        this.persist = persist;
    }

    public ActivityLaunchTask(Context context, boolean requireLogin,
                              boolean persist, Consumer callback, Runnable onCanceled) {
        this.mode = 1;
        this.context = context;
        this.requireLogin = requireLogin;
        this.persist = persist;
        this.entity = callback;
        this.callback = onCanceled;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                FilmsActivity activity = (FilmsActivity) context;
                // The login check comes before any database work, so a logged-out user gets only
                // the FilmsUiTask and nothing is resolved or loaded.
                if (requireLogin && !activity.isLoggedIn()) {
                    activity.runOnUiThread(new FilmsUiTask(activity, 0));
                    return;
                }
                AppDatabase database = activity.database;
                if (database == null) {
                    database = AppDatabase.getInstance(activity.getApplicationContext());
                }
                // The id is read before resolving so that the loadItem fallback below can use it.
                long trackingItemId = activity.getTrackingItemId(entity);
                if (activity.resolveFromDatabase(database, callback)) {
                    if (persist) {
                        String key = FilmsActivity.buildLaunchVariantKey(activity.getTrackingItemId(entity), entity);
                        // A null key or an empty variant value skips the write; apply() saves
                        // asynchronously.
                        if (key != null) {
                            String dateKey = activity.getVariantValue(callback);
                            if (!TextUtils.isEmpty(dateKey)) {
                                activity.getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString(key, dateKey)
                                        .apply();
                            }
                        }
                    }
                    // runOnUiThread runs the task at once when already on the UI thread, and posts
                    // it otherwise.
                    activity.runOnUiThread(new FilmsResultTask(activity, requireLogin, callback, 2));
                    return;
                }
                activity.loadItem(trackingItemId, database, entity, requireLogin);
            }
            default -> {
                Consumer callback = (Consumer) entity;
                Runnable onCanceled = (Runnable) this.callback;
                // A dead context ends the task without calling either the picker or the cancel
                // callback.
                if (!StoragePickerHelper.isContextAlive(context)) {
                    return;
                }
                if (requireLogin) {
                    StoragePickerHelper.openPicker(context, persist, callback, onCanceled);
                } else if (onCanceled != null) {
                    onCanceled.run();
                }
            }
        }
    }
}
