/*
 * Reacts to focus changes on a film tile. The zoom effect is updated first; then, if the holder
 * still maps to an adapter position, the title is recoloured and the activity is told which item
 * gained or lost focus. On gaining focus it also replaces the adapter's pending delayed task with
 * a new one posted 100 ms later. That task carries the item reference, the version given at
 * construction and a fresh focus sequence number. The sequence counter and the pending task are
 * state shared through the adapter.
 */
package films.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;

import app.core.FocusZoomController;
import app.epg3.DeferredTargetRunnable;
import app.theme2.ThemeHelper;

/**
 * Focus listener for film poster items: animates the poster, recolours the title,
 * notifies the activity and schedules a delayed task for the focused item.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final FilmAdapter adapter;
    public final FilmViewHolder holder;
    public final Object itemRef;
    public final long version;

    public FocusChangeListener(FilmAdapter adapter, FilmViewHolder holder, Object itemRef, long version) {
        this.adapter = adapter;
        this.holder = holder;
        this.itemRef = itemRef;
        this.version = version;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Handler mainHandler = adapter.mainHandler;
        Context context = adapter.context;
        FocusZoomController focusEffect = holder.focusEffect;
        TextView tvTitle = holder.nameLabel;

        focusEffect.updateFocus(hasFocus, true);

        // Bumped on every focus change, gain or loss, so each scheduled task gets a higher number
        // than any task before it.
        long focusSeq = ++adapter.dataVersion;
        int pos = holder.getAdapterPosition();
        // getAdapterPosition returns NO_POSITION for a holder no longer tied to an item, and then
        // all title and callback work is skipped.
        if (pos != RecyclerView.NO_POSITION) {
            if (hasFocus) {
                tvTitle.setSelected(true);
                tvTitle.setTextColor(ThemeHelper.resolveColorResource(R.color.accent_color, context));
                tvTitle.setVisibility(View.VISIBLE);
                if (!tvTitle.isSelected()) {
                    tvTitle.setSelected(false);
                    tvTitle.post(new DeferredTargetRunnable(holder, 5));
                }
                
                if (adapter.focusChangeListener != null) {
                    int epgPos = pos;
                    // With a header row, adapter positions are one ahead of item indexes, so
                    // position 3 maps to item 2.
                    if (adapter.hasHeader && !adapter.items.isEmpty()) epgPos--;
                    if (epgPos >= 0 && epgPos < adapter.items.size()) {
                        ((FilmsActivity) adapter.focusChangeListener).onItemFocused(epgPos, v, true);
                    }
                }

                // Cancelling the earlier task keeps fast focus moves from running a delayed task
                // for every tile passed over.
                if (adapter.pendingFocusTask != null) mainHandler.removeCallbacks(adapter.pendingFocusTask);
                adapter.pendingFocusTask = new DelayedItemFocusTask(adapter, holder, itemRef, version, focusSeq, 1);
                mainHandler.postDelayed(adapter.pendingFocusTask, 100L);
            } else {
                tvTitle.setSelected(false);
                tvTitle.setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, context));
                tvTitle.setVisibility(View.VISIBLE);
                if (adapter.focusChangeListener != null) {
                    int epgPos = pos;
                    if (adapter.hasHeader && !adapter.items.isEmpty()) epgPos--;
                    if (epgPos >= 0 && epgPos < adapter.items.size()) {
                        ((FilmsActivity) adapter.focusChangeListener).onItemFocused(epgPos, v, false);
                    }
                }
            }
        }
    }
}
