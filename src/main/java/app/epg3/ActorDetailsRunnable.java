/*
 * Runs one of two follow-up steps on an actor details screen, with the mode fixed at construction.
 * Mode 0 ends loading and shows the no-content message. Any other mode tries to focus the first
 * credits section.
 */
package app.epg3;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wavetvplayer.R;

public final class ActorDetailsRunnable
        implements Runnable {
    public final int mode;
    public final ActorDetailsActivity activity;

    public ActorDetailsRunnable(ActorDetailsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                int state = ActorDetailsActivity.defaultSectionIndex;
                this.activity.setLoading(false);
                this.activity.showEmptyState(this.activity
                                                    .getString(R.string.ui_aucun_contenu_pour_cet_acteur));
            }
            default -> {
                // When focusFirstSection returns false, the credits list requests focus itself, so
                // the screen is left with a focused view.
                if (!this.activity.sectionsListAdapter.focusFirstSection(this.activity.creditsList)) {
                    this.activity.creditsList.requestFocus();
                }
            }
        }
    }
}
