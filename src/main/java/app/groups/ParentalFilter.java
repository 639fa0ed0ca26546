/*
 * Holds the blocked group ids and content, EPG and collection keys for one playlist, filled inside
 * a database transaction by GroupLockRunnable, and answers whether an item may be shown. The
 * snapshot is active only while ready is true, ParentalLockManager.counter still equals the
 * generation captured at creation, and the optional session still accepts its token. Once any of
 * these changes, isAllowed and isGroupAllowed return false and buildSql returns a condition that
 * matches no rows. isAllowed dispatches on the item's class, and buildSql turns the same group
 * rules into a SQL condition for a catalog table.
 */
package app.groups;

import account.ParentalLockManager;

import androidx.media3.exoplayer.analytics.ConcatAndHash;

import app.callbacks.LiveChannelItem;
import app.callbacks2.GroupLockRunnable;
import app.epg3.ChannelListItem;
import app.epg3.ProgramProgress;
import app.epg3.SearchResult;
import app.http.BitrateSample;
import app.ui.ContentType;
import app.ui.MediaItem2;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Snapshot of parental-lock blocked groups, content entries, EPG channels and collections.
 */
public final class ParentalFilter {
    public boolean ready;
    public BitrateSample session;
    public long sessionToken;
    public long generation;
    public final HashSet blockedGroupIds = new HashSet<>();
    public final HashSet blockedContentKeys = new HashSet<>();
    public final HashSet blockedEpgKeys = new HashSet<>();
    public final HashSet blockedCollectionKeys = new HashSet<>();

    /**
     * Playlist 12, content 345 and type "vod" give "VOD:12:345"; upper-casing with Locale.ROOT
     * makes mixed-case types match the same key, and a null type throws.
     */
    public static String contentKey(long playlistId, long contentId, String type) {
        return type.toUpperCase(Locale.ROOT) + ":" + playlistId + ":" + contentId;
    }

    public static ParentalFilter create(AppDatabase database, long playlistId, BitrateSample session, boolean includeUserProfiles, boolean onlyMappedCollections) {
        ParentalFilter filter = new ParentalFilter();
        // A playlist id of zero or below returns a filter whose ready stays false, so isAllowed
        // rejects every item.
        if (playlistId <= 0) {
            return filter;
        }
        // The token and the lock generation are captured before the transaction; if either moves
        // on while it runs, the filter never becomes active.
        long sessionToken = session != null ? session.currentToken() : 0L;
        filter.session = session;
        filter.sessionToken = sessionToken;
        filter.generation = ParentalLockManager.counter.get();
        try {
            database.runInTransaction(new GroupLockRunnable(database, playlistId, session, filter, includeUserProfiles, onlyMappedCollections));
            // Set only when the transaction returned normally and the session, if there is one,
            // still accepts the captured token.
            filter.ready = session == null || session.isCurrent(sessionToken);
        } catch (Exception e) {
            // Fail closed by keeping the filter inactive.
        }
        return filter;
    }

    public static ParentalFilter createForUser(AppDatabase database, long playlistId) {
        return create(database, playlistId, null, true, false);
    }

    /**
     * Channel 7 with key " News.HD " gives "7:news.hd", and a null key gives "7:"; trimming and
     * lower-casing make the match ignore spacing and case.
     */
    public static String epgKey(long channelId, String channelKey) {
        return channelId + ":" + (channelKey == null ? "" : channelKey.trim().toLowerCase(Locale.ROOT));
    }

    public final boolean isAllowed(Object obj) {
        // Runs before any type dispatch, so while the filter is inactive even types it does not
        // know are refused.
        if (!isActive() || obj == null) {
            return false;
        }

        String typeStr;
        // Wrapper types recurse into the object they carry and follow that object's rules.
        if (obj instanceof ChannelListItem) {
            ChannelListItem item = (ChannelListItem) obj;
            return isAllowed(item.channel);
        }

        if (obj instanceof ProgramProgress) {
            ProgramProgress progress = (ProgramProgress) obj;
            return isAllowed(progress.channel);
        }

        if (obj instanceof LiveChannelItem) {
            LiveChannelItem item = (LiveChannelItem) obj;
            return isGroupAllowed(item.groupId)
                    && isContentAllowed(item.playlistId, item.channelId, "LIVE");
        }

        if (obj instanceof SearchResult) {
            SearchResult result = (SearchResult) obj;
            return isAllowed(result.payload);
        }

        // Entity types pass only when their group is not blocked and their content key, typed VOD,
        // SERIE or LIVE, is not in blockedContentKeys.
        if (obj instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) obj;
            return isGroupAllowed(film.fileSize)
                    && isContentAllowed(film.endTime, film.type, "VOD");
        }

        if (obj instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) obj;
            return isGroupAllowed(serie.updatedAt)
                    && isContentAllowed(serie.episodeNumber, serie.providerId, "SERIE");
        }

        if (obj instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) obj;
            return isGroupAllowed(channel.lastSeen)
                    && isContentAllowed(channel.sourceId, channel.id, "LIVE");
        }

        if (obj instanceof EPGEntity) {
            EPGEntity epg = (EPGEntity) obj;
            // EPG rows are matched by channel key alone: a null channelId is refused, and no group
            // check applies beyond the activity check above.
            if (epg.channelId == null) {
                return false;
            }
            String key = epgKey(epg.channelId, epg.channelKey);
            if (!blockedEpgKeys.contains(key)) {
                return true;
            }
            return false;
        }

        // Any other type is allowed while the filter is active.
        if (!(obj instanceof MediaItem2)) {
            return true;
        }

        MediaItem2 item = (MediaItem2) obj;
        String tmdbId = item.tmdbId;
        // Anything that is not MOVIE, including a null type, is checked as SERIE.
        if (item.type == ContentType.MOVIE) {
            typeStr = "VOD";
        } else {
            typeStr = "SERIE";
        }

        // A blocked collection refuses the item before its own content key is checked; a null
        // tmdbId skips this step.
        if (tmdbId != null) {
            StringBuilder collectionKey = lastSession.ActionCodes.buildPrefix(typeStr, ":");
            collectionKey.append(tmdbId.trim());
            String collectionKeyStr = collectionKey.toString();
            if (blockedCollectionKeys.contains(collectionKeyStr)) {
                return false;
            }
        }

        if (!isContentAllowed(item.localId, item.localPosition, typeStr)) {
            return false;
        }

        // Every nested entry of the item must be allowed as well.
        for (Object genre : item.genres) {
            // A null entry makes isAllowed return false, which blocks the whole item.
            if (!isAllowed(genre)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null group id counts as having no group and passes while the filter is active.
     */
    public final boolean isGroupAllowed(Long l) {
        return isActive() && (l == null || !blockedGroupIds.contains(l));
    }

    /**
     * Unlike isGroupAllowed this ignores isActive; isAllowed makes that check itself before
     * calling it.
     */
    public final boolean isContentAllowed(long playlistId, long contentId, String type) {
        String key = contentKey(playlistId, contentId, type);
        return !blockedContentKeys.contains(key);
    }

    /**
     * Returns a new list, empty for null input, keeping the order of the allowed items.
     */
    public final ArrayList filterAllowed(List items) {
        ArrayList result = new ArrayList();
        if (items != null) {
            for (Object item : items) {
                if (isAllowed(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * True when the filter is inactive or at least one group is blocked; false only for an active
     * filter with no blocked groups.
     */
    public final boolean hasNoBlockedGroups() {
        return !isActive() || !blockedGroupIds.isEmpty();
    }

    /**
     * Recomputed on every call, so a snapshot goes inactive as soon as the counter advances or the
     * session stops accepting the token, without any notification.
     */
    public final boolean isActive() {
        if (!ready || generation != ParentalLockManager.counter.get()) {
            return false;
        }
        if (session != null && !session.isCurrent(sessionToken)) {
            return false;
        }
        return true;
    }

    public final String buildSql(String table, String type) {
        // The table name and the type are spliced into the SQL text, so the table must be a plain
        // identifier and the type one of VOD, SERIE or LIVE; anything else goes to
        // ThrowHelper.throwIllegalArgument.
        if (!table.matches("[A-Za-z][A-Za-z0-9_]*") || (!"VOD".equals(type) && !"SERIE".equals(type) && !"LIVE".equals(type))) {
            ThrowHelper.throwIllegalArgument("Unsupported parental catalog query");
            return null;
        }
        // "0" and "1" act as constant false and true: an inactive filter shows nothing, and an
        // active one with no blocked groups shows everything, because the subquery below only
        // looks for entries in blocked groups.
        if (!isActive()) {
            return "0";
        }
        if (blockedGroupIds.isEmpty()) {
            return "1";
        }
        // The ids come from Long values, so both IN lists contain only digits and commas.
        StringBuilder ids = new StringBuilder();
        for (Object id : blockedGroupIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(((Long) id).longValue());
        }
        // A row passes when its groupId is null or not blocked, and no custom_group_entries row in
        // a blocked group lists the same userId, playlistId, content id and type, with the type
        // compared in upper case.
        StringBuilder sql = androidx.media3.exoplayer.hls.InflateAndConcat.startBuilderOf("(", table, ".groupId IS NULL OR ", table, ".groupId NOT IN (");
        sql.append((Object) ids);
        sql.append(")) AND NOT EXISTS (SELECT 1 FROM custom_group_entries parental_entry WHERE parental_entry.userId = ");
        sql.append(table);
        sql.append(".userId AND parental_entry.playlistId = ");
        ConcatAndHash.appendFour(sql, table, ".playlistId AND parental_entry.contentId = ", table, ".id AND UPPER(parental_entry.contentType) = '");
        sql.append(type).append("' AND parental_entry.groupId IN (").append((Object) ids).append("))");
        return sql.toString();
    }
}
