/*
 * Click listener that closes an AppCompat AlertDialog. Dialogs on many screens share this one
 * class, each tagged with its own type number. Every type, known or not, ends by calling dismiss()
 * on the stored dialog, so the number does not change what a click does.
 */
package app.callbacks2;

import android.view.View;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

public final class DialogDismissListener implements View.OnClickListener {
    /**
     * Tag chosen by the creating screen; it is not range-checked and does not change the outcome
     * of onClick.
     */
    public final int type;
    /**
     * The dialog closed on click; it stays reachable for as long as the clicked view holds this
     * listener.
     */
    public final androidx.appcompat.app.AlertDialog dialog;

    /**
     * A null dialog is accepted here, but the first click then throws NullPointerException.
     */
    public DialogDismissListener(androidx.appcompat.app.AlertDialog dialog, int i) {
        this.type = i;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        androidx.appcompat.app.AlertDialog appDialog = this.dialog;
        // All 20 cases and the default reach dismiss() and return, so a new type needs its own
        // case only if it must do more than close the dialog.
        switch (this.type) {
            case 0:
                int i = PremiumTrialPresentationActivity.DEFAULT_PAGE;
                // Calling dismiss() on a dialog that is no longer showing does nothing, so
                // repeated clicks are tolerated.
                appDialog.dismiss();
                return;
            case 1:
                int i2 = SubscriptionActivity.REQUEST_CODE;
                appDialog.dismiss();
                return;
            case 2:
                appDialog.dismiss();
                return;
            case 3:
                int i3 = ActorDetailsActivity.defaultSectionIndex;
                appDialog.dismiss();
                return;
            case 4:
                int i4 = FilmDetailsActivity.DEFAULT_STATE;
                appDialog.dismiss();
                return;
            case 5:
                int i5 = GlobalSearchActivity.DEFAULT_FLAGS;
                appDialog.dismiss();
                return;
            case 6:
                Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
                appDialog.dismiss();
                return;
            case 7:
                Pattern pattern2 = M3ULoadingActivity.HTTP_CODE_PATTERN;
                appDialog.dismiss();
                return;
            case 8:
                Pattern pattern3 = M3ULoadingActivity.HTTP_CODE_PATTERN;
                appDialog.dismiss();
                return;
            case 9:
                int i6 = ProfileSelectionActivity.DEFAULT_INDEX;
                appDialog.dismiss();
                return;
            case 10:
                Pattern pattern4 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                appDialog.dismiss();
                return;
            case 11:
                Pattern pattern5 = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                appDialog.dismiss();
                return;
            case 12:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                appDialog.dismiss();
                return;
            case 13:
                ExecutorService executorService2 = VideoPlayerActivity.backgroundExecutor;
                appDialog.dismiss();
                return;
            case 14:
                ExecutorService executorService3 = VideoPlayerActivity.backgroundExecutor;
                appDialog.dismiss();
                return;
            case 15:
                ExecutorService executorService4 = VideoPlayerActivity.backgroundExecutor;
                appDialog.dismiss();
                return;
            case 16:
                ExecutorService executorService5 = VideoPlayerActivity.backgroundExecutor;
                appDialog.dismiss();
                return;
            case 17:
                appDialog.dismiss();
                return;
            case 18:
                appDialog.dismiss();
                return;
            case 19:
                appDialog.dismiss();
                return;
            default:
                appDialog.dismiss();
                return;
        }
    }
}
