/*
 * Reacts to a dialog closing in one of two hosts chosen by kind: kind 0 treats owner as an
 * EpgFragment, any other kind as a FilmsActivity. Both branches lower the host's dialog counter
 * without going below zero and suspend focus handling for 700 ms. Both also post a focus task 220
 * ms later that carries the time given at construction. The EPG branch additionally posts a second
 * runnable at 760 ms.
 */
package app.epg3;

import android.content.DialogInterface;
import android.os.Handler;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final long time;
    /**
     * owner is kept as Object and cast in onDismiss, so a kind that doesn't match the owner's real
     * type throws ClassCastException.
     */
    public final Object owner;

    public DialogDismissListener(Object owner, long time, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.time = time;
    }

    @Override
    public final void onDismiss(DialogInterface it) {
        switch (kind) {
            case 0:
                final EpgFragment owner = (EpgFragment) this.owner;
                // Math.max keeps the counter at 0 or above, even if dismissals outnumber the
                // dialogs that were counted.
                owner.openDialogCount = Math.max(0, owner.openDialogCount - 1);
                owner.blockFocusFor(700L);
                final Handler handler = owner.uiHandler;
                handler.postDelayed(new EpgFocusTask(8, time, owner), 220L);
                // At 760 ms this runs after the 700 ms focus block started just above has run out.
                handler.postDelayed(new EpgFragmentRunnable(owner, 28), 760L);
                break;
            default:
                final FilmsActivity filmsActivity = (FilmsActivity) this.owner;
                // This is the same floor as the EPG branch, written as a guarded decrement: a
                // depth of 0 stays 0.
                int count = filmsActivity.depth;
                if (count > 0) {
                    count -= 1;
                    filmsActivity.depth = count;
                }
                // The saved state is resumed before focus is suspended and before the delayed
                // focus task is posted.
                filmsActivity.tryResumeFromSavedState();
                filmsActivity.suspendFocusFor(700L);
                filmsActivity.delayHandler2.postDelayed(new FilmsIdActionTask(filmsActivity, time, 16), 220L);
                break;
        }
    }
}
