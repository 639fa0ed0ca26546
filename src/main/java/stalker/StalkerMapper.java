/*
 * Converts Stalker portal records for channels, episodes, categories, films and series into the
 * app's entities for one user and one playlist. Each of the four item mappers builds a local
 * playback URI with StalkerUtils.buildPlayUri from the playlist, a content type and a local id.
 * Each of them also passes a StalkerStreamRefEntity to the sink, which keeps that same local id
 * beside the portal's provider id and command. Group id, name and order are copied from the
 * GroupEntity into every item. Where a progress entity is given, its progress, duration and
 * watched flag are carried over.
 */
package stalker;

import android.content.Context;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.entity.StalkerStreamRefEntity;
import com.albevo.wavetvplayer.R;

import java.util.Date;
import java.util.Locale;

public final class StalkerMapper {
    public final Context appContext;
    public final long userId;
    public final long playlistId;
    public final StreamRefSink sink;

    public StalkerMapper(
            Context context,
            long userId,
            long playlistId,
            StreamRefSink sink
    ) {
        // getApplicationContext can return null, so the given context is kept as a fallback;
        // appContext is only used here to load the episode title format string.
        Context appContext = context.getApplicationContext();
        this.appContext = appContext != null ? appContext : context;
        this.userId = userId;
        this.playlistId = playlistId;
        this.sink = sink;
    }

    /**
     * The ordinal is the position used when the portal gives no usable channel number.
     */
    public final ChaineTVEntity toChannel(ChannelDescriptor channel, GroupEntity group, int ordinal) {
        String providerId = channel.providerId;
        ChaineTVEntity entity = new ChaineTVEntity();
        entity.id = channel.localId;
        entity.playlistId = userId;
        entity.sourceId = playlistId;
        entity.name = channel.name;
        entity.setStreamUrl(StalkerUtils.buildPlayUri(playlistId, "live", String.valueOf(channel.localId), channel.extension));
        entity.setLogoUrl(channel.logo);
        String tvgId = channel.xmltvId;
        // A null or blank XMLTV id gets a synthetic id, so playlist 5 with provider id "abc" gives
        // "stalker.5.abc"; any other value is stored trimmed.
        entity.setTvgId(tvgId == null || tvgId.trim().isEmpty()
                ? "stalker." + playlistId + "." + providerId
                : tvgId.trim());
        entity.setEpgName(channel.categoryId);
        entity.lastSeen = group.id;
        entity.groupName = group.originalName;
        entity.quality = group.order;
        int providerPosition = channel.number;
        // A portal number of 12 is kept as 12, while a number of 0 or below with ordinal 7 gives
        // position 7.
        entity.position = providerPosition > 0 ? providerPosition : ordinal;
        entity.previousNumber = -1;
        // The archive is enabled only when the portal offers it for more than zero days. A
        // negative day count is stored as 0.
        entity.visibility = channel.archiveAvailable && channel.archiveDays > 0 ? 1 : 0;
        entity.number = Math.max(0, channel.archiveDays);
        // The reference's content id is the same local id placed in the play URI above. Its
        // series, season and episode fields stay null for live channels.
        sink.accept(streamRef("live", String.valueOf(channel.localId), providerId, channel.command, null, null, null));
        return entity;
    }

    /**
     * numberEp becomes sortOrder, and progress is applied only when it is present and not deleted.
     */
    public final EpisodeEntity toEpisode(
            Episode newEpisode,
            int numberEp,
            EpisodeProgressEntity itemProgress
    ) {

        EpisodeEntity episodeEntity = new EpisodeEntity();

        String providerId =
                newEpisode.episodeId;

        String extension =
                newEpisode.containerExt;

        int seasonNumber =
                newEpisode.seasonNumber;

        int episodeNumber =
                newEpisode.episodeNumber;

        episodeEntity.episodeKey =
                providerId;

        episodeEntity.userId =
                userId;

        episodeEntity.playlistId =
                playlistId;

        episodeEntity.sortOrder =
                numberEp;

        String title =
                newEpisode.title;

        // Only a null title is replaced, so an empty title is kept. Season 2, episode 5 fills the
        // localized episode_number_format in the default locale.
        if (
                title == null
        ) {

            Locale locale = Locale.getDefault();

            title =
                    String.format(
                            locale,
                            appContext
                                    .getString(
                                            R.string.episode_number_format
                                    ),
                            seasonNumber,
                            episodeNumber
                    );
        }

        episodeEntity.title =
                title;

        episodeEntity.seasonNumber =
                seasonNumber;

        episodeEntity.episodeNumber =
                episodeNumber;

        episodeEntity.setContainerExtension(
                extension
        );

        episodeEntity.setThumbnail(
                newEpisode.coverUrl
        );

        episodeEntity.
                setPlot(
                        newEpisode.description
                );

        // Deleted progress is ignored, leaving the entity's default progress fields.
        if (itemProgress != null && !itemProgress.isDeleted()) {
            episodeEntity.addedAt = itemProgress.getProgress();
            episodeEntity.lastUpdated = itemProgress.getDuration();
            episodeEntity.watched = itemProgress.isWatched();
        }
        episodeEntity.setStreamUrl(StalkerUtils.buildPlayUri(playlistId, "episode", providerId, extension));
        // The content id is the episode's own episodeId, while the reference's providerId comes
        // from the episode's separate providerId field. The reference also carries the series,
        // season and episode numbers.
        sink.accept(streamRef("episode", providerId, newEpisode.providerId, newEpisode.command, newEpisode.seriesNumber, seasonNumber, episodeNumber));
        return episodeEntity;
    }

    /**
     * The group id comes from PlaylistStore.buildGroupId using this playlist, the type and the
     * category id. customName starts equal to originalName.
     */
    public final GroupEntity toGroup(Category category, String type, int order) {
        GroupEntity groupEntity = new GroupEntity();
        groupEntity.id = PlaylistStore.buildGroupId(playlistId, type, category.categoryId);
        groupEntity.playlistId = playlistId;
        groupEntity.userId = userId;
        groupEntity.categoryId = category.categoryId;
        groupEntity.customName = groupEntity.originalName = category.name;
        groupEntity.type = type;
        groupEntity.order = order;
        // Each new group is stamped with the current time, starts visible, and is neither custom
        // nor shared across all playlists.
        groupEntity.addedOn = new Date();
        groupEntity.isVisible = true;
        groupEntity.isCustom = false;
        groupEntity.isAllPlaylists = false;
        return groupEntity;
    }

    public final FilmEntity toFilm(
            LiveChannel itemVod,
            GroupEntity group,
            FilmProgressEntity progress) {

        FilmEntity filmEntity = new FilmEntity();
        filmEntity.type = itemVod.id;
        filmEntity.startTime = userId;
        filmEntity.endTime = playlistId;
        filmEntity.title = itemVod.title;
        // endTime was set to playlistId just above, so the URI is keyed by this mapper's playlist.
        filmEntity.originalTitle =
                StalkerUtils.buildPlayUri(
                        filmEntity.endTime,
                        "vod",
                        String.valueOf(itemVod.id),
                        itemVod.studio
                );
        filmEntity.releaseDate = itemVod.releaseDate;
        filmEntity.subtitleUrl = itemVod.subtitleUrl;
        filmEntity.imageUrl = itemVod.imageUrl;
        filmEntity.posterUrl = itemVod.posterUrl;
        filmEntity.score = itemVod.score;
        filmEntity.streamUrl = itemVod.streamUrl;
        filmEntity.tmdbId = itemVod.tmdbId;
        filmEntity.director = itemVod.director;
        filmEntity.cast = itemVod.cast;
        filmEntity.writer = itemVod.writer;
        filmEntity.setTrailerUrl(itemVod.trailerUrl);
        filmEntity.studio = itemVod.studio;
        filmEntity.episodeCount = itemVod.episodeCount;
        filmEntity.language = "movie";
        filmEntity.description = itemVod.description;
        filmEntity.fileSize = group.id;
        filmEntity.setGenre(group.originalName);
        filmEntity.watchProgress = group.order;

        // As for episodes, deleted film progress is skipped.
        if (progress != null && !progress.isDeleted()) {
            filmEntity.addedTime = progress.getProgress();
            filmEntity.updatedTime = progress.getDuration();
            filmEntity.favorite = progress.isWatched();
        }

        sink.accept(streamRef("vod", String.valueOf(itemVod.id), itemVod.providerId, itemVod.command, null, null, null));
        return filmEntity;
    }

    /**
     * Only builds the reference, stamped with the current time; every caller passes the result to
     * the sink itself. Non-episode callers leave the three number fields null.
     */
    public final StalkerStreamRefEntity streamRef(
            String contentType,
            String contentId,
            String providerId,
            String command,
            Integer seriesNumber,
            Integer seasonNumber,
            Integer episodeNumber
    ) {
        StalkerStreamRefEntity stalkerStreamRefEntity = new StalkerStreamRefEntity();
        stalkerStreamRefEntity.playlistId = playlistId;
        stalkerStreamRefEntity.contentType = contentType;
        stalkerStreamRefEntity.contentId = contentId;
        stalkerStreamRefEntity.providerId = providerId;
        stalkerStreamRefEntity.command =
                command;
        stalkerStreamRefEntity.seriesNumber = seriesNumber;
        stalkerStreamRefEntity.seasonNumber = seasonNumber;
        stalkerStreamRefEntity.episodeNumber = episodeNumber;
        stalkerStreamRefEntity.updatedAt = System.currentTimeMillis();
        return stalkerStreamRefEntity;
    }

    public final SerieEntity toSerie(
            DefaultRecord defaultRecord,
            GroupEntity groupEntity,
            SerieProgressEntity itemProgress
    ) {

        SerieEntity serieEntity = new SerieEntity();
        int providerId =
                defaultRecord
                        .id;

        serieEntity.providerId = providerId;
        serieEntity.serieId = userId;
        serieEntity.episodeNumber = playlistId;

        serieEntity.title = defaultRecord.title;
        serieEntity.backdropUrl = defaultRecord.title;
        serieEntity.posterUrl = defaultRecord.releaseDate;
        serieEntity.director = defaultRecord.subtitleUrl;
        serieEntity.studio = defaultRecord.description;
        serieEntity.genre = defaultRecord.imageUrl;
        serieEntity.language = defaultRecord.posterUrl;
        serieEntity.sortKey = defaultRecord.tmdbId;
        serieEntity.searchKey = defaultRecord.streamUrl;
        serieEntity.plot = defaultRecord.director;
        serieEntity.tagline = defaultRecord.writer;
        serieEntity.externalId = defaultRecord.trailerUrl;
        serieEntity.seasonCount = defaultRecord.episodeCount;

        serieEntity.updatedAt =
                groupEntity
                        .id;

        serieEntity.setGroup(
                groupEntity
                        .originalName
        );
        serieEntity.episodeCount = groupEntity.order;

        // Unlike the film and episode mappers, series progress is applied without a deleted check.
        if (itemProgress != null) {
            serieEntity.favorite =
                    itemProgress
                            .isWatched();

            serieEntity.minAge = itemProgress.getLastSeasonWatched();
            serieEntity.runtime = itemProgress.getLastEpisodeWatched();
        }
        // Series references use an empty command, and the int id is turned into a string for the
        // content id.
        sink.accept(streamRef("series", String.valueOf(providerId), defaultRecord.providerId, "", null, null, null));

        return serieEntity;
    }
}
