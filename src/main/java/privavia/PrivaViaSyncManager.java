package privavia;

import app.cache2.PlaylistUpdateReporter;
import app.core.ListWindow;
import app.dispatch2.PlaylistUpdater;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import sync.SyncRequest;

import java.util.ArrayList;

/**
 * The streaming side of an M3U update (PlaylistUpdater): M3uParser hands it each entity as it is
 * read instead of filling its own lists, and runSync then applies what it received through the
 * updater's applyPlaylist, as the list mode does with the parser's result. PlaylistUpdater uses it
 * only when one of handler, result or callback is set; nothing in the tree sets them, so they keep
 * their initial null.
 */
public final class PrivaViaSyncManager {
    public final PlaylistUpdater updater;
    public final SyncRequest request;
    public final PlaylistUpdateReporter reporter;
    /** Set by nothing in the tree. */
    public Object handler;
    /** Set by nothing in the tree. */
    public Object result;
    /** Set by nothing in the tree. */
    public Object callback;

    private final ArrayList<ChaineTVEntity> channels = new ArrayList<>();
    private final ArrayList<FilmEntity> films = new ArrayList<>();
    private final ArrayList<SerieEntity> series = new ArrayList<>();
    private final ArrayList<EpisodeEntity> episodes = new ArrayList<>();

    public PrivaViaSyncManager(PlaylistUpdater updater, SyncRequest request, PlaylistUpdateReporter reporter) {
        this.updater = updater;
        this.request = request;
        this.reporter = reporter;
    }

    /** Takes a parsed channel. */
    public synchronized void persistChannel(ChaineTVEntity channel) {
        channels.add(channel);
    }

    /** Takes a parsed film. */
    public synchronized void persistFilm(FilmEntity film) {
        films.add(film);
    }

    /** Takes a series, once per series name. */
    public synchronized void persistSerie(SerieEntity serie) {
        series.add(serie);
    }

    /** Takes a parsed episode. */
    public synchronized void persistEpisode(EpisodeEntity episode) {
        episodes.add(episode);
    }

    /**
     * Applies the entities received so far in the updater's three stages (channels, films, then
     * series with their episodes); false when a stage fails, as applyPlaylist answers.
     */
    public synchronized boolean runSync() {
        androidx.recyclerview.widget.M3uParseResult parsed = new androidx.recyclerview.widget.M3uParseResult(
                new ListWindow(channels, new ArrayList<>(), channels.size()),
                new ListWindow(films, new ArrayList<>(), films.size()),
                new ListWindow(series, new ArrayList<>(), series.size()),
                new ListWindow(episodes, new ArrayList<>(), episodes.size()),
                new ArrayList<>(),
                channels.size() + films.size() + episodes.size());
        return updater.applyPlaylist(parsed, request, reporter);
    }
}
