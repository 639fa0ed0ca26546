package app.epg3;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

import app.core.StringUtils;

/**
 * The player's VOD info answer (XtreamApiClient.getVodInfo) for the film being started: its "info"
 * and "movie_data" values are merged into the film as the films screen merges them
 * (InfoFillConsumer), and, while the player still shows that film (same vod id), its details are
 * shown again on the UI thread. kind is the player's content kind the film was started with.
 */
public final class FilmInfoConsumer implements Consumer {
    public final VideoPlayerActivity player;
    public final int vodId;
    public final FilmEntity film;
    public final int kind;

    public FilmInfoConsumer(VideoPlayerActivity player, int vodId, FilmEntity film, int kind) {
        this.player = player;
        this.vodId = vodId;
        this.film = film;
        this.kind = kind;
    }

    @Override
    public void accept(Object object) {
        if (!(object instanceof JSONObject)) {
            return;
        }
        JSONObject response = (JSONObject) object;
        FilmEntity filmEntity = this.film;
        try {
            if (response.has("info")) {
                JSONObject info = response.getJSONObject("info");
                filmEntity.releaseDate = info.optString("movie_image", filmEntity.releaseDate);
                filmEntity.subtitleUrl = info.optString("cover_big", filmEntity.subtitleUrl);
                filmEntity.firstAired = info.optString("youtube_trailer", filmEntity.firstAired);
                filmEntity.streamUrl = info.optString("director", filmEntity.streamUrl);
                String cast = info.optString("cast", "");
                if (!cast.isEmpty()) {
                    // At most the first three cast members, as the films screen keeps them.
                    String[] split = cast.split(", ");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < Math.min(3, split.length); ++i) {
                        if (i > 0) sb.append(", ");
                        sb.append(split[i]);
                    }
                    filmEntity.tmdbId = sb.toString();
                }
                filmEntity.director = info.optString("genre", filmEntity.director);
                filmEntity.cast = info.optString("duration", filmEntity.cast);
                filmEntity.writer = info.optString("releasedate", filmEntity.writer);
                filmEntity.imageUrl = info.optString("plot", filmEntity.imageUrl);
            }
            if (response.has("movie_data")) {
                JSONObject movieData = response.getJSONObject("movie_data");
                filmEntity.studio = movieData.optString("container_extension", filmEntity.studio);
            }
            String externalId = StringUtils.extractExternalId(response);
            if (!externalId.isEmpty()) {
                filmEntity.setTrailerUrl(externalId);
            }
        } catch (JSONException ignored) {
            // Values read before the failure are kept.
        }
        VideoPlayerActivity activity = this.player;
        activity.postToUi(() -> {
            FilmEntity current = activity.film;
            if (current != null && current.type == this.vodId) {
                activity.bindFilmDetails();
            }
        });
    }
}
