package app.callbacks2;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;

/**
 * Observer implementations for trial-activation LiveData values.
 *
 * mode 0 — Boolean success observer; shows a success toast and finishes.
 * other  — String error observer; shows an error toast for non-null, non-empty messages.
 */
public final class TrialActivationObserver implements Observer {
    public final PremiumTrialPresentationActivity activity;
    public final int mode;

    public TrialActivationObserver(PremiumTrialPresentationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (mode) {
            case 0:
                Boolean success = (Boolean) obj;
                int i = PremiumTrialPresentationActivity.DEFAULT_PAGE;
                // Unboxing a null value throws NullPointerException. Only true shows the toast and
                // finishes; false is ignored.
                if (success) {
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.trial_activation_success), 1).show();
                    activity.finish();
                }
                break;
            default:
                String message = (String) obj;
                int j = PremiumTrialPresentationActivity.DEFAULT_PAGE;
                // Null and empty messages are skipped, so a cleared error value shows no toast.
                if (message != null && !message.isEmpty()) {
                    PlaylistUtils.makeWaveToast(activity, message, 1).show();
                }
                break;
        }
    }
}
