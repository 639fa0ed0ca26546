/*
 * Animates a history item's scale on focus change. While the owning ChannelHistoryAdapter is
 * active, gaining focus grows the view to 1.06 times its size over 150 ms and losing focus returns
 * it to 1.0; when the adapter is inactive, the scale is reset at once.
 */
package app.epg3;

import android.view.View;

public final class FocusAnimationListener implements View.OnFocusChangeListener {
    public final int kind;
    public final ChannelHistoryAdapter owner;

    public FocusAnimationListener(ChannelHistoryAdapter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                ChannelHistoryAdapter channelHistoryAdapter = this.owner;
                // Cancelling first keeps an earlier grow or shrink from finishing after the new
                // state is set.
                v.animate().cancel();
                if (channelHistoryAdapter.active) {
                    if (hasFocus) {
                        v.animate().scaleX(1.06f).scaleY(1.06f).setDuration(150L).start();
                        return;
                    } else {
                        v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                        return;
                    }
                }
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                return;
        }
    }
}
