package androidx.recyclerview.widget;

import app.expand.DpadNavigator;
import app.expand.SearchFocusRestorer;
import app.ui.ChannelSync;
import app.ui2.ScrollAffordanceState;

/**
 * Adapter data observer shared by several owners; kind picks the owner. Every kind of change
 * (whole data set, item range changed, inserted, removed or moved) is handled the same way:
 * kind 2 asks the scroll affordance for a full update, kind 5 rebuilds the tabs from the pager
 * adapter, kind 6 retries the pending search focus restore and kind 7 clears the navigator's
 * remembered key state.
 */
public final class AnyChangeObserver extends RecyclerView.AdapterDataObserver {
    public final Object owner;
    public final int kind;

    public AnyChangeObserver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    private void dispatch() {
        switch (kind) {
            case 2:
                ((ScrollAffordanceState) owner).scheduleUpdate(2);
                break;
            case 5:
                ((ChannelSync) owner).populateTabs();
                break;
            case 6:
                ((SearchFocusRestorer) owner).scheduleRestore();
                break;
            case 7:
                ((DpadNavigator) owner).reset();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChanged() {
        dispatch();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        dispatch();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        dispatch();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        dispatch();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        dispatch();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        dispatch();
    }
}
