package app.epg3;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener that a favourite channel row (FavoriteChannelViewHolder) holds from its creation
 * until bind() gives it the row's own listener. Kind 0, the only one built: the row is not bound
 * to a channel yet, so there is nothing to act on; every key is left to the default focus
 * navigation.
 */
public final class ViewKeyListener implements View.OnKeyListener {
    public final int kind;
    public final View view;

    public ViewKeyListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
