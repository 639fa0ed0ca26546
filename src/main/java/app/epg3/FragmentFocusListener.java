/*
 * Per-section focus helper for MyWaveFragment. When an item is selected, it cancels a pending
 * request whose item key no longer matches and records the section and item index as the
 * fragment's selection. getContentView picks the view to focus in this section: the visible open
 * button, else the focused item, else the first item, else the recycler itself. It returns null
 * when the section is not laid out.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.grid.ContentViewSource;
import app.grid.ItemBindListener;
import app.ui.MediaItem2;
import app.ui.MyWaveSectionAdapter;
import app.ui.MyWaveSectionViewHolder;

import com.albevo.wave_iptv.MyWaveFragment;

public final class FragmentFocusListener implements ItemBindListener, ContentViewSource {
    public final int position;
    public final MyWaveFragment fragment;

    public FragmentFocusListener(MyWaveFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onItemBound(View view, Object item, int position, boolean isSelected) {
        // Only selections of MediaItem2 items count; deselection leaves the fragment's state
        // alone.
        if (isSelected && (item instanceof MediaItem2)) {
            // Annuler l'opération en attente si l'item focalisé a changé
            MyWaveFragment fragment = this.fragment;
            if (fragment.pendingRequest != null) {
                String currentKey = ((MediaItem2) item).buildKey();
                if (!currentKey.equals(fragment.pendingItemKey)) {
                    fragment.cancelPending(false);
                }
            }
            // Negative section or item positions are not stored, so an unknown position never
            // overwrites the last valid selection.
            if (this.position >= 0 && position >= 0) {
                this.fragment.selectedSection = this.position;
                this.fragment.selectedItemIndex = position;
            }
        }
    }

    @Override
    public View getContentView() {
        MyWaveSectionAdapter adapter = fragment.sectionsAdapter;
        if (adapter == null || fragment.sectionsRecycler == null
                || position < 0 || position >= adapter.sections.size()) {
            return null;
        }
        // Yields null when the section row is off screen or not bound to a
        // MyWaveSectionViewHolder.
        RecyclerView.ViewHolder holder = fragment.sectionsRecycler.findViewHolderForAdapterPosition(position);
        if (!(holder instanceof MyWaveSectionViewHolder)) {
            return null;
        }
        MyWaveSectionViewHolder sectionHolder = (MyWaveSectionViewHolder) holder;

        RecyclerView recycler = sectionHolder.itemsView;
        View openButton = sectionHolder.openButton;
        // Each candidate must be attached to the window before it is returned.
        if (openButton != null && openButton.isAttachedToWindow()
                && openButton.getVisibility() == View.VISIBLE) {
            return openButton;
        }
        View focused = recycler.findFocus();
        if (focused != null && focused.isAttachedToWindow()) {
            return focused;
        }
        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        View firstItem = layoutManager != null ? layoutManager.findViewByPosition(0) : null;
        if (firstItem != null && firstItem.isAttachedToWindow()) {
            return firstItem;
        }
        return recycler.isAttachedToWindow() ? recycler : null;
    }
}
