/*
 * Reacts to focus on a group row by mirroring focus into the title's selected state. When the
 * adapter has a callback, it also schedules a GroupFocusRunnable on FilmsActivity 300 ms after
 * focus arrives.
 */
package app.epg3;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.leanback.app.p_2;

import com.albevo.wave_iptv.FilmsActivity;

public final class FocusSelectListener implements View.OnFocusChangeListener {
    public final boolean selected;
    public final GroupRailViewHolder row;

    public final int fallbackPosition;

    public final DownloadTask defaultItem;

    public FocusSelectListener(GroupRailViewHolder row, boolean selected, int fallbackPosition, DownloadTask defaultItem) {
        this.row = row;
        this.selected = selected;
        this.fallbackPosition = fallbackPosition;
        this.defaultItem = defaultItem;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        VodGroupAdapter adapter = row.adapter;
        p_2 h = adapter.callback;
        row.titleView.setSelected(selected || hasFocus);
        if (hasFocus && h != null) {
            int pos = row.getBindingAdapterPosition();
            // A holder with no binding position reports -1, so the position captured at
            // construction is used instead.
            if (pos == -1) pos = fallbackPosition;
            DownloadTask it = adapter.getItem(pos);
            // An empty slot at that position falls back to the item given at construction.
            if (it == null) it = defaultItem;
            FilmsActivity films = (FilmsActivity) h.target;
            final DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
            // The previous pending task is cancelled before the new one is stored, so quick focus
            // moves leave only the newest delayed task recorded.
            films.cancelPendingFocus();
            GroupFocusRunnable task = films.pendingFocusTask = new GroupFocusRunnable(films, pos, it, 0);
            films.mainHandler2.postDelayed(task, 300L);
        }
    }
}
