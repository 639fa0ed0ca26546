/*
 * Focus listener for group rows in a PlaylistNavigatorAdapter. Gaining focus marks the recycler as
 * focused. On losing focus, clearing that mark is posted to the recycler view's queue instead of
 * done at once; it is done at once only when there is no recycler view. Mode 0 updates only the
 * selected states. The default mode also moves the adapter's selection and schedules a delayed
 * update for the focused entry, and cancelPendingScroll keeps at most one such update pending.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class PlaylistFocusListener implements View.OnFocusChangeListener {
    public final PlaylistNavigatorAdapter presenter;
    public final int mode;
    /**
     * The row whose views are updated; its adapter position is converted to a data position in the
     * default mode.
     */
    public final GroupViewHolder viewHolder;

    public PlaylistFocusListener(final PlaylistNavigatorAdapter presenter, final GroupViewHolder viewHolder, final int mode) {
        this.mode = mode;
        this.presenter = presenter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        switch (this.mode) {
            case 0: {
                final PlaylistNavigatorAdapter presenter = this.presenter;
                if (hasFocus) {
                    presenter.setRecyclerFocused(true);
                }
                else {
                    final View recyclerView = presenter.recyclerView;
                    if (recyclerView == null) {
                        presenter.setRecyclerFocused(false);
                    }
                    else {
                        recyclerView.post((Runnable)new DispatchRunnable(presenter, 21));
                    }
                }
                final GroupViewHolder viewHolder = this.viewHolder;
                // In mode 0 the row itself is never shown as selected; only the name's selected
                // state follows focus.
                viewHolder.itemView.setSelected(false);
                viewHolder.groupName.setSelected(hasFocus);
                presenter.cancelPendingScroll();
                return;
            }
            default: {
                final PlaylistNavigatorAdapter presenter = this.presenter;
                if (hasFocus) {
                    presenter.setRecyclerFocused(true);
                }
                final GroupViewHolder viewHolder = this.viewHolder;
                // -1 means the row has no data position; the selection change and the delayed
                // update are then skipped.
                final int toDataPosition = presenter.toDataPosition(viewHolder.getBindingAdapterPosition());
                final TextView groupName = viewHolder.groupName;
                if (toDataPosition != -1) {
                    final int focusedPosition = presenter.selectedPosition;
                }
                // The adapter decides whether the row stays highlighted; the row updates its own
                // appearance from that.
                final boolean shouldHighlight = presenter.shouldHighlight(toDataPosition);
                viewHolder.updateSelection(shouldHighlight);
                if (hasFocus) {
                    if (presenter.dataSource != null && toDataPosition != -1) {
                        // The adapter's selected position follows focus only when auto-scroll is
                        // enabled; the delayed update is scheduled either way.
                        if (presenter.autoScrollEnabled) {
                            presenter.setSelectedPosition(toDataPosition);
                        }
                        final PlaylistEntity playlistEntity = (PlaylistEntity)presenter.getCurrentList().get(toDataPosition);
                        // The old pending update is cancelled before a new one is stored, so
                        // moving across several rows within 250 ms runs only the update for the
                        // last row.
                        presenter.cancelPendingScroll();
                        presenter.pendingUpdate = new IntArgUiActionTask(presenter, playlistEntity, toDataPosition, 8);
                        presenter.handler.postDelayed(presenter.pendingUpdate, 250L);
                    }
                    groupName.setSelected(true);
                    return;
                }
                // After losing focus the name stays selected only if the row is still highlighted.
                groupName.setSelected(shouldHighlight);
                presenter.cancelPendingScroll();
                final View recyclerView = presenter.recyclerView;
                if (recyclerView == null) {
                    presenter.setRecyclerFocused(false);
                }
                else {
                    recyclerView.post((Runnable)new DispatchRunnable(presenter, 21));
                }
                return;
            }
        }
    }
}
