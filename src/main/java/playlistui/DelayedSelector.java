/*
 * Debounces a selection. select queues a 500 ms callback for a new index, and cancel or a
 * different index throws the old callback away. fire hands the index to onSelected at most once
 * per selection, only when nothing is pending and the predicate accepts it.
 */
package playlistui;

import android.os.Handler;
import android.os.Looper;

import app.epg3.MenuSelectionConsumer;
import app.epg3.SettingsPredicate;
import androidx.media3.exoplayer.audio.SharedTaskRunnable;

public final class DelayedSelector {
    static final int NO_SELECTION = -1;
    public final SettingsPredicate predicate;
    public final Handler handler;
    public final MenuSelectionConsumer onSelected;
    public int selected;
    public boolean fired;
    public SharedTaskRunnable pending;
    /**
     * Raised by every cancel. fire checks it after the predicate, so a predicate that cancels or
     * reselects stops the hand-off.
     */
    public long generation;

    public DelayedSelector(SettingsPredicate predicate, MenuSelectionConsumer onSelected) {
        this.handler = new Handler(Looper.getMainLooper());
        this.selected = NO_SELECTION;

        this.predicate = predicate;
        this.onSelected = onSelected;
    }

    public final void select(int selectedIndex) {
        // Repeating the current index keeps the queued callback and its timing. select(-1) clears
        // everything and queues nothing.
        if (selected == selectedIndex) return;

        //invalidate any queued 500 ms callback
        this.cancel();

        this.selected = selectedIndex;
        if (selectedIndex != NO_SELECTION) {
            long capturedGeneration = generation;
            SharedTaskRunnable runnable = new SharedTaskRunnable(this, capturedGeneration, 11);
            pending = runnable;
            handler.postDelayed(runnable, 500L);
            return;
        }
    }

    public final void fire() {
        if (pending != null || fired) return;
        if (selected == NO_SELECTION) return;

        long capturedGeneration = generation;
        if (!predicate.test(selected) || (generation != capturedGeneration)) return;

        fired = true;
        onSelected.accept(selected);
    }

    public final void cancel() {
        ++this.generation;
        this.fired = false;
        this.selected = NO_SELECTION;
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
