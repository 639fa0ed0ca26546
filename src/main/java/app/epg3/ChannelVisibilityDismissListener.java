/*
 * Dismiss listener that returns focus to a fallback button in the channel visibility fragment once
 * a dialog closes. Both branches of the kind switch call the same method, so every kind value
 * gives the same result.
 */
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

public final class ChannelVisibilityDismissListener implements DialogInterface.OnDismissListener {

    public final ChannelVisibilityListFragment fragment;
    public final int kind;

    public ChannelVisibilityDismissListener(ChannelVisibilityListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                fragment.focusFallbackButton();
                return;
            default:
                fragment.focusFallbackButton();
                return;
        }
    }
}
