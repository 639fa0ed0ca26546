package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

/**
 * A guide step run once a dialog over the guide closed. Kind 22: the group menu's lock entry was
 * left without a change (its PIN dialog cancelled, or no parental PIN to check): the guide gets
 * its focus back as after any dialog.
 */
public final class DialogCallback implements Runnable {
    public final EpgFragment fragment;
    public final int kind;

    public DialogCallback(EpgFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 22:
                fragment.restoreFocusAfterDialog();
                return;
            default:
                throw new IllegalStateException("No recovered guide dialog step for kind " + kind);
        }
    }
}
