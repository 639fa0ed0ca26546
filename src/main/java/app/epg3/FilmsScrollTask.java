/*
 * Runnable that restores scroll position and focus in the FilmsActivity lists, guarded by a
 * request token. Kind 0 scrolls the content list to the position and schedules kind 1 after 120
 * ms. Kind 1 then focuses the row at that position, or the list itself if the row has no view. Any
 * other kind reselects a group when auto-restore is on and the group is still at the same index.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsScrollTask implements Runnable {
    public final int kind;

    public final FilmsActivity activity;
    /**
     * Kinds 0 and 1 compare it with requestCounter2, and the default kind passes it as the group
     * id to indexOfGroup.
     */
    public final long requestToken;
    public final int position;

    public FilmsScrollTask(FilmsActivity activity, long requestToken, int position, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestToken = requestToken;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FilmsActivity current = this.activity;

                if (current.isResumedAndFocused()) {
                    if (!current.autoRestore) {
                        // A newer request changes requestCounter2, so a stale task stops here and
                        // never posts the focus pass.
                        if (current.requestCounter2.get() == this.requestToken) {
                            current.contentRecycler.scrollToPosition(this.position);

                            // Second pass after settle: now focus target view.
                            current.contentRecycler.postDelayed(
                                    new FilmsScrollTask(
                                            current,
                                            this.requestToken,
                                            this.position,
                                            1
                                    ),
                                    120
                            );
                        }
                    }
                }

                break;
            }
            case 1: {
                if (this.activity.isResumedAndFocused()) {
                    if (!this.activity.autoRestore) {
                        // Focus is left alone while a menu item holds it.
                        if (!this.activity.isMenuItemFocused()) {
                            if (this.activity.requestCounter2.get() == this.requestToken) {
                                // Null when no laid-out view holder exists for that adapter
                                // position, for example when the row is off screen.
                                RecyclerView.ViewHolder holder =
                                        this.activity.contentRecycler.findViewHolderForAdapterPosition(this.position);

                                if (holder != null) {
                                    View itemView = holder.itemView;

                                    if (itemView != null) {
                                        itemView.requestFocus();
                                        return;
                                    }
                                }

                                // Fall back to the list itself when the target row is not laid out
                                this.activity.contentRecycler.requestFocus();
                            }
                        }
                    }
                }

                break;
            }
            default: {
                // The identity check makes sure the group list still shows filmsAdapter and not
                // some other adapter.
                if (this.activity.autoRestore && this.activity.groupRecyclerView.getAdapter() == this.activity.filmsAdapter) {
                    GroupAdapter adapter = this.activity.filmsAdapter;

                    // Selects only if the stored id still maps to the stored position, so a list
                    // that was reordered or changed is left as it is.
                    if (adapter.indexOfGroup(this.requestToken) == this.position) {
                        this.activity.selectGroupAt(this.position);
                    }
                }

                break;
            }
        }
    }
}
