/*
 * Completion callback that moves handling of a toggled list item onto the main looper. It posts an
 * app.sports.DeferredActionRunnable built from the fragment, the pair, the list view, the error,
 * the int state and the boolean flag. The result argument is ignored, and the return value is
 * always Unit.
 */
package actions;

import android.widget.ListView;


import app.sports.DeferredActionRunnable;

import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Function2<Void, Throwable, Unit> completion callback for a toggled list item.
 * Posts DeferredActionRunnable on the main thread.
 */
public final class SimklToggleCallback implements Function2 {
    public final SimklSettingsFragment settingsFragment;
    public final Pair pair;
    public final ListView list;
    public final boolean position;
    public final int checked;

    /**
     * The int argument goes into the field named checked and the boolean into the field named
     * position. They are passed on in that int-then-boolean order.
     */
    public SimklToggleCallback(SimklSettingsFragment settingsFragment, Pair pair, android.widget.ListView listView, int state, boolean position) {
        this.settingsFragment = settingsFragment;
        this.pair = pair;
        this.list = listView;
        this.checked = state;
        this.position = position;
    }

    @Override
    public final Object invoke(Object result, Object throwable) {
        // A new Handler on the main looper is made on each call, so the runnable runs on the main
        // thread whichever thread completes the work.
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        Runnable task = new DeferredActionRunnable(settingsFragment, pair, list, (Throwable) throwable, checked, position);
        handler.post(task);
        return Unit.INSTANCE;
    }
}
