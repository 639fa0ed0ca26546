/*
 * Updates a loading screen held in one FrameLayout. Mode 0 hides the single progress bar and its
 * message and shows the parallel progress section, and any other mode moves focus to the layout.
 */
package app.onboarding.callbacks;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import java.util.regex.Pattern;

public final class LoadingViewUpdater implements Runnable {
    public final int mode;
    public final FrameLayout layout;

    public LoadingViewUpdater(FrameLayout frameLayout, int mode) {
        this.mode = mode;
        this.layout = frameLayout;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        View view = this.layout;
        switch (mode) {
            case 0:
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // Each lookup may return null when the layout lacks that view. Each view is
                // handled on its own, so a partial layout still gets whatever changes apply.
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                TextView textView = (TextView) view.findViewById(R.id.loadingMessage);
                View viewById = view.findViewById(R.id.parallelProgressSection);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                if (viewById != null) {
                    viewById.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                // The focus result is ignored, so nothing happens if the layout cannot take focus.
                view.requestFocus();
                return;
        }
    }
}
