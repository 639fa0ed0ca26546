/*
 * Forwards key events from a group row to the playlist navigator adapter's onItemKey, together
 * with that row's view holder. It returns the adapter's result, so the adapter decides whether the
 * event is consumed; every kind behaves the same.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;

public final class KeyForwarder implements View.OnKeyListener {
    public final int kind;
    public final PlaylistNavigatorAdapter owner;
    public final GroupViewHolder handler;

    public KeyForwarder(PlaylistNavigatorAdapter playlistNavigatorAdapter, GroupViewHolder groupViewHolder, int kind) {
        this.kind = kind;
        this.owner = playlistNavigatorAdapter;
        this.handler = groupViewHolder;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                return this.owner.onItemKey(this.handler, keyCode, keyEvent);
            default:
                return this.owner.onItemKey(this.handler, keyCode, keyEvent);
        }
    }
}
