/*
 * Click listener whose modes, picked by t, all return without acting on the click; modes 0 and 1
 * only read a static field. The three private handlers have empty bodies, and the two-argument
 * constructor ignores its source.
 */
package app.sports;

import android.view.View;

import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import java.util.List;

public final class OptionClickListener implements View.OnClickListener {
    public final int t;
    public OptionClickListener(int i) { this.t=i; }

    private void onOptionSelected(View view) {}
    private void onOptionCleared(View view) {}
    private void onOptionHovered(View target) {}
    @Override public void onClick(View view) {
        switch (t) {
            case 0: { List dateWindows = TvMyWaveSportsFragment.WINDOW_OPTIONS; return; }
            case 1: { int i = SubscriptionActivity.REQUEST_CODE; return; }
            default: return;
        }
    }
    public OptionClickListener(Object source, int i) { this.t=i; }
}
