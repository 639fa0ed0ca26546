/*
 * One attempt to restore focus to a row. It gives up unless its request id still equals the
 * fragment's focusRequestId and the RecyclerView still has the same adapter. If the position can
 * be focused and focus is not already inside one of the recycler's rows, it posts a retry on the
 * next animation frame with the attempt count raised by one.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

public final class RowFocusAttemptRunnable implements Runnable {

    public final long targetId;
    public final int position;

    public final View view;

    public final int rowIndex;

    public final int attempt;

    public final androidx.recyclerview.widget.ListAdapter adapter;

    public final EpgFragment fragment;
    public final RecyclerView recycler;
    public RowFocusAttemptRunnable(long targetId, EpgFragment fragment, RecyclerView recycler, androidx.recyclerview.widget.ListAdapter adapter, int position, View view, int rowIndex, int attempt) {
        this.targetId = targetId;
        this.fragment = fragment;
        this.recycler = recycler;
        this.adapter = adapter;
        this.position = position;
        this.view = view;
        this.rowIndex = rowIndex;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        EpgFragment fragment = this.fragment;
        // Any mismatch with focusRequestId ends the attempt without a retry.
        if (this.targetId == fragment.focusRequestId) {
            RecyclerView rv = this.recycler;
            if (rv.getAdapter() == this.adapter) {
                int position = this.position;
                if (fragment.canFocusPosition(position, this.adapter)) {
                    View focusedChild = this.view.findFocus();
                    if (focusedChild != null) {
                        View parent = rv.findContainingItemView(focusedChild);
                        // Focus already inside a row of this recycler counts as done, so no retry
                        // is posted.
                        if ((parent == null ? null : rv.getChildViewHolder(parent)) != null) {
                            return;
                        }
                    }
                    View view = this.view;
                    // The retry gets the same target, position and row index, with attempt raised
                    // by one each time.
                    view.postOnAnimation(new ViewPositionRetryRunnable(view, position, fragment, this.adapter, this.targetId, this.rowIndex, this.attempt + 1));
                }
            }
        }

    }
}
