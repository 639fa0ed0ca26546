/*
 * Applies one sort order, chosen by the index fixed at construction, when a sort option is
 * clicked, then closes the dialog that offered the options. Each index maps to a fixed key string,
 * which is passed to FilmsActivity.applySortOrder together with the anchor view.
 */
package app.epg3;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

public final class SortOptionClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final View anchorView;
    public final int sortIndex;

    public final FilmsActivity activity;

    public SortOptionClickListener(FilmsActivity activity, View anchorView, AlertDialog dialog, int sortIndex) {
        this.sortIndex = sortIndex;
        this.activity = activity;
        this.anchorView = anchorView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Arrow cases never fall through, so exactly one key is applied per click.
        switch (sortIndex) {
            case 0 -> {
                // Sort by name
                final FilmsActivity f = activity;
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // The dialog is dismissed only after applySortOrder returns, so an exception there
                // leaves it open.
                f.applySortOrder(anchorView, "nom");
                dialog.dismiss();
            }
            case 1 -> {
                // Sort by release date
                final FilmsActivity f = activity;
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                f.applySortOrder(anchorView, "date_sortie");
                dialog.dismiss();
            }

            case 2 -> {
                // Sort by date of addition
                final FilmsActivity f = activity;
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                f.applySortOrder(anchorView, "date_ajout");
                dialog.dismiss();
            }

            case 3 -> {
                // Sort by playlist order
                final FilmsActivity f = activity;
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                f.applySortOrder(anchorView, "ordre_playlist");
                dialog.dismiss();
            }

            // Any index above 3, or a negative one, ends up with the rating key.
            default -> {
                // Sort by rating
                final FilmsActivity f = activity;
                final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                f.applySortOrder(anchorView, "note");
                dialog.dismiss();
            }
        }
    }
}
