/*
 * Runs a pending SimklAction through AppUtils2.runAction when a dialog button is clicked, passing
 * the fragment, model and target along with it. Kind 0 passes false as the last argument; every
 * other kind passes true.
 */
package actions;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import app.support.AppUtils2;
import app.dao.SyncManager;
import app.ui.StreamKey;

import com.albevo.wave_iptv.simkl.persistence.SimklAction;

/**
 * DialogInterface.OnClickListener that runs a SimklAction; {@code kind} selects the flag passed along.
 */
public final class SimklActionClickListener implements DialogInterface.OnClickListener {
    public final Fragment fragment;
    public final SyncManager model;
    public final StreamKey target;
    public final SimklAction action;
    /**
     * Only 0 is special; any other value, negative included, takes the true path.
     */
    public final int kind;

    public SimklActionClickListener(Fragment fragment, SyncManager model, StreamKey target, SimklAction action, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.model = model;
        this.target = target;
        this.action = action;
    }

    @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (kind) {
                case 0:
                {

                    SimklAction action = this.action;
                    // The false flag is the only difference from the default branch.
                    AppUtils2.runAction(fragment, model, target, action, false);

                }
                    // Without this break, kind 0 would fall into the default branch and run the
                    // action a second time, with true.
                    break;
                default:
                {

                    SimklAction action = this.action;
                        AppUtils2.runAction(fragment, model, target, action, true);

                }
            }
        }
}
