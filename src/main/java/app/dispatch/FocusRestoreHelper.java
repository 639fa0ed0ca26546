package app.dispatch;

import androidx.recyclerview.widget.RecyclerView;

import activity.windowtracker.BackupParserFactory;

import app.lists.AdapterHolder;
import dispatch.DispatchFunction;

public final class FocusRestoreHelper {
    public final BackupParserFactory handler = new BackupParserFactory(0);
    public AdapterHolder pendingTarget;
    public boolean attached;
    public boolean scheduled;
    public boolean paused;

    /**
     * Cancels any posted check and forgets the target. The paused flag is kept.
     */
    public final void reset() {
        this.handler.cancelPending();
        this.pendingTarget = null;
        this.attached = false;
        this.scheduled = false;
    }

    // Posts a focus check once the target list is attached, still shows its adapter and is visible.
    public final void scheduleFocusCheck() {
        AdapterHolder holder = this.pendingTarget;
        // Returns without clearing anything while there is no target, it is not attached, a check
        // is already scheduled, or it is paused.
        if (holder == null || this.attached == false || this.scheduled || this.paused) {
            return;
        }
        final RecyclerView targetRecyclerView = holder.recyclerView;
        // If the list is detached or now shows another adapter, the target is stale and all state
        // is dropped.
        if (targetRecyclerView.isAttachedToWindow() == false || targetRecyclerView.getAdapter() != (RecyclerView.Adapter) holder.adapter) {
            this.reset();
            return;
        }
        // Without window focus, or while hidden, the state is kept so a later call can retry.
        if (targetRecyclerView.hasWindowFocus() == false || targetRecyclerView.isShown() == false) {
            return;
        }
        // Set before posting, so repeated calls post only once until reset.
        this.scheduled = true;
        final DispatchFunction dispatchFunction = new DispatchFunction(this, holder, targetRecyclerView, 0);
        final LambdaDispatcher lambdaDispatcher = new LambdaDispatcher(this, 0);
        BackupParserFactory.scrollWhenReadyWithMask(this.handler, targetRecyclerView, dispatchFunction, lambdaDispatcher, 12);
    }
}
