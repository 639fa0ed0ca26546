/*
 * Item listener for two live preview delay dialogs, chosen by mode. The picked row indexes delays,
 * and that value is normalized against the allowed options and saved in the live preview
 * preferences. The focus preview row is then rebound and the dialog closes. Mode 0 saves the focus
 * preview delay with fallback 0; any other mode saves the auto-fullscreen delay with fallback 3000
 * ms.
 */
package app.epg3;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.PreferencesFragment;

import app.core.StringUtils;

public final class PreviewDelayListener implements DialogInterface.OnClickListener {
    public final PreferencesFragment fragment;
    public final long[] delays;
    public final View focusView;
    public final int mode;

    public PreviewDelayListener(PreferencesFragment preferencesFragment, long[] jArr, View view, int i) {
        this.mode = i;
        this.fragment = preferencesFragment;
        this.delays = jArr;
        this.focusView = view;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // Only rows 0 to 4 are handled, so delays must hold at least five entries.
                // Negative values, such as dialog button codes, are ignored and leave the dialog
                // open.
                if (i >= 0 && i < 5) {
                    PreferencesFragment preferencesFragment = this.fragment;
                    Context requireContext3 = preferencesFragment.requireContext();
                    long selected = this.delays[i];
                    // normalizeDelay receives the preview option list and a fallback of 0.
                    long normalized = StringUtils.normalizeDelay(StringUtils.previewDelayOptions, selected, 0L);
                    // apply() writes the preference asynchronously, but the in-memory value is
                    // updated at once, so the rebind below already sees it.
                    StringUtils.getLivePreviewPreferences(requireContext3).edit().putLong("live_focus_preview_delay_ms", normalized).apply();
                    preferencesFragment.bindLiveFocusPreview(this.focusView);
                    dialogInterface.dismiss();
                    return;
                }
                return;
            default:
                // This list has four rows, so only indexes 0 to 3 are accepted.
                if (i >= 0 && i < 4) {
                    PreferencesFragment preferencesFragment2 = this.fragment;
                    Context requireContext4 = preferencesFragment2.requireContext();
                    long selected2 = this.delays[i];
                    // Here normalization uses the auto-fullscreen option list with a fallback of
                    // 3000 ms.
                    long normalized2 = StringUtils.normalizeDelay(StringUtils.autoFullscreenDelayOptions, selected2, 3000L);
                    StringUtils.getLivePreviewPreferences(requireContext4).edit().putLong("live_focus_preview_auto_fullscreen_delay_ms", normalized2).apply();
                    preferencesFragment2.bindLiveFocusPreview(this.focusView);
                    dialogInterface.dismiss();
                    return;
                }
                return;
        }
    }
}
