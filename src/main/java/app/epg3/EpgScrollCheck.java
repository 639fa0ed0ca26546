/*
 * Reports, as a Boolean for a Kotlin caller, whether a deferred EPG scroll may still run. It
 * returns true only when the supplied condition holds and the fragment is ready to scroll. The
 * fragment must also still be in the expected view mode and hold the same RecyclerView. That view
 * must have the same adapter with the same item count as when the check was created, and be
 * attached and shown.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class EpgScrollCheck implements Function0 {
    public final Function0 condition;
    public final EpgFragment fragment;
    public final ViewMode expectedState;
    public final RecyclerView recyclerView;
    public final RecyclerView.Adapter adapter;
    public final int itemCount;
    
    public EpgScrollCheck(Function0 condition, EpgFragment fragment, 
                        ViewMode expectedState, RecyclerView recyclerView, RecyclerView.Adapter adapter, int itemCount) {
        this.condition = condition;
        this.fragment = fragment;
        this.expectedState = expectedState;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.itemCount = itemCount;
    }
    
    @Override
    public Object invoke() {
        Regex regex = EpgFragment.REGEX;
        boolean directCondition = ((Boolean) condition.invoke()).booleanValue();
        
        // The caller's condition is evaluated first, before any fragment or view state is read;
        // any single mismatch yields false.
        if (directCondition && fragment.isReadyForScroll() && fragment.viewMode == expectedState && fragment.getRecyclerView() == recyclerView) {
            if (recyclerView.getAdapter() == adapter && adapter.getItemCount() == itemCount && recyclerView.isAttachedToWindow() && recyclerView.isShown()) {
                return true;
            }
        }
        return false;
    }
}
