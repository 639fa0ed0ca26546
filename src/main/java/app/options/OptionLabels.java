package app.options;

import com.albevo.wavetvplayer.R;

/** Labels of the int-coded choices of the settings' choosers. */
public final class OptionLabels {
    private OptionLabels() {
    }

    /**
     * Label of a guide autoplay mode (AppUtils.getGuideAutoplayMode): 1 plays the last channel when the
     * guide opens (the stored "auto play last channel" switch on), 2 only selects it, 3 plays nothing
     * (the switch off).
     */
    public static int autoPlayLabel(int mode) {
        switch (mode) {
            case 2:
                return R.string.guide_autoplay_mode_select_only;
            case 3:
                return R.string.guide_autoplay_mode_off;
            default:
                return R.string.guide_autoplay_mode_play_last;
        }
    }
}
