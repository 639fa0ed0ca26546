/*
 * Holds one My Wave row. It builds the row's horizontal card list once, wiring a CardAdapter and a
 * scroll listener to it, and keeps the row's grid-open button in step with that list.
 * updateOpenButton shows the button only when the list sits at its first card and is idle, and
 * hides it otherwise. MyWaveSectionAdapter writes section and lastVisible during bind; lastVisible
 * caches the last applied button state, with null meaning none has been applied yet.
 */
package app.ui;

import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.KeyNavListener;
import app.callbacks.ScrollDispatcher;
import app.database.dao.MultiCallback;
import app.dispatch.ClickHandler;
import app.dispatch.RunnableDispatcher;
import app.epg3.MyWaveCallbacks;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wavetvplayer.R;

/**
 * ViewHolder d'une section « My Wave » : titre, liste horizontale de cartes et bouton
 * d'ouverture en grille, visible seulement quand la liste est au début et au repos.
 */
public final class MyWaveSectionViewHolder extends RecyclerView.ViewHolder {
    public final MyWaveSectionAdapter adapter;
    public final TextView titleView;
    public final RecyclerView itemsView;
    public final View openButton;
    public final CardAdapter rowAdapter;
    public SectionData section;
    public Boolean lastVisible;

    public MyWaveSectionViewHolder(View itemView,
                            MyWaveSectionAdapter adapter,
                            ItemHost host,
                            MyWaveCallbacks backdropLoader,
                            MyWaveCallbacks posterLoader,
                            MyWaveCallbacks logoLoader,
                            MyWaveCallbacks trailerLoader,
                            MyWaveCallbacks thumbnailLoader,
                            RecyclerView.RecycledViewPool viewPool) {
        super(itemView);
        this.adapter = adapter;
        titleView = itemView.findViewById(R.id.tvMyWaveSectionTitle);
        openButton = itemView.findViewById(R.id.btnRowGridOpen);
        itemsView = itemView.findViewById(R.id.rvMyWaveSectionItems);
        itemView.getContext();
        // Six cards are prefetched when the outer list prefetches this nested row.
        LinearLayoutManager rowLayoutManager = new StickyLinearLayoutManager(LinearLayoutManager.HORIZONTAL);
        rowLayoutManager.setInitialPrefetchItemCount(6);
        itemsView.setLayoutManager(rowLayoutManager);
        // This is the adapter's single shared pool, so card views move between rows.
        itemsView.setRecycledViewPool(viewPool);
        itemsView.setItemAnimator(null);
        itemsView.setHasFixedSize(true);
        itemsView.setPreserveFocusAfterLayout(true);
        itemsView.setItemViewCacheSize(12);
        MultiCallback actionHandler = new MultiCallback(this, adapter, posterLoader, 3);
        androidx.media3.common.RowChangeCallback changeHandler = new androidx.media3.common.RowChangeCallback(this, 14);
        PositionSupplier currentPosition = new PositionSupplier(this, 0);
        rowAdapter = new CardAdapter(host, backdropLoader, actionHandler, thumbnailLoader, changeHandler, logoLoader, currentPosition);
        itemsView.setAdapter(rowAdapter);
        // The layout may omit the button, so every use of openButton is null-checked.
        if (openButton != null) {
            openButton.setOnClickListener(new ClickHandler(this, trailerLoader, 5));
            openButton.setOnKeyListener(new KeyNavListener(1, this, logoLoader, itemView, adapter));
        }
        itemsView.addOnScrollListener(new ScrollDispatcher(this, 4));
    }

    /**
     * Acts only on a visible button. If the button holds focus, the row is first scrolled to card
     * 0 while focus is still there. Setting lastVisible to false matches the hidden state, so a
     * later updateOpenButton that also finds the row away from its start returns early.
     */
    public static void hideButton(MyWaveSectionViewHolder holder) {
        View button = holder.openButton;
        if (button == null || button.getVisibility() != View.VISIBLE) {
            return;
        }
        if (button.hasFocus()) {
            holder.notifyRowClick();
        }
        holder.lastVisible = false;
        button.animate().cancel();
        button.setFocusable(false);
        button.setFocusableInTouchMode(false);
        button.setClickable(false);
        button.setAlpha(0f);
        button.setVisibility(View.INVISIBLE);
    }

    public static RecyclerView findParentRecyclerView(View view) {
        // Walks up from the direct parent and returns the nearest RecyclerView ancestor, or null
        // once the view is detached.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof RecyclerView) {
                return (RecyclerView) parent;
            }
        }
        return null;
    }

    public void notifyRowClick() {
        RecyclerView parent = findParentRecyclerView(itemView);
        // A holder with no binding position passes -1, which scrollToRowPosition ignores as out of
        // range.
        if (parent != null && parent.getAdapter() instanceof MyWaveSectionAdapter) {
            ((MyWaveSectionAdapter) parent.getAdapter()).scrollToRowPosition(parent, getBindingAdapterPosition(), 0);
        }
    }

    public void updateOpenButton(boolean allowAnimation) {
        View button = openButton;
        if (button == null) {
            return;
        }
        // An unbound or empty row removes the button with GONE, unlike the INVISIBLE used below
        // for a temporary hide.
        if (section == null || section.items.isEmpty()) {
            lastVisible = false;
            button.animate().cancel();
            button.setAlpha(0f);
            button.setVisibility(View.GONE);
            button.setFocusable(false);
            button.setClickable(false);
            return;
        }
        RecyclerView recyclerView = itemsView;
        boolean atStart = !recyclerView.canScrollHorizontally(-1);
        boolean atStartAndIdle = false;
        if (atStart) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            boolean isFirstFocusableItem;
            // Being flush at the start is not enough on its own: a first visible position above 0,
            // or focus on any card after the first, keeps the button hidden. With no focused card,
            // or a focused view whose holder cannot be resolved, the row counts as being at its
            // first card.
            if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() > 0) {
                isFirstFocusableItem = false;
            } else {
                View focused = recyclerView.findFocus();
                if (focused != null) {
                    View child = recyclerView.findContainingItemView(focused);
                    RecyclerView.ViewHolder viewHolder = child == null ? null : recyclerView.getChildViewHolder(child);
                    isFirstFocusableItem = viewHolder == null || viewHolder.getBindingAdapterPosition() <= 0;
                } else {
                    isFirstFocusableItem = true;
                }
            }
            // For example, being at the start with focus on card 0 and an idle scroll state gives
            // true; the same while a fling is settling gives false.
            atStartAndIdle = isFirstFocusableItem && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        }
        // Focusability is applied on every call, even when the visible state is unchanged.
        button.setFocusable(atStartAndIdle);
        button.setFocusableInTouchMode(atStartAndIdle);
        button.setClickable(atStartAndIdle);
        // Skips repeat work when the cached state matches. A GONE button is always reprocessed, so
        // a row that gains items after being empty shows its button again.
        if (lastVisible != null
                && lastVisible.booleanValue() == atStartAndIdle
                && button.getVisibility() != View.GONE) {
            return;
        }
        lastVisible = atStartAndIdle;
        button.animate().cancel();
        if (atStartAndIdle) {
            if (button.getVisibility() != View.VISIBLE) {
                button.setAlpha(0f);
                button.setVisibility(View.VISIBLE);
            }
            if (allowAnimation) {
                // Fades in over 120 ms; without animation the button appears at once.
                button.animate().alpha(1f).setDuration(120L).start();
            } else {
                button.setAlpha(1f);
            }
            return;
        }
        // A focused button first has the outer adapter scroll this row to card 0, as hideButton
        // does.
        if (button.hasFocus()) {
            notifyRowClick();
        }
        // Without animation, or when the button is already not visible, the hide happens at once,
        // and INVISIBLE keeps the button's layout space.
        if (!allowAnimation || button.getVisibility() != View.VISIBLE) {
            button.setAlpha(0f);
            button.setVisibility(View.INVISIBLE);
            return;
        }
        Runnable hideRunnable = new RunnableDispatcher(this, 9);
        // Otherwise fades to 0 over 90 ms and runs the holder's end action when the fade
        // completes. If the state flips again before then, the cancel above stops the fade.
        kotlin.collections.unsigned.CommonHelpers.fade(button, 0f, 90L).withEndAction(hideRunnable).start();
    }

}
