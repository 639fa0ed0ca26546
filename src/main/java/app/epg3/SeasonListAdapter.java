package app.epg3;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.ui2.FocusChangeListener;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The season row of the series details screen: one card per season key of the episode map, in
 * ascending order. The item id of a card is its season number. Showing a season puts its
 * episodes on the episode rail of the screen through an EpisodeAdapter made for that season.
 */
public final class SeasonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final SerieDetailsActivity activity;
    public final ArrayList<Integer> seasons = new ArrayList<>();
    /** Season image URLs from the season details, keyed by season. */
    public final HashMap<Integer, String> seasonTitles = new HashMap<>();
    public final HashMap<Integer, Boolean> expandedSeasons = new HashMap<>();
    public Map episodesBySeason;
    public String coverUrl;
    public Map progressMap;
    /** Season whose card is highlighted; -1 before any selection. */
    public int selectedSeason = -1;
    /** Season whose episodes are on the rail; -1 while none is shown. */
    public int loadedSeason = -1;
    public EpisodeAdapter episodeAdapter;
    /** The season row, set by the screen. */
    public RecyclerView seasonRecycler;
    /** The list this adapter is attached to, null while detached. */
    public RecyclerView recyclerView;
    public SerieDetailsActionHandler seasonSelectedListener;
    public SeasonClickListener seasonClickListener;
    public SeasonLongClickCallback seasonLongClickListener;
    public SeasonFocusChangedListener seasonFocusChangedListener;
    public EpisodeItemListener episodeClickListener;
    public EpisodeFocusListener episodeFocusListener;
    public SerieDetailsActionHandler moreClickListener;

    public SeasonListAdapter(SerieDetailsActivity activity, Map episodesBySeason, String coverUrl, HashMap progressMap) {
        this.activity = activity;
        this.episodesBySeason = episodesBySeason;
        this.coverUrl = coverUrl;
        this.progressMap = progressMap;
        setHasStableIds(true);
        rebuildSeasons();
    }

    private void rebuildSeasons() {
        seasons.clear();
        if (episodesBySeason != null) {
            for (Object key : episodesBySeason.keySet()) {
                if (key instanceof Integer) {
                    seasons.add((Integer) key);
                }
            }
            Collections.sort(seasons);
        }
    }

    public void setOnSeasonSelectedListener(SerieDetailsActionHandler listener) {
        seasonSelectedListener = listener;
    }

    public void setOnSeasonClickListener(SeasonClickListener listener) {
        seasonClickListener = listener;
    }

    public void setOnSeasonLongClickListener(SeasonLongClickCallback listener) {
        seasonLongClickListener = listener;
    }

    public void setOnSeasonFocusChangedListener(SeasonFocusChangedListener listener) {
        seasonFocusChangedListener = listener;
    }

    public void setOnEpisodeClickListener(EpisodeItemListener listener) {
        episodeClickListener = listener;
    }

    public void setOnEpisodeFocusListener(EpisodeFocusListener listener) {
        episodeFocusListener = listener;
        if (episodeAdapter != null) {
            episodeAdapter.setOnEpisodeFocusListener(listener);
        }
    }

    /** Adapter position of the season's card, or -1 when the row has no such season. */
    public int positionOf(int season) {
        return seasons.indexOf(season);
    }

    /**
     * Takes new episodes, cover and progress. The cards are rebuilt, and the episode rail is
     * refilled when the season it shows is still in the map.
     */
    public void update(Map episodesBySeason, String coverUrl, HashMap progressMap) {
        this.episodesBySeason = episodesBySeason;
        this.coverUrl = coverUrl;
        this.progressMap = progressMap;
        rebuildSeasons();
        notifyDataSetChanged();
        EpisodeAdapter adapter = episodeAdapter;
        if (adapter != null && loadedSeason != -1 && episodesBySeason != null) {
            List episodes = (List) episodesBySeason.get(loadedSeason);
            if (episodes != null) {
                adapter.episodes = new ArrayList<>(episodes);
                adapter.posterUrl = coverUrl;
                adapter.progressMap = progressMap;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Puts the season's episodes on the screen's episode rail. Another season gets an episode
     * adapter of its own; the season already shown is refilled in place.
     */
    public void showEpisodes(int season, List episodes) {
        EpisodeAdapter adapter = episodeAdapter;
        if (adapter == null || loadedSeason != season) {
            String backdropUrl = activity.serie != null ? activity.serie.director : null;
            adapter = new EpisodeAdapter(episodeClickListener, progressMap != null ? new HashMap<>(progressMap) : new HashMap<>(),
                    backdropUrl, coverUrl);
            adapter.setOnEpisodeFocusListener(episodeFocusListener);
            adapter.detailsHolder = moreClickListener;
            episodeAdapter = adapter;
        } else if (progressMap != null) {
            adapter.progressMap = progressMap;
        }
        loadedSeason = season;
        // The season image, else the series cover, is the last fallback of the episode cards.
        String seasonImage = seasonTitles.get(season);
        if (TextUtils.isEmpty(seasonImage)) {
            seasonImage = coverUrl;
        }
        adapter.seasonUrl = TextUtils.isEmpty(seasonImage) ? null : seasonImage;
        adapter.episodes = new ArrayList<>(episodes);
        RecyclerView rail = activity.episodesRecycler;
        if (rail != null && rail.getAdapter() != adapter) {
            rail.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** Takes the new progress map and redraws the progress of the shown episodes. */
    public void updateProgressMap(Map progressMap) {
        this.progressMap = progressMap;
        EpisodeAdapter adapter = episodeAdapter;
        if (adapter != null) {
            adapter.progressMap = progressMap;
            if (adapter.getItemCount() > 0) {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "PROGRESS_ONLY");
            }
        }
    }

    /** Redraws the progress of one episode when it is on the rail. */
    public void refreshEpisodeProgress(String episodeId) {
        EpisodeAdapter adapter = episodeAdapter;
        if (adapter != null) {
            int position = adapter.indexOfEpisode(episodeId);
            if (position != -1) {
                adapter.notifyItemChanged(position, "PROGRESS_ONLY");
            }
        }
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < seasons.size()) {
            return seasons.get(position);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        holder.titleView = view.findViewById(R.id.tvSeasonTitle);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        int season = seasons.get(position);
        Context context = holder.itemView.getContext();
        holder.titleView.setText(context.getString(R.string.text_saison_format, Integer.valueOf(season)));
        // Reapplied on every bind, so a changed text size shows after the screen rebinds the row.
        AppUtils.applyScaledTextSize(holder.titleView, AppUtils.getTextSizeId(context), 3);
        holder.itemView.setSelected(season == selectedSeason);
        holder.itemView.setActivated(Boolean.TRUE.equals(expandedSeasons.get(season)));
        holder.itemView.setOnClickListener(new MultiActionClickListener(this, season, holder, 3));
        holder.itemView.setOnLongClickListener(new SeasonLongClickListener(this, season));
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(this, season, 1));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }
}
