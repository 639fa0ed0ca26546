package films.adapter;

import android.os.Handler;
import android.os.Looper;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import org.json.JSONObject;

import java.util.function.Consumer;

import app.core.BackgroundExecutor;
import app.core.StringUtils;
import app.epg3.SearchResultAdapter;
import app.ratings.XtreamApiClient;

/**
 * The answer of FilmAdapter's details lookup after focus: whether the card's playlist (of its user)
 * is a Stalker playlist, null when that is unknown. For any other playlist, while the card still
 * shows the item with focus, the missing details are fetched from the playlist's server
 * (get_vod_info or get_series_info), written into the item and its row, and the card is rebound.
 * A playlist without server credentials (an M3U list) has nothing to ask, so the details stay.
 */
final class DetailsLookupCallback implements Consumer<Boolean> {
    final FilmAdapter adapter;
    final FilmViewHolder holder;
    final Object item;
    final long bindTime;
    final long version;

    DetailsLookupCallback(FilmAdapter adapter, FilmViewHolder holder, Object item, long bindTime, long version) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.bindTime = bindTime;
        this.version = version;
    }

    @Override
    public void accept(Boolean stalkerPlaylist) {
        if (!Boolean.FALSE.equals(stalkerPlaylist) || !adapter.isFocusedItem(holder, item, bindTime, version)) {
            return;
        }
        BackgroundExecutor.execute(this::fetch);
    }

    private void fetch() {
        AppDatabase db = AppDatabase.getInstance(adapter.context);
        boolean isFilm = item instanceof FilmEntity;
        long playlistId = isFilm ? ((FilmEntity) item).endTime : ((SerieEntity) item).episodeNumber;
        try {
            PlaylistEntity playlist = db.playlistDao().findByKey(playlistId);
            if (playlist == null || isBlank(playlist.getServerUrl()) || isBlank(playlist.getUsername())
                    || isBlank(playlist.getPassword())) {
                return;
            }
            XtreamApiClient client = new XtreamApiClient(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword());
            if (isFilm) {
                FilmEntity film = (FilmEntity) item;
                JSONObject detail = (JSONObject) client.getVodInfo(film.type).get();
                if (detail == null) return;
                JSONObject info = detail.optJSONObject("info");
                // The same fields the search results fill from "info" (SearchResultAdapter.applyFilmDetails).
                if (info != null) {
                    if (info.has("plot")) film.imageUrl = info.getString("plot");
                    if (info.has("rating")) film.posterUrl = info.getString("rating");
                    if (info.has("genre")) film.director = info.getString("genre");
                    if (info.has("duration")) film.cast = info.getString("duration");
                    if (info.has("releasedate")) film.writer = info.getString("releasedate");
                    if (info.has("cast")) film.tmdbId = info.getString("cast");
                    if (info.has("director")) film.streamUrl = info.getString("director");
                }
                String tmdbId = StringUtils.extractTmdbId(detail);
                if (!tmdbId.isEmpty()) film.setTrailerUrl(tmdbId);
                db.filmDao().updateFilm(film);
            } else {
                SerieEntity serie = (SerieEntity) item;
                JSONObject detail = (JSONObject) client.getSeriesInfo(serie.providerId).get();
                if (detail == null) return;
                SearchResultAdapter.applySerieDetails(serie, detail);
                db.serieDao().save(serie);
            }
        } catch (Exception e) {
            // An unreachable server or an unreadable answer leaves the details as shown.
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            int position = holder.getBindingAdapterPosition();
            if (holder.boundItem == item && position != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                adapter.notifyItemChanged(position);
            }
        });
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
