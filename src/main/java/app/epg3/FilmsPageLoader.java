/*
 * Builds one page of films or series for the films screen, as a Callable that returns an ItemBatch
 * holding a count and the page's rows. It resolves the user and playlist from the session,
 * collects the playlists to search and keeps the groups visible for that user. It then runs a page
 * query and a count query that the activity builds from the same GroupFilter. Page rows pass
 * through ParentalFilter before return, while the count comes straight from the count query. A
 * missing user or playlist, or no visible group, yields an empty batch with count 0.
 */
package app.epg3;

import account.SessionManager;

import app.filter.GroupFilter;
import app.groups.ParentalFilter;
import app.history.ChannelSyncManager;
import paging.PageCallback;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public final class FilmsPageLoader implements Callable {

    public final FilmsActivity activity;
    /**
     * -1 means the session's active playlist is used.
     */
    public final long playlistId;
    public final String query;
    /**
     * A negative offset is clamped to 0 in call().
     */
    public final int offset;
    public final PageCallback callback;

    public FilmsPageLoader(FilmsActivity activity, long playlistId, String query, int offset, PageCallback callback) {
        this.activity = activity;
        this.playlistId = playlistId;
        this.query = query;
        this.offset = offset;
        this.callback = callback;
    }

    // Loads one page of films or series from the visible groups of the relevant playlists.
    @Override
    public final Object call() {
        FilmsActivity cActivity = activity;
        AppDatabase overlayDb = AppDatabase.getInstance(cActivity.getApplicationContext());
        SessionManager sm = SessionManager.getInstance(cActivity);
        long userId = sm.getActiveUserId();
        // -1 is replaced by the session's active playlist. If that is also -1, or no user is
        // active, an empty batch is returned.
        long playlistId = this.playlistId == -1 ? sm.getActivePlaylistId() : this.playlistId;
        if (userId == -1 || playlistId == -1) {
            return new ItemBatch(0, new ArrayList<>());
        }
        String normalizedQuery = FilmsActivity.normalizeType(query);
        // Every playlist of the user is searched only when allPlaylistsForSpecial is set, the
        // current content type can show a row and the current title is a special category.
        boolean isSpecialType = (cActivity.allPlaylistsForSpecial && cActivity.canShowRow(cActivity.contentType)
                && cActivity.isSpecialCategory(cActivity.currentTitle));
        ArrayList<Long> playlistIds = new ArrayList<>();
        Set<Long> playlistSet = new HashSet<>();
        if (isSpecialType) {
            ArrayList<PlaylistEntity> specialPls = overlayDb.playlistDao().findByUser(userId);
            for (PlaylistEntity pl : specialPls) {
                // playlistSet drops repeated ids, ids of -1 and null entities, while playlistIds
                // keeps first-seen order.
                if (pl != null && pl.getPlaylistId() != -1 && playlistSet.add(pl.getPlaylistId())) {
                    playlistIds.add(pl.getPlaylistId());
                }
            }
        }
        // When special mode is off or found nothing, the single resolved playlist is searched.
        if (playlistIds.isEmpty() && playlistId != -1) {
            playlistIds.add(playlistId);
        }
        String type = FilmsActivity.toContentType(FilmsActivity.normalizeType(normalizedQuery));
        // Per-user visibility overrides, keyed by group id, take precedence over each group's own
        // visible flag.
        Map<Long, Boolean> vis = cActivity.groupVisibilityDao.findVisibilityByUser(userId);
        ArrayList<Long> visibleGroups = new ArrayList<>();
        ArrayList<Long> visibleCustomGroups = new ArrayList<>();
        Set<Long> visibleSet = new HashSet<>();
        for (Long plId : playlistIds) {
            if (plId == null || plId == -1) {
                continue;
            }
            long singlePlaylistId = plId;
            // Hidden-group states for this user and playlist. A TRUE entry hides a group even when
            // it would otherwise be visible.
            Map<Long, Boolean> localOverrides = overlayDb.hiddenGroupDao().getHiddenStates(userId, singlePlaylistId);
            boolean showAdultSpecial = cActivity.isLoggedIn();
            List<GroupEntity> standardGroups = overlayDb.groupDao().getGroupsByType(singlePlaylistId, type);
            List<GroupEntity> customGroups;
            // Custom groups are queried only when logged in. The isCustom check below repeats this
            // for custom rows returned by getGroupsByType.
            if (showAdultSpecial) {
                customGroups = overlayDb.groupDao().getGroupsByUser(userId, singlePlaylistId, type);
            } else {
                customGroups = Collections.emptyList();
            }
            List<GroupEntity> merged = new ArrayList<>();
            merged.addAll(standardGroups);
            if (customGroups != null) {
                merged.addAll(customGroups);
            }
            if (merged.isEmpty()) {
                continue;
            }
            for (GroupEntity g : merged) {
                if (g == null) {
                    continue;
                }
                if (g.isCustom() && !showAdultSpecial) {
                    continue;
                }
                long gId = g.getId();
                // Ids of zero or below are never listed.
                if (gId <= 0 || gId == -1000) {
                    continue;
                }
                // visibleSet keeps a group listed once, even when it appears in several playlists
                // or in both queries.
                if (visibleSet.contains(Long.valueOf(gId))) {
                    continue;
                }
                Boolean ov = vis.get(gId);
                // Example: a group whose own flag is false but whose override is true is kept,
                // unless the hidden-state map marks it TRUE.
                boolean visible = ov != null ? ov : g.isVisible();
                if (visible && !Boolean.TRUE.equals(localOverrides.get(gId))) {
                    visibleSet.add(Long.valueOf(gId));
                    // Custom and standard groups go into separate lists, which the GroupFilter
                    // receives apart.
                    if (g.isCustom()) {
                        visibleCustomGroups.add(Long.valueOf(gId));
                    } else {
                        visibleGroups.add(Long.valueOf(gId));
                    }
                }
            }
        }
        GroupFilter gf = new GroupFilter(playlistIds, visibleGroups, visibleCustomGroups);
        // With no playlist, or no visible group of either kind, there is nothing to query.
        if (playlistIds.isEmpty() || (visibleGroups.isEmpty() && visibleCustomGroups.isEmpty())) {
            return new ItemBatch(0, new ArrayList<>());
        }
        // The page size is fixed at 50, and the clamp makes a negative offset start at row 0.
        int pageSize = Math.max(1, 50);
        int safeOffset = Math.max(0, offset);
        // Only a normalized query of "series" loads series; any other value loads films. The page
        // and count queries differ only in their final flag, and both get the single resolved
        // playlistId alongside the GroupFilter.
        if ("series".equalsIgnoreCase(normalizedQuery)) {
            ChannelSyncManager query = cActivity.buildContentQuery("series", "s", "COALESCE(NULLIF(s.nomSerie, ''), NULLIF(s.nom, ''), '')", "SERIE", gf, userId, playlistId, pageSize, safeOffset, false, callback);
            ChannelSyncManager countQuery = cActivity.buildContentQuery("series", "s", "COALESCE(NULLIF(s.nomSerie, ''), NULLIF(s.nom, ''), '')", "SERIE", gf, userId, playlistId, pageSize, safeOffset, true, callback);
            List<SerieEntity> rows = overlayDb.serieDao().findByFilter(query);
            ArrayList<SerieEntity> batch = new ArrayList<>();
            batch.addAll(rows);
            // Parental filtering applies to the fetched rows only. The count comes from the count
            // query and is not reduced by this filter.
            List<SerieEntity> filtered = ParentalFilter.create(overlayDb, userId, cActivity.clock, false, false).filterAllowed(batch);
            int count = overlayDb.serieDao().countByFilter(countQuery);
            return new ItemBatch(count, new ArrayList(filtered));
        }
        // The films path mirrors the series path, using the films table, alias f, the plain nom
        // column and the VOD type.
        ChannelSyncManager query = cActivity.buildContentQuery("films", "f", "COALESCE(NULLIF(f.nom, ''), '')", "VOD", gf, userId, playlistId, pageSize, safeOffset, false, callback);
        ChannelSyncManager countQuery = cActivity.buildContentQuery("films", "f", "COALESCE(NULLIF(f.nom, ''), '')", "VOD", gf, userId, playlistId, pageSize, safeOffset, true, callback);
        List<FilmEntity> rows = overlayDb.filmDao().findMatching(query);
        ArrayList<FilmEntity> batch = new ArrayList<>();
        batch.addAll(rows);
        List<FilmEntity> filtered = ParentalFilter.create(overlayDb, userId, cActivity.clock, false, false).filterAllowed(batch);
        int count = overlayDb.filmDao().countMatching(countQuery);
        return new ItemBatch(count, new ArrayList(filtered));
    }
}
