/*
 * Completion handler that MultiChoiceToggleListener attaches to the toggle future. Whatever thread
 * completes the future, it posts a ToggleRevertTask to the main looper carrying the list, any
 * error, the row and the requested state, so every UI change happens there. The result value is
 * ignored.
 */
package actions;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.dao.SyncManager;
import app.ui.StreamKey;

import java.util.function.BiConsumer;

/**
 * BiConsumer<Void, Throwable> for MultiChoiceToggleListener — posts revert task on completion.
 */
public final class ToggleCompletionConsumer implements BiConsumer {
    public final Fragment fragment;
    public final SyncManager model;
    public final StreamKey target;
    public final ListView list;
    /**
     * Holds the row index, not a checked flag.
     */
    public final int checked;
    /**
     * Holds the state the user asked for, not a row index.
     */
    public final boolean position;

    /**
     * position, the row index, is stored in checked, and newState in position. ToggleRevertTask
     * receives them in the same order.
     */
    public ToggleCompletionConsumer(Fragment fragment, SyncManager model, StreamKey target, android.widget.ListView listView, int position, boolean newState) {
        this.fragment = fragment;
        this.model = model;
        this.target = target;
        this.list = listView;
        this.checked = position;
        this.position = newState;
    }

    @Override
        public final void accept(Object result, Object throwable) {
            Throwable error = (Throwable) throwable;
            android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            ToggleRevertTask toggleRevertTask;
            // error is null when the toggle succeeded, which tells the task whether to revert.
            toggleRevertTask = new ToggleRevertTask(fragment, model, target, list, error, checked, position);
            handler.post(toggleRevertTask);
        }
}
