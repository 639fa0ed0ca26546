package app.callbacks;

import android.view.View;

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;

/**
 * Selects item in the fragment only when the view gains focus, first dropping the scroll settle
 * pending for the old tab's item (prepareForSelection, under the fragment's name cancelScrollSettle).
 * Kind 0 also stores it as recordingSubTab before selecting.
 */
public final class TvMyWaveFocusListener implements View.OnFocusChangeListener {
    /** Selects which listener variant this instance runs. */
    public final int kind;

    public final TvMyWaveFragment fragment;

    public final ChannelTab item;

    public TvMyWaveFocusListener(TvMyWaveFragment fragment, ChannelTab item, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                if (hasFocus) {
                    TvMyWaveFragment fragment = this.fragment;
                    fragment.cancelScrollSettle();
                    fragment.setRecordingSubTab(item);
                    fragment.applyTabSelection(item, true, true, true, false, true);
                }
                return;
            default:
                if (hasFocus) {
                    TvMyWaveFragment fragment = this.fragment;
                    fragment.cancelScrollSettle();
                    // Unlike kind 0, recordingSubTab is left unchanged here.
                    fragment.applyTabSelection(item, true, true, true, false, true);
                }
                return;
        }
    }
}
