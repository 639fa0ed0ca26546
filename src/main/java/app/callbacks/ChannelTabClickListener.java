/*
 * Forwards a click on a channel tab to the fragment's applyTabSelection for the stored tab item.
 * The flags are always false, false, true, true, true, because the kind 0 branch and the default
 * branch make the same call.
 */
package app.callbacks;

import android.view.View;

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;

public final class ChannelTabClickListener implements View.OnClickListener {
    /** Selects which listener variant this instance runs. */
    public final int kind;

    public final TvMyWaveFragment fragment;

    public final ChannelTab item;

    public ChannelTabClickListener(TvMyWaveFragment fragment, ChannelTab item, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.applyTabSelection(item, false, false, true, true, true);
                break;
            default:
                fragment.applyTabSelection(item, false, false, true, true, true);
                break;
        }
    }
}
