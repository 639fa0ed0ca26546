package app.callbacks;

import android.view.View;

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;

/**
 * Reacts only to gaining focus. Kinds 0 to 3 first tell the fragment a top-bar child took focus; 2 also shows the sports content, 3 re-shows the
 * current section, and any other kind moves focus to content.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final int kind;

    public final TvMyWaveFragment fragment;

    public FocusChangeListener(TvMyWaveFragment tvMyWaveFragment,int kind) {
        this.kind = kind;
        this.fragment = tvMyWaveFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0: {
                if (hasFocus) this.fragment.onChildFocused();
                return;
            }
            case 1: {
                if (hasFocus) this.fragment.onChildFocused();
                return;
            }
            case 2: {
                if (hasFocus) {
                    TvMyWaveFragment tvMyWaveFragment = this.fragment;
                    tvMyWaveFragment.onChildFocused();
                    tvMyWaveFragment.showSportsContent(false, false);
                    return;
                }
                return;
            }
            case 3: {
                if (hasFocus) {
                    TvMyWaveFragment tvMyWaveFragment = this.fragment;
                    tvMyWaveFragment.onChildFocused();
                    tvMyWaveFragment.applyTabSelection(tvMyWaveFragment.getRecordingSubTab(), true, true, true, false, true);
                    return;
                }
                return;
            }
            default: {
                if (hasFocus) this.fragment.focusContent(true, false);
            }
        }
    }
}
