/*
 * Observer on theme studio LiveData that redraws the fragment's labels on every change. The
 * changed value is ignored and each mode calls refreshLabels, so the mode only tells the
 * registered instances apart.
 */
package app.theme2;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.theme.ThemeStudioFragment;

/**
 * Refreshes the theme studio labels whenever an observed value changes.
 */
public final class ThemeStudioObserver implements Observer {
    /**
     * Any mode value, known or not, ends in refreshLabels.
     */
    public final int mode;
    public final ThemeStudioFragment fragment;

    public ThemeStudioObserver(ThemeStudioFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        ThemeStudioFragment themeStudioFragment = fragment;
        switch (mode) {
            case 0:
                themeStudioFragment.refreshLabels();
                return;
            case 1:
                themeStudioFragment.refreshLabels();
                return;
            case 2:
                themeStudioFragment.refreshLabels();
                return;
            case 3:
                themeStudioFragment.refreshLabels();
                return;
            default:
                themeStudioFragment.refreshLabels();
                return;
        }
    }
}
