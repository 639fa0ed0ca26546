/*
 * When a dialog is shown, hides its RecyclerView and schedules work that brings a target row into
 * place. That work runs before the next draw or, if the view tree observer is no longer alive, on
 * the next animation frame. Kind 0 hands the raw position to a FocusScrollTask. Kind 1 clamps the
 * position, watches rows as they attach and retries scrolling, with a shared runnable that reveals
 * the list.
 */
package app.theme2;

import android.content.DialogInterface;
import android.view.ViewTreeObserver;

import androidx.fragment.app.RowFocusRetry;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.theme.ThemeStudioFragment;

import app.epg3.FadeInRunnable;
import app.epg3.FocusOnAttachListener;
import app.epg3.FocusScrollTask;

public final class RevealOnShowListener implements DialogInterface.OnShowListener {
    public final RecyclerView list;
    public final int position;
    public final int kind;

    public RevealOnShowListener(RecyclerView list, int position) {
        this.kind = 0;
        this.list = list;
        this.position = position;
    }

    /**
     * The fragment argument is not stored; it only selects kind 1.
     */
    public RevealOnShowListener(ThemeStudioFragment fragment, RecyclerView list, int position) {
        this.kind = 1;
        this.list = list;
        this.position = position;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int i = this.kind;
        int targetPosition = this.position;
        switch (i) {
            case 0: {
                RecyclerView list = this.list;
                // Hide the list until the saved row has been positioned.
                list.setAlpha(0.0f);
                // Kind 0 passes the position unclamped, so FocusScrollTask receives it as given.
                FocusScrollTask stabilizer = new FocusScrollTask(list, targetPosition);
                ViewTreeObserver observer = list.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.addOnPreDrawListener(new androidx.leanback.app.OneShotPreDrawTask(list, stabilizer, 2));
                } else {
                    list.postOnAnimation(stabilizer);
                }
                break;
            }

            default: {
                RecyclerView list = this.list;
                // Hide the list until the clamped target row is settled, then reveal it.
                RecyclerView.Adapter adapter = list.getAdapter();
                // With no adapter or no rows there is nothing to target, so the list stays visible
                // and nothing is scheduled.
                if (adapter == null || adapter.getItemCount() == 0) {
                    break;
                }
                // Clamps into 0..count-1: with 5 rows, position 12 becomes 4 and -3 becomes 0.
                int targetPos = Math.max(0, Math.min(targetPosition, adapter.getItemCount() - 1));
                list.setAlpha(0.0f);
                // One-slot arrays share state by reference. The attach listener and the retry task
                // share the listener slot, the reveal runnable holds the revealed flag, and the
                // retry task counts attempts starting from zero.
                RecyclerView.OnChildAttachStateChangeListener[] attachListenerRef = new RecyclerView.OnChildAttachStateChangeListener[1];
                boolean[] revealed = new boolean[]{false};
                FadeInRunnable reveal = new FadeInRunnable(revealed, list, 1);
                // The listener is given its own slot, so code holding that slot can reach the
                // registered listener later.
                attachListenerRef[0] = new FocusOnAttachListener(list, targetPos, attachListenerRef, reveal, 1);
                list.addOnChildAttachStateChangeListener(attachListenerRef[0]);
                int[] attempts = new int[]{0};
                RowFocusRetry scrollAttempt = new RowFocusRetry(list, targetPos, attachListenerRef, reveal, attempts, 3);
                ViewTreeObserver observer = list.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.addOnPreDrawListener(new androidx.leanback.app.OneShotPreDrawTask(list, scrollAttempt, 3));
                } else {
                    list.postOnAnimation(scrollAttempt);
                }
                break;
            }
        }
    }
}
