/*
 * Dialog click listener that hands a FilmCancelAction to the activity's executor, so the follow-up
 * work runs off the dialog callback thread. Mode 0 passes true as the final argument and any other
 * mode passes false. The index of the clicked button is not used.
 */
package app.epg3;

import android.content.DialogInterface;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsConfirmListener implements DialogInterface.OnClickListener {
    public final FilmsActivity activity;
    public final Object sourceId;
    public final boolean navigationMode;
    public final Object playlistId;
    public final int mode;

    /**
     * The accountId argument is stored as sourceId and passed on unchanged.
     */
    public FilmsConfirmListener(FilmsActivity activity, Object accountId, Object playlistId, boolean navigationMode, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.sourceId = accountId;
        this.playlistId = playlistId;
        this.navigationMode = navigationMode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                FilmsActivity filmsActivity = this.activity;
                // The click only queues the action. The meaning of the true flag is decided inside
                // FilmCancelAction.
                filmsActivity.executor.execute(new FilmCancelAction(filmsActivity, navigationMode, sourceId, playlistId, true));
                return;
            default:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                FilmsActivity filmsActivity2 = this.activity;
                filmsActivity2.executor.execute(new FilmCancelAction(filmsActivity2, navigationMode, sourceId, playlistId, false));
                return;
        }
    }
}
