/*
 * On dialog dismissal, asks FilmsActivity to schedule a delayed load for the captured group's id.
 * Kinds 0, 1 and any other value all make the same call.
 */
package app.epg3;

import android.content.DialogInterface;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

// LISTENER DE DIALOGUE : DISMISS
//     Relance le chargement du groupe après fermeture
// ─────────────────────────────────────────────────────────────────────────────
public final class GroupReloadDismissListener implements DialogInterface.OnDismissListener {
    public final FilmsActivity activity;
    public final GroupEntity group;
    /**
     * Every value of kind leads to the same scheduleDelayedLoad call.
     */
    public final int kind;

    public GroupReloadDismissListener(FilmsActivity activity, GroupEntity group, int v) {
        this.kind = v;
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                DecelerateInterpolator DECELERATE_INTERPOLATOR = FilmsActivity.DECELERATE_INTERPOLATOR;
                // The id is read at dismissal time, so group must be non-null when the dialog
                // closes.
                this.activity.scheduleDelayedLoad(this.group.getId());
                break;
            case 1:
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.scheduleDelayedLoad(this.group.getId());
                break;
            default:
                interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.scheduleDelayedLoad(this.group.getId());
        }
    }
}
