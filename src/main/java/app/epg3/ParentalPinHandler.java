/*
 * Runs parental PIN verification before a FilmsActivity action. onIdChanged receives a user id
 * and, when it is positive, opens a PIN confirmation dialog. That dialog's callback is a new
 * handler sharing the same onVerified task. When that handler's onBackupChoice fires, it runs the
 * dialog's runnable, clears isMenuShown and then runs the task.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import account.IdListener;
import app.callbacks2.DispatchRunnable;
import app.support.AppUtils;
import app.ui2.BackupChoiceCallback;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;

public final class ParentalPinHandler implements IdListener, BackupChoiceCallback {
    public final FilmsActivity activity;
    public final FilmsFocusTask onVerified;

    public ParentalPinHandler(FilmsActivity filmsActivity, FilmsFocusTask filmsFocusTask) {
        this.activity = filmsActivity;
        this.onVerified = filmsFocusTask;
    }

    @Override
    public void onBackupChoice(DispatchRunnable callbackRunnable, Button button) {
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        // The dialog's own runnable runs before isMenuShown is cleared and the verified action
        // starts.
        callbackRunnable.run();
        this.activity.isMenuShown = false;
        this.onVerified.run();
    }

    @Override
    public void onIdChanged(long userId) {
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        FilmsActivity filmsActivity = this.activity;
        // If the activity is finishing, only the menu flag is cleared, so no dialog or toast is
        // shown on a closing screen.
        if (filmsActivity.isFinishing()) {
            filmsActivity.isMenuShown = false;
        } else if (userId <= 0) {
            kotlin.collections.unsigned.CommonHelpers.toastString(filmsActivity, R.string.error_pin_not_configured, filmsActivity, 1);
            filmsActivity.isMenuShown = false;
        } else {
            // The two FilmsActivityHandler instances, of kinds 7 and 8, are passed as the dialog's
            // other callbacks.
            AppUtils.showPinConfirmDialog(filmsActivity, filmsActivity, userId, filmsActivity.getString(R.string.dialog_parental_verify_title), filmsActivity.getString(R.string.dialog_profile_pin_settings_message), filmsActivity.getString(R.string.dialog_parental_verify_button), new ParentalPinHandler(filmsActivity, this.onVerified), new FilmsActivityHandler(filmsActivity, 7), new FilmsActivityHandler(filmsActivity, 8));
        }
    }
}
