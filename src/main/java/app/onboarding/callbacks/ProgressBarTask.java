/*
 * Runnable that acts on a ProgressBar according to a mode chosen by the constructor. Mode 1 sets
 * the bar to 0 and then to 100, leaving it full. Mode 0 only queries whether the bar is
 * indeterminate.
 */
package app.onboarding.callbacks;

import android.widget.ProgressBar;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.regex.Pattern;

import kotlin.text.Regex;

public final class ProgressBarTask implements Runnable {
    public final int mode;
    public final ProgressBar progressBar;


    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                this.progressBar.isIndeterminate();
                break;
            default:
                Regex regex = EpgFragment.DEFAULT_REGEX;
                this.progressBar.setProgress(0);
                this.progressBar.setProgress(100);
                break;
        }
    }

    /**
     * This constructor always selects mode 0, whatever int is passed.
     */
    public ProgressBarTask(final ProgressBar progressBar, int mode) {
        this.mode = 0;
        this.progressBar = progressBar;
    }

    /**
     * The one-argument form selects mode 1, the branch that fills the bar.
     */
    public ProgressBarTask(final ProgressBar progressBar) {
        this.mode = 1;
        this.progressBar = progressBar;
    }
}
