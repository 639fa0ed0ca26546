// Methods of PlaylistUpdater that nothing in this tree calls, or that only UpdateSession calls, which nothing constructs, and that cannot compile here (FilmEntity/EpisodeEntity/SerieEntity have no resumePosition, originalName, imdbId, selectedTrack, customSid, resumeEpisode ... fields); set apart as they are, out of the build.
package app.dispatch2;

import android.text.TextUtils;

import app.cache2.DaoOperations;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import programguide.KeySelector;
import selectors.KeyFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Three static filters, one per row kind, take a freshly parsed list with the PlaylistUpdater
 * wrapped for the lookup. Each returns only the entries that are new or that differ from their
 * stored counterpart, in input order. Entries with a stored counterpart get fields copied onto
 * them from it, so the caller's objects are modified even when they are not returned.
 */
public final class PlaylistUpdaterUnbuiltKinds {

    /**
     * Same pattern for episodes, keyed by id. Position, watch count, last-watched time and
     * selected track come from the stored row.
     */
    public static List filterChangedEpisodes(PlaylistUpdater updater, ArrayList list) {
        // A null or empty list yields the shared immutable empty list, so callers must not add to
        // the result. Every other path returns a fresh ArrayList.
        if (list == null || list.isEmpty()) return Collections.EMPTY_LIST;
        // Keys are gathered in input order. A key repeated in the input is gathered twice, and
        // both entities are later compared against the same stored row.
        ArrayList ids = new ArrayList<>(list.size());
        for (Object o : list) {
            ids.add(((EpisodeEntity) o).episodeKey);
        }
        // The returned map is read by each entity's episodeKey below. An entity whose key has no
        // entry counts as new and is returned as it came in, with nothing copied onto it.
        Map existingById = com.bumptech.glide.e_2.F(ids, new DaoOperations(updater, 3), new KeyFunction(16));
        ArrayList changed = new ArrayList<>();
        for (Object o : list) {
            EpisodeEntity entity = (EpisodeEntity) o;
            EpisodeEntity stored = (EpisodeEntity) existingById.get(entity.episodeKey);
            if (stored == null) {
                changed.add(entity);
                continue;
            }
            // keep the user's own settings from the stored row
            entity.addedAt = stored.addedAt;
            entity.watched = stored.watched;
            entity.lastUpdated = stored.lastUpdated;
            entity.selectedTrack = stored.selectedTrack;
            // An entity is dropped only when every listed field matches the stored one.
            // TextUtils.equals treats two nulls as equal. Example: given three entities, where the
            // first is absent from the map, the second is identical and the third has a new
            // streamUrl, the result holds the first and the third.
            if (TextUtils.equals(stored.serieId, entity.serieId) && stored.seasonNumber == entity.seasonNumber
                    && TextUtils.equals(stored.title, entity.title) && stored.episodeNumber == entity.episodeNumber
                    && TextUtils.equals(stored.streamUrl, entity.streamUrl) && stored.duration == entity.duration
                    && TextUtils.equals(stored.plot, entity.plot) && TextUtils.equals(stored.thumbnail, entity.thumbnail)
                    && stored.rating == entity.rating && stored.addedAt == entity.addedAt
                    && TextUtils.equals(stored.containerExtension, entity.containerExtension)
                    && TextUtils.equals(stored.customSid, entity.customSid) && stored.bitrate == entity.bitrate
                    && TextUtils.equals(stored.releaseDate, entity.releaseDate) && stored.videoWidth == entity.videoWidth
                    && stored.videoHeight == entity.videoHeight
                    && TextUtils.equals(stored.selectedTrack, entity.selectedTrack)
                    && TextUtils.equals(stored.directSource, entity.directSource)
                    && TextUtils.equals(stored.originalTitle, entity.originalTitle)
                    && TextUtils.equals(stored.seasonName, entity.seasonName)) {
                // The skipped entity still keeps the fields copied onto it above, since it is the
                // caller's own object.
                continue;
            }
            changed.add(entity);
        }
        return changed;
    }

    /**
     * Films are matched on the type field, and the stored map is looked up by the same field.
     */
    public static List filterChangedFilms(PlaylistUpdater updater, ArrayList list) {
        if (list == null || list.isEmpty()) return Collections.EMPTY_LIST;
        ArrayList ids = new ArrayList<>(list.size());
        for (Object o : list) {
            // The int type is boxed into the key list, and the lookup below boxes entity.type the
            // same way. An entity therefore matches the map entry whose key is equal to its type
            // as an Integer.
            ids.add(Integer.valueOf(((FilmEntity) o).type));
        }
        Map existingById = com.bumptech.glide.e_2.F(ids, new DaoOperations(updater, 4), new KeySelector(7));
        ArrayList changed = new ArrayList<>();
        for (Object o : list) {
            FilmEntity entity = (FilmEntity) o;
            FilmEntity stored = (FilmEntity) existingById.get(entity.type);
            if (stored == null) {
                changed.add(entity);
                continue;
            }
            // keep the user's own settings from the stored row
            entity.addedTime = stored.addedTime;
            entity.updatedTime = stored.updatedTime;
            entity.favorite = stored.favorite;
            // resumePosition is copied before the comparison, so its check near the end of the
            // condition always agrees. Only the fields that were not copied can mark the film as
            // changed.
            entity.resumePosition = stored.resumePosition;
            // posterUrl, score, episodeCount and fileSize are compared with Objects.equals, which
            // also treats two nulls as equal and otherwise calls equals. type, watchProgress and
            // resumePosition are compared with ==.
            if (TextUtils.equals(stored.originalTitle, entity.originalTitle) && TextUtils.equals(stored.title, entity.title)
                    && TextUtils.equals(stored.title, entity.title)
                    && TextUtils.equals(stored.originalName, entity.originalName)
                    && TextUtils.equals(stored.releaseDate, entity.releaseDate)
                    && TextUtils.equals(stored.subtitleUrl, entity.subtitleUrl)
                    && TextUtils.equals(stored.imageUrl, entity.imageUrl) && TextUtils.equals(stored.getGenre(), entity.getGenre())
                    && TextUtils.equals(stored.description, entity.description)
                    && TextUtils.equals(stored.tmdbId, entity.tmdbId) && TextUtils.equals(stored.streamUrl, entity.streamUrl)
                    && TextUtils.equals(stored.writer, entity.writer)
                    && Objects.equals(stored.posterUrl, entity.posterUrl) && TextUtils.equals(stored.cast, entity.cast)
                    && TextUtils.equals(stored.country, entity.country)
                    && TextUtils.equals(stored.firstAired, entity.firstAired)
                    && TextUtils.equals(stored.trailerUrl, entity.trailerUrl) && TextUtils.equals(stored.imdbId, entity.imdbId)
                    && TextUtils.equals(stored.studio, entity.studio)
                    && TextUtils.equals(stored.subtitleUrl, entity.subtitleUrl)
                    && Objects.equals(stored.score, entity.score) && Objects.equals(stored.episodeCount, entity.episodeCount)
                    && stored.type == entity.type && stored.watchProgress == entity.watchProgress
                    && stored.resumePosition == entity.resumePosition
                    && Objects.equals(stored.fileSize, entity.fileSize)) {
                continue;
            }
            // A film is returned when any compared field differs. It carries the added and updated
            // times and the favorite flag copied from the stored row.
            changed.add(entity);
        }
        return changed;
    }

    /**
     * Series are matched on providerId.
     */
    public static List filterChangedSeries(PlaylistUpdater updater, ArrayList list) {
        if (list == null || list.isEmpty()) return Collections.EMPTY_LIST;
        ArrayList ids = new ArrayList<>(list.size());
        for (Object o : list) {
            // providerId is boxed into the key list, and get boxes it again below. An entity is
            // paired with the map entry whose key equals its providerId.
            ids.add(Integer.valueOf(((SerieEntity) o).providerId));
        }
        Map existingById = com.bumptech.glide.e_2.F(ids, new DaoOperations(updater, 2), new KeySelector(6));
        ArrayList changed = new ArrayList<>();
        for (Object o : list) {
            SerieEntity entity = (SerieEntity) o;
            SerieEntity stored = (SerieEntity) existingById.get(entity.providerId);
            if (stored == null) {
                changed.add(entity);
                continue;
            }
            // keep the user's own settings from the stored row
            entity.addedTime = stored.addedTime;
            entity.modifiedTime = stored.modifiedTime;
            entity.favorite = stored.favorite;
            // resumeEpisode is copied here, so the resumeEpisode check at the end of the
            // comparison always agrees.
            entity.resumeEpisode = stored.resumeEpisode;
            // addedTime, modifiedTime and favorite are not compared at all. updatedAt is compared
            // with Objects.equals, so two null values count as equal. The int fields voteCount,
            // seasonCount, year, sortIndex and episodeCount use ==.
            if (TextUtils.equals(stored.title, entity.title) && TextUtils.equals(stored.title, entity.title)
                    && TextUtils.equals(stored.posterUrl, entity.posterUrl) && TextUtils.equals(stored.plot, entity.plot)
                    && TextUtils.equals(stored.cast, entity.cast) && TextUtils.equals(stored.director, entity.director)
                    && TextUtils.equals(stored.getGroup(), entity.getGroup())
                    && TextUtils.equals(stored.tagline, entity.tagline)
                    && TextUtils.equals(stored.lastModified, entity.lastModified)
                    && TextUtils.equals(stored.language, entity.language) && stored.voteCount == entity.voteCount
                    && stored.seasonCount == entity.seasonCount
                    && TextUtils.equals(stored.backdropUrl, entity.backdropUrl) && stored.year == entity.year
                    && TextUtils.equals(stored.youtubeTrailer, entity.youtubeTrailer)
                    && TextUtils.equals(stored.episodeRunTime, entity.episodeRunTime)
                    && stored.sortIndex == entity.sortIndex && TextUtils.equals(stored.externalId, entity.externalId)
                    && TextUtils.equals(stored.imdbId, entity.imdbId) && TextUtils.equals(stored.genre, entity.genre)
                    && TextUtils.equals(stored.country, entity.country)
                    && TextUtils.equals(stored.trailerUrl, entity.trailerUrl)
                    && TextUtils.equals(stored.studio, entity.studio) && stored.episodeCount == entity.episodeCount
                    && stored.resumeEpisode == entity.resumeEpisode && Objects.equals(stored.updatedAt, entity.updatedAt)) {
                continue;
            }
            changed.add(entity);
        }
        // Order follows the input list. When nothing changed the result is an empty ArrayList, not
        // null.
        return changed;
    }
}
