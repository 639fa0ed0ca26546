/*
 * Builds the Trakt home rows for one profile and content type as a ListPair of hero candidates and
 * titled sections, with a static cache in front. get() first looks in TraktSectionBuilder.keyCache
 * under a key made of profile, Trakt identity, generation, type, hero count and hidden-group
 * setting. It reuses an entry only if the sync-state stamp and the newest local updatedAt still
 * match. Otherwise it loads snapshot rows in a database transaction, groups them by ListType,
 * trims the watchlist, enriches all rows through buildSections and turns each row into a
 * MediaItem2. The finished pair is cached only if the IntegrationStore revision did not move while
 * it was built.
 */
package trakt.sync;

import android.content.Context;
import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import app.core.AppUtils;
import app.epg3.BackgroundTask;
import app.ui.ContentType;
import app.ui.ItemHost;
import app.ui.ListPair;
import app.ui.MediaItem2;
import app.ui.SectionData;
import app.ui.SectionId;
import integration.IntegrationStore;

public final class TraktSectionSupplier implements Supplier {

    public final TraktSectionBuilder host;
    public final ContentType mediaType;
    public final long accountId;
    public final long generation;
    public final ItemHost options;
    public TraktSectionSupplier(
            TraktSectionBuilder host,
            ContentType contentType,
            long accountId,
            long generation,
            ItemHost options) {
        this.host = host;
        this.mediaType = contentType;
        this.accountId = accountId;
        this.generation = generation;
        this.options = options;
    }

    @Override
    public final Object get() {
        TraktSectionBuilder builder = host;
        ContentType contentType = mediaType;
        long profileId = accountId; long epoch = generation;
        ItemHost opts = this.options;
        // A non-positive profile or a negative generation yields an empty pair without touching
        // the cache.
        if (profileId <= 0 || epoch < 0L) {
            List empty = Collections.EMPTY_LIST;
            return new ListPair(empty, empty);
        }
        // Read before any work and compared again under IntegrationStore.LOCK at the end; a change
        // in between means the rows may be stale, so the result is thrown away.
        long revision = IntegrationStore.getRevision(builder.context, profileId);
        String authStamp = builder.syncStateKey(profileId);
        AppDatabase database = builder.database;
        // Change marker for local library data: MOVIE uses the newest movie updatedAt, and any
        // other type uses the larger of the newest series and episode updatedAt. A cached entry
        // built before a local edit then no longer matches.
        long sessionId = profileId > 0L
                ? (contentType == ContentType.MOVIE
                ? database.movieDao().maxUpdatedAt(
                profileId)
                : Math.max(database.seriesDao().maxUpdatedAt(profileId),
                database.episodeDao().maxUpdatedAt(profileId))) : 0L;
        TraktSyncSettings settings = builder.repository.syncSettings.loadState(profileId);
        // Cache key: profile, Trakt identity, generation, content type, hero limit and hidden policy.
        StringBuilder keyBuilder = new StringBuilder().append(profileId).append("|");
        String username = settings.username;
        String slug = settings.slug;
        String identity;
        // A disconnected profile keys as disconnected even if a slug or username is stored;
        // otherwise the slug wins over the username. Both are trimmed and lowercased with
        // Locale.ROOT, so " Foo " and "foo" share an entry.
        if (!settings.connected) {
            identity = "disconnected";
        } else if (!TextUtils.isEmpty(slug)) {
            identity = "slug:" + slug.trim().toLowerCase(Locale.ROOT);
        } else {
            identity = !TextUtils.isEmpty(username) ? "user:" + username.trim().toLowerCase(Locale.ROOT) : "connected";
        }
        // Example: profile 7, slug Foo, generation 3, MOVIE and hero count 5 give
        // "7|slug:foo|3|MOVIE|hero:5|hidden:" followed by the hidden-groups setting.
        String cacheKey = keyBuilder
                .append(identity)
                .append("|")
                .append(epoch)
                .append("|")
                .append(contentType.name())
                .append("|hero:")
                .append(opts.heroCount)
                .append("|hidden:")
                .append(AppUtils.includeHiddenGroups(builder.context, profileId))
                .toString();
        SessionEntry cacheEntry = TraktSectionBuilder.keyCache.get(cacheKey);
        // A hit needs the same auth stamp and data marker and must hold at least one hero or
        // section, so an all-empty entry is always rebuilt. This fast path takes no lock and does
        // not recheck the IntegrationStore revision.
        if (cacheEntry != null && cacheEntry.name.equals(authStamp)
                && cacheEntry.sessionId == sessionId
                && (!cacheEntry.session.first.isEmpty()
                || !cacheEntry.session.second.isEmpty())) {
            return cacheEntry.session;
        }
        List<TraktSectionSnapshotEntity> raw =
                (List<TraktSectionSnapshotEntity>) builder.database.runInTransaction(
                        new BackgroundTask(builder, profileId, contentType));
        // When there are no rows, any cached entry for this key is dropped, so a later call cannot
        // reuse an older non-empty result.
        if (raw == null || raw.isEmpty()) {
            TraktSectionBuilder.keyCache.remove(cacheKey);
            List empty = Collections.EMPTY_LIST;
            return new ListPair(empty, empty);
        }
        // Buckets keep first-seen section order, which only decides the order of rows handed to
        // buildSections; the displayed sections follow ListType.sectionsFor.
        LinkedHashMap<ListType, List<TraktSectionSnapshotEntity>> bySection =
                new LinkedHashMap<>();
        // Null rows and rows whose section key is blank or not a ListType name are skipped.
        // Rows keep database order within their section.
        for (TraktSectionSnapshotEntity entity : raw) {
            if (entity == null) continue;
            String keyRaw = entity.sectionKey;
            ListType section = null;
            if (!TextUtils.isEmpty(keyRaw)) {
                try {
                    section = ListType.valueOf(keyRaw.trim());
                } catch (IllegalArgumentException ignored) {
                    // Unknown section keys are skipped.
                }
            }
            if (section == null) continue;
            List<TraktSectionSnapshotEntity> bucket = bySection.get(section);
            if (bucket == null) {
                bucket = new ArrayList<>();
                bySection.put(section, bucket);
            }
            bucket.add(entity);
        }
        // Collect watchlist TMDB ids before the watchlist rows are trimmed below.
        Set<String> watchlistFavoriteKeys = Collections.emptySet();
        {
            List<TraktSectionSnapshotEntity> wl = bySection.get(ListType.WATCHLIST);
            if (wl != null && !wl.isEmpty()) {
                watchlistFavoriteKeys = new LinkedHashSet<>();
                for (TraktSectionSnapshotEntity entity : wl) {
                    // Rows whose cleaned TMDB id is null add nothing, so the set can be smaller
                    // than the watchlist.
                    String tmdb = TraktSectionBuilder.cleanId(entity != null ? entity.tmdbId : null);
                    if (tmdb != null) watchlistFavoriteKeys.add(tmdb);
                }
            }
        }
        // Only the first 40 watchlist rows are kept.
        List<TraktSectionSnapshotEntity> watchlistRows = bySection.get(ListType.WATCHLIST);
        if (watchlistRows != null && watchlistRows.size() > 40) {
            // subList is a view, so clearing it shrinks the bucket inside bySection itself; both
            // rawOrder and the section loop then see at most 40 watchlist rows.
            watchlistRows.subList(40, watchlistRows.size()).clear();
        }
        List<TraktSectionSnapshotEntity> rawOrder = new ArrayList<>();
        for (List<TraktSectionSnapshotEntity> list : bySection.values()) rawOrder.addAll(list);
        // All kept rows go to buildSections in one call, and its result is looked up per row by
        // sectionItemKey.
        LinkedHashMap enrichedByRowKey =
                builder.buildSections(profileId, epoch, contentType, rawOrder);

        // One map is shared by every buildSectionItem call across all sections of this build, so
        // state recorded for one row is visible to later rows.
        HashMap heroSelectionByKey = new HashMap<>();
        List<SectionData> sections = new ArrayList<>();
        LinkedHashMap<String, MediaItem2> heroEligibleByKey = new LinkedHashMap<>();
        // Sections appear in ListType.sectionsFor order, and types with no rows get no section.
        for (Object sectionType : ListType.sectionsFor(contentType)) {
            ListType type = (ListType) sectionType;
            List<TraktSectionSnapshotEntity> entities = bySection.get(type);
            if (entities == null || entities.isEmpty()) continue;
            ArrayList<MediaItem2> items = new ArrayList<>();
            for (TraktSectionSnapshotEntity entity : entities) {
                MediaItem2 item = builder.buildSectionItem(
                        contentType, type, entity,
                        (List) enrichedByRowKey.get(TraktSectionBuilder.sectionItemKey(entity)),
                        heroSelectionByKey,
                        watchlistFavoriteKeys);
                items.add(item);
                // The first playable item for each buildKey wins, scanning sections in display
                // order, so a title shown in two rows becomes only one hero candidate.
                if (item.playable && !heroEligibleByKey.containsKey(item.buildKey())) {
                    heroEligibleByKey.put(item.buildKey(), item);
                }
            }
            if (!items.isEmpty()) {
                // Example: a MOVIE section at ordinal 3 gets custom id 900004, and the same
                // ordinal for any other type gets 901004.
                SectionId sectionId = SectionId.ofCustom(
                        (contentType == ContentType.MOVIE ? 900_000L : 901_000L) + type.ordinal() + 1L);
                Context context = builder.context;
                int ordinal = type.ordinal();
                int titleRes;
                // Titles follow the enum ordinal, so reordering ListType constants changes
                // titles. Ordinal 10 reuses the continue-watching title, and ordinals 7 to 9 and
                // above 10 get the upcoming title.
                if (ordinal != 10) {
                    switch (ordinal) {
                        case 0:
                            titleRes = R.string.trakt_section_watchlist;
                            break;
                        case 1:
                            titleRes = R.string.trakt_section_continue_watching;
                            break;
                        case 2:
                            titleRes = R.string.trakt_section_start_watching;
                            break;
                        case 3:
                            titleRes = R.string.trakt_section_history;
                            break;
                        case 4:
                            titleRes = R.string.trakt_section_recommended;
                            break;
                        case 5:
                            titleRes = R.string.trakt_section_trending;
                            break;
                        case 6:
                            titleRes = R.string.trakt_section_popular;
                            break;
                        default:
                            titleRes = R.string.trakt_section_upcoming;
                            break;
                    }
                } else {
                    titleRes = R.string.trakt_section_continue_watching;
                }
                String title = context.getString(titleRes);
                sections.add(new SectionData(sectionId, title, items));
            }
        }
        // The size check comes after the add, so when any items are eligible at least one is kept.
        // A heroCount of 0 still yields one candidate, and a heroCount of 3 with five eligible
        // items yields three.
        ArrayList<MediaItem2> heroCandidates = new ArrayList<>();
        for (MediaItem2 item : heroEligibleByKey.values()) {
            heroCandidates.add(item);
            if (heroCandidates.size() >= opts.heroCount) break;
        }
        ListPair result = new ListPair(heroCandidates, sections);
        // While IntegrationStore.LOCK is held, a moved revision returns an empty pair and leaves
        // the cache untouched.
        synchronized (IntegrationStore.LOCK) {
            if (revision != IntegrationStore.getRevision(builder.context, profileId)) {
                List empty = Collections.EMPTY_LIST;
                return new ListPair(empty, empty);
            }
            // Caching also needs the auth stamp to be unchanged since the start and the result to
            // be non-empty; otherwise any old entry for the key is removed.
            if (authStamp.equals(builder.syncStateKey(profileId))
                    && (!result.first.isEmpty() || !result.second.isEmpty())) {
                TraktSectionBuilder.keyCache.put(cacheKey, new SessionEntry(authStamp, sessionId, result));
            } else {
                TraktSectionBuilder.keyCache.remove(cacheKey);
            }
        }
        return result;
    }

}
