package app.focus;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg3.SeasonListAdapter;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Runs once the season row has been laid out after a jump (kind 1): the selected season's card
 * takes focus in the given direction, unless focus has already moved away from the view that
 * held it when the jump was started.
 */
public final class SeasonFocusTask implements Runnable {
    public final SerieDetailsActivity activity;
    public final View previousFocus;
    public final SeasonListAdapter adapter;
    public final int season;
    public final int direction;
    public final int kind;

    public SeasonFocusTask(SerieDetailsActivity activity, View previousFocus, SeasonListAdapter adapter, int season, int direction, int kind) {
        this.activity = activity;
        this.previousFocus = previousFocus;
        this.adapter = adapter;
        this.season = season;
        this.direction = direction;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                RecyclerView recycler = activity.seasonEpisodesRecycler;
                if (recycler == null || recycler.getAdapter() != adapter || activity.getCurrentFocus() != previousFocus) {
                    return;
                }
                int position = adapter.positionOf(season);
                if (position == -1) {
                    return;
                }
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.itemView.requestFocus(direction);
                }
                return;
            }
            default:
                return;
        }
    }
}
