/*
 * Drives a RecyclerView to a position read fresh from positionProvider on every pre-draw pass,
 * retrying until that row is laid out with a nonzero height and, when requireFocus is set, has
 * taken focus. activeHolder.unused marks the run in charge: a pre-draw on any other instance does
 * nothing, so a newer scroller supersedes an older one. Nothing here adds the listeners or sets
 * activeHolder.unused to this; onPreDraw only works once both are in place. finish removes the
 * listeners, restores the sticky flag and reports true or false to onFinished.
 */
package app.expand;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import activity.windowtracker.BackupParserFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Scrollt einen RecyclerView zu einer Position und wiederholt dies über mehrere
 * PreDraw-Durchgänge, bis die Ziel-View gemessen ist und bei Bedarf den Fokus erhalten hat.
 */
public final class PositionFocusScroller implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final RecyclerView recyclerView;
    public final Function0 positionProvider;
    public final boolean requireFocus;
    public final Integer offset;
    public final Function1 onFinished;
    public final StickyFocusLinearLayoutManager stickyLayoutManager;
    public final boolean originalSticky;
    public final ViewTreeObserver treeObserver;
    public int attempts;
    /**
     * Starts at NO_POSITION, so with an offset the first pass can never count as settled and must
     * scroll at least once.
     */
    public int lastPosition;
    public boolean done;
    public final BackupParserFactory activeHolder;

    public PositionFocusScroller(@NonNull BackupParserFactory activeHolder,
                          @NonNull RecyclerView recyclerView,
                          @NonNull Function0 positionProvider,
                          boolean requireFocus,
                          @Nullable Integer offset,
                          @NonNull Function1 onFinished) {
        this.recyclerView = recyclerView;
        this.positionProvider = positionProvider;
        this.requireFocus = requireFocus;
        this.offset = offset;
        this.onFinished = onFinished;
        this.activeHolder = activeHolder;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        this.stickyLayoutManager = layoutManager instanceof StickyFocusLinearLayoutManager
                ? (StickyFocusLinearLayoutManager) layoutManager : null;
        // Saved so finish can put stickyEnabled back; without a sticky manager this true is never
        // read.
        this.originalSticky = stickyLayoutManager != null ? stickyLayoutManager.stickyEnabled : true;
        this.treeObserver = recyclerView.getViewTreeObserver();
        this.lastPosition = RecyclerView.NO_POSITION;
    }

    /**
     * Beendet den Vorgang exakt einmal.
     *
     * @param result Ergebnis für den Callback; null meldet nichts
     */
    public void finish(@Nullable Boolean result) {
        // Makes finish run once, so a detach after success cannot call onFinished a second time.
        if (done) {
            return;
        }
        done = true;
        if (treeObserver.isAlive()) {
            treeObserver.removeOnPreDrawListener(this);
        }
        // The view can hold a new observer after being reattached, so the listener is also removed
        // from the current one.
        ViewTreeObserver current = recyclerView.getViewTreeObserver();
        if (current == treeObserver) {
            // bereits oben abgemeldet
        } else if (current.isAlive()) {
            current.removeOnPreDrawListener(this);
        }
        recyclerView.removeOnAttachStateChangeListener(this);
        if (stickyLayoutManager != null) {
            stickyLayoutManager.stickyEnabled = originalSticky;
        }
        // The holder is cleared only if it still points here, so a newer run is left in place.
        if (activeHolder.unused == this) {
            activeHolder.unused = null;
        }
        // A null result tears down without a callback.
        if (result != null) {
            onFinished.invoke(result);
        }
    }

    public void scrollToPosition(int position) {
        lastPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        LinearLayoutManager linearLayoutManager =
                layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
        Integer paddingTop = offset;
        // The offset is used only with a LinearLayoutManager; otherwise a plain scroll is made and
        // the offset is ignored.
        if (paddingTop != null && linearLayoutManager != null) {
            linearLayoutManager.scrollToPositionWithOffset(position, paddingTop);
            return;
        } else {
            recyclerView.scrollToPosition(position);
            return;
        }
    }

    @Override
    public boolean onPreDraw() {
        BackupParserFactory holder = activeHolder;
        if (holder.unused != this) {
            return true;
        }
        // The provider may itself start a new run, hence the second check of the holder.
        int position = ((Number) positionProvider.invoke()).intValue();
        if (holder.unused != this) {
            return true;
        }
        if (position < 0) {
            finish(Boolean.FALSE);
            return true;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // A position at or past the item count, or any position with no adapter (count 0), ends
        // with false.
        if (position < (adapter != null ? adapter.getItemCount() : 0)) {
            attempts++;
            RecyclerView.ViewHolder requestedViewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            View requestedView = requestedViewHolder != null ? requestedViewHolder.itemView : null;
            // Mit Offset erst fertig, wenn dieselbe Position bereits angesprungen wurde und keine Adapter-Updates ausstehen.
            boolean settled = offset == null
                    || (lastPosition == position && !recyclerView.hasPendingAdapterUpdates());
            boolean measured = requestedView != null && requestedView.getHeight() > 0;
            // Example with offset 40: on the first pass lastPosition is NO_POSITION, so the row is
            // not settled and the code scrolls and returns false; on the next pass lastPosition
            // equals position and, with no pending adapter updates, the row can finish.
            if (measured && !recyclerView.isLayoutRequested() && settled) {
                recyclerView.stopScroll();

                StickyFocusLinearLayoutManager stickyLayoutManager = this.stickyLayoutManager;
                if (stickyLayoutManager != null) {
                    stickyLayoutManager.anchorChildAt(recyclerView, position);
                }
                boolean requestFocusResult = requireFocus;
                boolean focusGranted = true;
                if (requestFocusResult && !requestedView.requestFocus()) {
                    focusGranted = false;
                }
                // requestFocus kann einen neuen Vorgang gestartet haben
                if (holder.unused != this) {
                    return true;
                }
                // The row is anchored again after the focus request so it stays in place even if
                // focusing moved it.
                if (stickyLayoutManager != null) {
                    stickyLayoutManager.anchorChildAt(recyclerView, position);
                }
                // Refused focus falls through to the retry count instead of finishing.
                if (focusGranted) {
                    finish(Boolean.TRUE);
                    return true;
                }
            }
            // The sixth pass that has not finished ends the run with false.
            if (attempts >= 6) {
                finish(Boolean.FALSE);
                return true;
            }
            scrollToPosition(position);
            recyclerView.requestLayout();
            recyclerView.postInvalidateOnAnimation();
            // Returning false cancels this draw so layout runs again and another pre-draw pass
            // follows.
            return false;
        } else {
            finish(Boolean.FALSE);
            return true;
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull View v) {
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull View v) {
        // Detaching from the window ends the run as a failure.
        finish(Boolean.FALSE);
    }
}
