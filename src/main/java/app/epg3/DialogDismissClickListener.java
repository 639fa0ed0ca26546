package app.epg3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Click listener that dismisses an {@link AlertDialog}.
 *
 * <p>All {@code action} values dismiss the dialog; every action other than {@code 0} also
 * reads {@link FilmsActivity#DECELERATE_INTERPOLATOR} first.
 */
public final class DialogDismissClickListener implements View.OnClickListener
{
    public final int action;
    public final AlertDialog dialog;

    public DialogDismissClickListener(AlertDialog dialog, int action)
    {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        int defaultAction = action;
        Dialog dialog = this.dialog;

        // Both branches dismiss. The default branch reads the static field first, which
        // initializes FilmsActivity if needed; the value itself is not used.
        switch (defaultAction)
        {
            case 0:
                dialog.dismiss();
                return;

            default:
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                dialog.dismiss();
                return;
        }
    }
}
