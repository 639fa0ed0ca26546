package app.callbacks;

import android.view.View;

import app.epg3.DelayedFilmsAction;
import app.sports.SportsCenterAdapter;
import app.sports.SportsEventMatchGroup;
import app.sports.SportsEventViewHolder;
import app.sports.SportsGroupAdapter;
import app.sports.SportsSearchResult;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;

import films.adapter.FilmAdapter;
import films.adapter.ViewActionRunnable;

/**
 * One long-click listener for many lists. kind fixes the types target and payload are cast to,
 * so a mismatched pair throws ClassCastException on the long press. A kind without a branch
 * does nothing and leaves the long press unconsumed.
 */
public final class LongClickDispatcher implements View.OnLongClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public LongClickDispatcher(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0: {
                MyWaveCardViewHolder holder = (MyWaveCardViewHolder) this.target;
                FragmentActionHandler handler = (FragmentActionHandler) this.payload;
                TvMyWaveItem item = holder.boundItem;
                // A holder with no bound item leaves the long press to the view.
                if (item == null) {
                    return false;
                }
                handler.invoke(view, item);
                return true;
            }
            case 2: {
                SportsCenterAdapter adapter = (SportsCenterAdapter) this.target;
                SportsEventViewHolder holder = (SportsEventViewHolder) this.payload;
                Object event = holder.event;
                if (event == null) {
                    return false;
                }
                // The second handler asks to follow or unfollow the event.
                adapter.getSecondaryHandler().invoke(holder.itemView, event);
                return true;
            }
            case 3: {
                SportsCenterAdapter adapter = (SportsCenterAdapter) this.target;
                // A search row's long press goes to the adapter's more callback.
                adapter.getOnMoreClick().invoke((SportsSearchResult) this.payload);
                return true;
            }
            case 5: {
                SportsGroupAdapter adapter = (SportsGroupAdapter) this.target;
                SportsEventMatchGroup group = (SportsEventMatchGroup) this.payload;
                adapter.longClickHandler.invoke(group);
                return true;
            }
            case 10: {
                app.epg3.EpisodeAdapter adapter = (app.epg3.EpisodeAdapter) this.target;
                EpisodeEntity episode = (EpisodeEntity) this.payload;
                Object listener = adapter.source;
                if (listener != null) {
                    ((SerieDetailsActivity) listener).showEpisodeMenu(episode);
                }
                return true;
            }
            case 11: {
                app.epg3.FilmAdapter adapter = (app.epg3.FilmAdapter) this.target;
                // Closes any open popup of the adapter, then opens the item's group menu.
                new DelayedFilmsAction(adapter, this.payload, view, 1).run();
                return true;
            }
            case 12: {
                // A search section card's long press goes to the sections' item listener.
                app.epg3.SearchSectionItemAdapter adapter = (app.epg3.SearchSectionItemAdapter) this.target;
                return adapter.fragment.onItemLongClick(view, this.payload);
            }
            case 17: {
                SerieDetailsActivity activity = (SerieDetailsActivity) this.target;
                activity.showEpisodeMenu((EpisodeEntity) this.payload);
                return true;
            }
            case 19: {
                FilmAdapter adapter = (FilmAdapter) this.target;
                new ViewActionRunnable(adapter, this.payload, view, 1).run();
                return true;
            }
            default:
                return false;
        }
    }
}
