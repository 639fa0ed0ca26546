package app.content;

import android.content.Context;
import android.text.TextUtils;

import app.channels.ChannelListener;
import app.core.StringUtils;
import app.core.TextMatcher;
import app.epg3.EpgAssignmentCandidate;
import app.epg3.EpgAssignmentEditorState;
import app.epg3.EpgAssignmentSource;
import app.epg3.ProgramSummary;
import app.model.ChannelAssignment;
import epgdata.SourceOverride;
import support.EpgChannelCountRow;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao;
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao;
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.entity.ChannelTvgIdOverrideEntity;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Matches a playlist's channels to the EPG channel ids of its guide sources, and keeps the
 * playlist's EPG sources, manual channel maps, source overrides and tvg-id overrides.
 *
 * A channel's EPG channel is, in order: its manual map, its tvg id when the guide has that id, or
 * the guide channel whose name scores best against the channel's name (at least MIN_NAME_SCORE).
 * The guide channels of each playlist are cached by buildCandidateCache, the computed assignments
 * by getOrComputeAssignment, and the preferred source of each channel by refreshOverrideSources.
 *
 * EPG sources travel as SearchFilter: playlistId is the source id, query the URL, category the
 * label, active the enabled flag and sortOrder the priority.
 */
public final class EpgChannelMatcher {
    /** The lowest name score (0..100, from TextMatcher.similarityScore) that counts as a match. */
    public static final int MIN_NAME_SCORE = 70;

    public static volatile boolean ready;
    public static final ExecutorService candidateExecutor = Executors.newSingleThreadExecutor();

    /** "userId:playlistId" to the guide channels of that playlist, keyed by normalized id. */
    public static final HashMap<String, LinkedHashMap<String, ProgramSummary>> candidateCache = new HashMap<>();
    /** "userId:playlistId:localChannelId" to the guide channel id computed for that channel. */
    public static final HashMap<String, String> assignmentCache = new HashMap<>();
    /** "userId:playlistId" to the preferred source id of each local channel with an override. */
    public static final HashMap<String, HashMap<Integer, Long>> overrideSources = new HashMap<>();

    public final AppDatabase database;
    public final EpgChannelSourceOverrideDao sourceOverrideDao;
    public final EpgManualChannelMapDao manualMapDao;
    public final PlaylistEpgSourceDao epgSourceDao;
    public final PlaylistSyncMappingDao syncMappingDao;

    public EpgChannelMatcher(Context context) {
        database = AppDatabase.getInstance(context.getApplicationContext());
        sourceOverrideDao = database.epgChannelSourceOverrideDao();
        manualMapDao = database.epgManualChannelMapDao();
        epgSourceDao = database.playlistEpgSourceDao();
        syncMappingDao = database.playlistSyncMappingDao();
    }

    // ─── Static helpers ─────────────────────────────────────────────────────

    /** The custom name, else the name, trimmed; null when both are blank. */
    public static String displayNameOf(ChaineTVEntity channel) {
        if (channel == null) {
            return null;
        }
        String name = trimToNull(channel.getDisplayName());
        return name != null ? name : trimToNull(channel.name);
    }

    /** Warms the name matcher once per process. */
    public static void ensureReady() {
        if (!ready) {
            synchronized (EpgChannelMatcher.class) {
                if (!ready) {
                    TextMatcher.INSTANCE.warmUpMatcher();
                    ready = true;
                }
            }
        }
    }

    /**
     * A URL as sources are compared: trimmed, scheme and host lower-cased, trailing slashes
     * dropped; null when blank.
     */
    public static String normalizeUrl(String url) {
        String trimmed = trimToNull(url);
        if (trimmed == null) {
            return null;
        }
        int schemeEnd = trimmed.indexOf("://");
        if (schemeEnd > 0) {
            int hostEnd = trimmed.indexOf('/', schemeEnd + 3);
            if (hostEnd < 0) {
                hostEnd = trimmed.length();
            }
            trimmed = trimmed.substring(0, hostEnd).toLowerCase(Locale.ROOT) + trimmed.substring(hostEnd);
        }
        int end = trimmed.length();
        while (end > 0 && trimmed.charAt(end - 1) == '/' && end > schemeEnd + 3) {
            end--;
        }
        trimmed = trimmed.substring(0, end);
        return trimmed.isEmpty() ? null : trimmed;
    }

    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * One row of the tvg-id rename dialog: code is the channel id, message its label (display
     * name, with the number when it has one), retryable marks the edited channel (checked and
     * locked in the dialog).
     */
    public static CloudResultInfo toOption(ChaineTVEntity channel, boolean editedChannel) {
        CloudResultInfo option = new CloudResultInfo();
        option.code = channel.id;
        String name = displayNameOf(channel);
        if (name == null) {
            name = String.valueOf(channel.id);
        }
        int number = channel.getNumber();
        option.message = number > 0 ? number + ". " + name : name;
        option.retryable = editedChannel;
        return option;
    }

    /** The entries applyAssignments takes: one per distinct channel id, all with the same tvg id. */
    public static ArrayList<VersionInfo> toChannelIdEntries(String tvgId, ArrayList channelIds) {
        ArrayList<VersionInfo> entries = new ArrayList<>();
        LinkedHashSet<Integer> seen = new LinkedHashSet<>();
        for (Object item : channelIds) {
            if (item instanceof Integer && (Integer) item > 0 && seen.add((Integer) item)) {
                VersionInfo entry = new VersionInfo();
                entry.version = (Integer) item;
                entry.label = tvgId;
                entries.add(entry);
            }
        }
        return entries;
    }

    static String key(long userId, long playlistId) {
        return userId + ":" + playlistId;
    }

    /** A name as guide channels are compared: cleaned like a file name, trimmed, lower-cased. */
    public static String normalizeChannelName(String name) {
        if (name == null) {
            return "";
        }
        return StringUtils.normalizeName(TextMatcher.INSTANCE.cleanText(name));
    }

    static SearchFilter toFilter(PlaylistEpgSourceEntity source) {
        SearchFilter filter = new SearchFilter();
        filter.playlistId = source.sourceId > 0L ? source.sourceId : null;
        filter.query = source.url;
        filter.category = source.label;
        filter.active = source.enabled;
        filter.sortOrder = source.priority;
        return filter;
    }

    // ─── EPG sources ────────────────────────────────────────────────────────

    /**
     * The playlist's stored sources in priority order. With none stored, the legacy epgUrl (when
     * set) stands in as one enabled source without id.
     */
    public ArrayList<SearchFilter> getEpgSources(long userId, long playlistId, String epgUrl) {
        ArrayList<SearchFilter> result = new ArrayList<>();
        for (Object item : epgSourceDao.findSourcesByPlaylist(userId, playlistId)) {
            if (item != null) {
                result.add(toFilter((PlaylistEpgSourceEntity) item));
            }
        }
        String fallback = trimToNull(epgUrl);
        if (result.isEmpty() && fallback != null) {
            SearchFilter legacy = new SearchFilter();
            legacy.query = fallback;
            legacy.active = true;
            legacy.sortOrder = 1;
            result.add(legacy);
        }
        return result;
    }

    /** The sources that feed the guide: the enabled ones of getEpgSources. */
    public ArrayList<SearchFilter> resolveEpgSources(long userId, long playlistId, String epgUrl) {
        ArrayList<SearchFilter> result = new ArrayList<>();
        for (SearchFilter source : getEpgSources(userId, playlistId, epgUrl)) {
            if (source.active) {
                result.add(source);
            }
        }
        return result;
    }

    /**
     * Mirrors the first enabled source URL into the playlist's epgUrl column (null when there is
     * none). True when the column changed.
     */
    public boolean syncPlaylistEpgUrl(long userId, long playlistId) {
        PlaylistEntity playlist = database.playlistDao().findByKey(playlistId);
        if (playlist == null) {
            return false;
        }
        String desired = null;
        for (Object item : epgSourceDao.findEnabledSources(userId, playlistId)) {
            PlaylistEpgSourceEntity source = (PlaylistEpgSourceEntity) item;
            if (source != null && trimToNull(source.url) != null) {
                desired = source.url.trim();
                break;
            }
        }
        if (TextUtils.equals(trimToNull(playlist.getEpgUrl()), desired)) {
            return false;
        }
        playlist.setEpgUrl(desired);
        database.playlistDao().savePlaylist(playlist);
        return true;
    }

    /**
     * Replaces the playlist's sources with `sources` through EpgSourceSyncTask in one transaction.
     * A blank list with a non-blank primaryUrl stores primaryUrl as the only source. Returns
     * whether anything changed.
     */
    public boolean saveEpgSourcesForPlaylist(long userId, long playlistId, ArrayList sources, String primaryUrl,
            boolean clearDirty, boolean checkMapping, String remotePlaylistUuid) {
        long now = System.currentTimeMillis();
        ArrayList<PlaylistEpgSourceEntity> entities = new ArrayList<>();
        int priority = 1;
        for (Object item : sources) {
            SearchFilter filter = (SearchFilter) item;
            if (filter == null || trimToNull(filter.query) == null) {
                continue;
            }
            PlaylistEpgSourceEntity entity = new PlaylistEpgSourceEntity();
            entity.sourceId = filter.playlistId != null ? filter.playlistId : 0L;
            entity.userId = userId;
            entity.playlistId = playlistId;
            entity.url = filter.query.trim();
            entity.priority = filter.sortOrder > 0 ? filter.sortOrder : priority;
            entity.enabled = filter.active;
            entity.label = trimToNull(filter.category);
            entity.createdAt = now;
            entity.updatedAt = now;
            entities.add(entity);
            priority++;
        }
        String primary = trimToNull(primaryUrl);
        if (entities.isEmpty() && primary != null) {
            PlaylistEpgSourceEntity entity = new PlaylistEpgSourceEntity();
            entity.userId = userId;
            entity.playlistId = playlistId;
            entity.url = primary;
            entity.priority = 1;
            entity.enabled = true;
            entity.createdAt = now;
            entity.updatedAt = now;
            entities.add(entity);
        }
        boolean[] changed = new boolean[1];
        boolean[] done = new boolean[1];
        int[] removed = new int[1];
        database.runInTransaction(new EpgSourceSyncTask(this, checkMapping, playlistId, userId, remotePlaylistUuid,
                entities, changed, done, now, removed, clearDirty));
        if (done[0] && changed[0]) {
            clearPlaylistCaches(userId, playlistId);
        }
        return changed[0];
    }

    /**
     * Makes epgUrl the playlist's primary source (the first enabled one, else the first): a
     * blank URL removes it, another URL replaces its URL, or is added with priority 1 when the
     * playlist has none. Nothing is written when the primary URL is already the same. Returns
     * whether anything changed.
     */
    public boolean saveEpgUrl(long userId, long playlistId, String epgUrl) {
        String url = trimToNull(epgUrl);
        ArrayList<SearchFilter> merged = getEpgSources(userId, playlistId, null);
        SearchFilter primary = null;
        for (SearchFilter source : merged) {
            if (source.active) {
                primary = source;
                break;
            }
        }
        if (primary == null && !merged.isEmpty()) {
            primary = merged.get(0);
        }
        if (TextUtils.equals(normalizeUrl(primary != null ? primary.query : null), normalizeUrl(url))) {
            return false;
        }
        if (url == null) {
            merged.remove(primary);
        } else if (primary == null) {
            primary = new SearchFilter();
            primary.sortOrder = 1;
            primary.active = true;
            primary.query = url;
            merged.add(primary);
        } else {
            primary.query = url;
        }
        return saveEpgSourcesForPlaylist(userId, playlistId, merged, url, true, false, null);
    }

    // ─── Guide channel candidates ───────────────────────────────────────────

    /**
     * Reads the guide channels of the playlist and caches them by normalized id. The generation is
     * the caller's load counter; a build only replaces the cache when no newer one was stored.
     */
    public ArrayList<ProgramSummary> buildCandidateCache(long userId, long playlistId, long generation) {
        ensureReady();
        LinkedHashMap<String, ProgramSummary> byKey = new LinkedHashMap<>();
        ArrayList<ProgramSummary> channels = database.epgDao().getNamedChannels(playlistId);
        if (channels != null) {
            for (ProgramSummary channel : channels) {
                if (channel == null) {
                    continue;
                }
                String channelKey = StringUtils.normalizeKey(channel.logoUrl);
                if (!TextUtils.isEmpty(channelKey) && !byKey.containsKey(channelKey)) {
                    byKey.put(channelKey, channel);
                }
            }
        }
        synchronized (candidateCache) {
            Long stored = candidateGenerations.get(key(userId, playlistId));
            if (stored == null || stored <= generation || !candidateCache.containsKey(key(userId, playlistId))) {
                candidateCache.put(key(userId, playlistId), byKey);
                candidateGenerations.put(key(userId, playlistId), generation);
            }
        }
        return new ArrayList<>(byKey.values());
    }

    public static final HashMap<String, Long> candidateGenerations = new HashMap<>();

    LinkedHashMap<String, ProgramSummary> candidates(long userId, long playlistId) {
        synchronized (candidateCache) {
            LinkedHashMap<String, ProgramSummary> cached = candidateCache.get(key(userId, playlistId));
            if (cached != null) {
                return cached;
            }
        }
        buildCandidateCache(userId, playlistId, 0L);
        synchronized (candidateCache) {
            return candidateCache.get(key(userId, playlistId));
        }
    }

    /** Builds the candidate cache on the matcher's own thread. */
    public void startCandidateBuild(long userId, long playlistId) {
        candidateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                buildCandidateCache(userId, playlistId, System.currentTimeMillis());
            }
        });
    }

    /** Builds the candidate cache on the calling thread unless it is already there. */
    public void prewarmCandidateCache(long userId, long playlistId) {
        candidates(userId, playlistId);
    }

    /**
     * Guide channels for a query, best first: with a null or blank query every cached channel in
     * stored order; otherwise those whose id contains the query or whose name scores at least
     * MIN_NAME_SCORE against it.
     */
    public ArrayList<ProgramSummary> findGuideChannels(long userId, long playlistId, String query) {
        LinkedHashMap<String, ProgramSummary> all = candidates(userId, playlistId);
        ArrayList<ProgramSummary> result = new ArrayList<>();
        String wanted = normalizeChannelName(query);
        if (wanted.isEmpty()) {
            result.addAll(all.values());
            return result;
        }
        final HashMap<ProgramSummary, Integer> scores = new HashMap<>();
        for (Map.Entry<String, ProgramSummary> entry : all.entrySet()) {
            int score = entry.getKey().contains(wanted) ? 100 : scoreName(wanted, entry.getValue().title);
            if (score >= MIN_NAME_SCORE) {
                scores.put(entry.getValue(), score);
                result.add(entry.getValue());
            }
        }
        Collections.sort(result, (first, second) -> Integer.compare(scores.get(second), scores.get(first)));
        return result;
    }

    /**
     * The assignment catalog's entries for a letter tab (DeferredFragmentTask): the guide channels
     * whose id has that first letter (EpgChannelAssignmentCatalogFragment.firstLetter; blank for
     * every one), each as getProgramRelationships builds it.
     */
    public ArrayList<ItemDetails> findCandidates(long userId, long playlistId, String letter) {
        ArrayList<String> keys = new ArrayList<>();
        for (String key : candidates(userId, playlistId).keySet()) {
            if (TextUtils.isEmpty(letter) || TextUtils.equals(letter, EpgChannelAssignmentCatalogFragment.firstLetter(key))) {
                keys.add(key);
            }
        }
        return getProgramRelationships(userId, playlistId, keys);
    }

    /** The candidate lists saveAssignments kept, by playlist and the request (query and source) they answered. */
    public static final HashMap<String, ArrayList<EpgAssignmentCandidate>> savedCandidates = new HashMap<>();
    /** The last request loadAssignments answered for each playlist, the key saveAssignments files its list under. */
    public static final HashMap<Long, String> lastRequests = new HashMap<>();

    /**
     * The assignment editor's candidates for a query (findCandidates, at most limit, only sourceId's when it is
     * set), each scored against the query. A forced load rebuilds the playlist's guide channels first; an
     * unforced one gives back the list saved for the same request when there is one.
     */
    public ArrayList<EpgAssignmentCandidate> loadAssignments(long userId, long playlistId, long sourceId, String query,
            int limit, boolean force) {
        String request = playlistId + "|" + sourceId + "|" + normalizeChannelName(query);
        synchronized (savedCandidates) {
            lastRequests.put(playlistId, request);
            if (!force && savedCandidates.containsKey(request)) {
                return new ArrayList<>(savedCandidates.get(request));
            }
        }
        if (force) {
            buildCandidateCache(userId, playlistId, System.currentTimeMillis());
        }
        String wanted = normalizeChannelName(query);
        ArrayList<EpgAssignmentCandidate> result = new ArrayList<>();
        for (ProgramSummary channel : findGuideChannels(userId, playlistId, query)) {
            // logoUrl holds the guide channel id and channelId the guide source id (getNamedChannels).
            if (result.size() >= limit || (sourceId > 0L && (channel.channelId == null || channel.channelId != sourceId))) {
                continue;
            }
            EpgAssignmentCandidate candidate = new EpgAssignmentCandidate();
            candidate.tvgId = channel.logoUrl;
            candidate.displayName = channel.title != null ? channel.title : channel.logoUrl;
            candidate.sourceId = channel.channelId != null ? channel.channelId : 0L;
            candidate.matchScore = wanted.isEmpty() ? 0 : Math.max(scoreName(wanted, channel.title),
                    normalizeChannelName(channel.logoUrl).contains(wanted) ? 100 : 0);
            result.add(candidate);
        }
        return result;
    }

    /** Keeps a loaded candidate list for the playlist's last request, so the same request reads it back. */
    public void saveAssignments(long playlistId, ArrayList<EpgAssignmentCandidate> candidates) {
        synchronized (savedCandidates) {
            String request = lastRequests.get(playlistId);
            if (request != null) {
                savedCandidates.put(request, new ArrayList<>(candidates));
            }
        }
    }

    static int scoreName(String normalizedName, String candidateTitle) {
        String candidate = normalizeChannelName(candidateTitle);
        if (normalizedName.isEmpty() || candidate.isEmpty()) {
            return 0;
        }
        return TextMatcher.INSTANCE.similarityScore(normalizedName, candidate, false);
    }

    /** Guide channel keys containing the query, one page at a time. */
    public ArrayList<String> searchProgramKeys(long userId, long playlistId, String query, Long groupId, int offset,
            int limit) {
        String wanted = StringUtils.normalizeKey(query);
        ArrayList<String> matches = new ArrayList<>();
        for (Map.Entry<String, ProgramSummary> entry : candidates(userId, playlistId).entrySet()) {
            if (wanted.isEmpty() || entry.getKey().contains(wanted)
                    || normalizeChannelName(entry.getValue().title).contains(wanted)) {
                matches.add(entry.getKey());
            }
        }
        int from = Math.min(Math.max(0, offset), matches.size());
        int to = Math.min(matches.size(), from + Math.max(0, limit));
        return new ArrayList<>(matches.subList(from, to));
    }

    /** The keys of `normalizedKeys` that the playlist's guide has, in the given order. */
    public ArrayList<String> findMatchingKeys(long playlistId, ArrayList normalizedKeys) {
        ArrayList<String> result = new ArrayList<>();
        if (normalizedKeys.isEmpty()) {
            return result;
        }
        LinkedHashSet<String> known = new LinkedHashSet<>();
        ArrayList<ProgramSummary> channels = database.epgDao().getChannelsByIds(playlistId, new ArrayList<String>(normalizedKeys));
        if (channels != null) {
            for (ProgramSummary channel : channels) {
                if (channel != null) {
                    known.add(StringUtils.normalizeKey(channel.logoUrl));
                }
            }
        }
        for (Object item : normalizedKeys) {
            String candidateKey = StringUtils.normalizeKey((String) item);
            if (known.contains(candidateKey) && !result.contains(candidateKey)) {
                result.add(candidateKey);
            }
        }
        return result;
    }

    /**
     * One entry per guide key, from the stored guide (getChannelStatsByIds): title is the key, tags
     * the guide channel's display names, actors the ids of the guide sources that carry it and directors their labels at the same positions, year its programme count.
     * images stays empty until loadProgramPreviews fills it with the programmes the row lists; the
     * linked playlist channels come from EpgChannelAssignmentCatalogFragment.updateLinkedInfo.
     */
    public ArrayList<ItemDetails> getProgramRelationships(long userId, long playlistId, ArrayList keys) {
        ArrayList<ItemDetails> result = new ArrayList<>();
        HashMap<Long, String> sourceLabels = new HashMap<>();
        for (SearchFilter source : getEpgSources(userId, playlistId, null)) {
            if (source.playlistId != null) {
                sourceLabels.put(source.playlistId, source.category);
            }
        }
        // Two bound values per key: 400 keys a query stay under SQLite's older 999-value limit.
        ArrayList<EpgChannelCountRow> stats = new ArrayList<>();
        for (int from = 0; from < keys.size(); from += 400) {
            stats.addAll(database.epgDao().getChannelStatsByIds(playlistId,
                    new ArrayList<String>(keys.subList(from, Math.min(keys.size(), from + 400)))));
        }
        for (Object item : keys) {
            String programKey = (String) item;
            if (TextUtils.isEmpty(programKey)) {
                continue;
            }
            ItemDetails details = new ItemDetails();
            details.title = programKey;
            details.images = new ArrayList();
            details.tags = new ArrayList();
            details.actors = new ArrayList();
            details.directors = new ArrayList();
            for (EpgChannelCountRow row : stats) {
                if (row == null || !programKey.equals(StringUtils.normalizeKey(row.channel))) {
                    continue;
                }
                if (row.displayName != null && !details.tags.contains(row.displayName)) {
                    details.tags.add(row.displayName);
                }
                if (row.sourceId != null && !details.actors.contains(row.sourceId)) {
                    details.actors.add(row.sourceId);
                    details.directors.add(sourceLabels.get(row.sourceId));
                }
                details.year += row.programCount;
            }
            result.add(details);
        }
        return result;
    }

    /** How far ahead loadProgramPreviews reads the guide. */
    public static final long PROGRAM_PREVIEW_WINDOW_MS = 24L * 60L * 60L * 1000L;

    /** How many programmes loadProgramPreviews keeps per catalog entry (MultiTypeAdapter's catalog row shows at most five). */
    public static final int PROGRAM_PREVIEW_COUNT = 5;

    /**
     * Fills each catalog entry's images with its next programmes, read from the playlist's guide
     * for the entry's guide key (its title) over the coming PROGRAM_PREVIEW_WINDOW_MS: one Setting
     * per programme, key the title and value the XMLTV start, earliest first, at most
     * PROGRAM_PREVIEW_COUNT. A guide row counts for a key by its channel or its source channel id.
     * With a positive sourceId only that guide source's programmes count. The catalog row lists
     * them once the entry's "sourceId:title" key is marked loaded (DispatchTask kind 13).
     */
    public void loadProgramPreviews(long playlistId, ArrayList items, Long sourceId) {
        ArrayList<String> keys = new ArrayList<>();
        for (Object item : items) {
            ItemDetails details = (ItemDetails) item;
            if (details != null && !TextUtils.isEmpty(details.title) && !keys.contains(details.title)) {
                keys.add(details.title);
            }
        }
        if (keys.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        ArrayList<EPGEntity> entries = database.epgDao().getEntriesByNames(playlistId,
                StringUtils.formatTimestamp(now), StringUtils.formatTimestamp(now + PROGRAM_PREVIEW_WINDOW_MS), keys);
        HashMap<String, ArrayList<EPGEntity>> byKey = new HashMap<>();
        if (entries != null) {
            for (EPGEntity entry : entries) {
                if (entry == null || entry.startTime == null) {
                    continue;
                }
                if (sourceId != null && sourceId > 0L
                        && (entry.timestamp == null || entry.timestamp.longValue() != sourceId.longValue())) {
                    continue;
                }
                // channelKey is the row's channel, searchTitle its source channel id.
                String key = keys.contains(entry.channelKey) ? entry.channelKey : entry.searchTitle;
                if (key == null || !keys.contains(key)) {
                    continue;
                }
                ArrayList<EPGEntity> programmes = byKey.get(key);
                if (programmes == null) {
                    programmes = new ArrayList<>();
                    byKey.put(key, programmes);
                }
                programmes.add(entry);
            }
        }
        for (Object item : items) {
            ItemDetails details = (ItemDetails) item;
            if (details == null || TextUtils.isEmpty(details.title)) {
                continue;
            }
            ArrayList<EPGEntity> programmes = byKey.get(details.title);
            ArrayList previews = new ArrayList();
            if (programmes != null) {
                // Stored starts compare as strings, as the guide queries compare them.
                Collections.sort(programmes, (a, b) -> a.startTime.compareTo(b.startTime));
                for (EPGEntity programme : programmes) {
                    if (previews.size() >= PROGRAM_PREVIEW_COUNT) {
                        break;
                    }
                    Setting preview = new Setting();
                    preview.key = programme.programName != null ? programme.programName : "";
                    preview.value = programme.startTime;
                    previews.add(preview);
                }
            }
            details.images = previews;
        }
    }

    // ─── Local channels ─────────────────────────────────────────────────────

    public ArrayList<ChaineTVEntity> loadChannels(long userId, long playlistId) {
        return database.chaineTVDao().getChannels(userId, playlistId);
    }

    public ArrayList<ChaineTVEntity> loadGroupChannels(long userId, long playlistId, long groupId) {
        return database.chaineTVDao().findBetween(userId, playlistId, groupId);
    }

    /** Ids of the playlist channels whose name contains the query, one page at a time. */
    public ArrayList<Integer> searchLocalChannelIds(long userId, long playlistId, String query, int offset, int limit) {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<ChaineTVEntity> channels = database.chaineTVDao().searchByName(userId, playlistId,
                "%" + StringUtils.normalize(query) + "%", Math.max(0, offset), Math.max(0, limit));
        if (channels != null) {
            for (ChaineTVEntity channel : channels) {
                if (channel != null) {
                    ids.add(channel.id);
                }
            }
        }
        return ids;
    }

    // ─── Assignments ────────────────────────────────────────────────────────

    /**
     * The guide channel id of one local channel: its manual map, else its tvg id when the guide
     * has it, else the best name match. Cached until the playlist's assignments are refreshed;
     * null when nothing matches.
     */
    public String getOrComputeAssignment(int localChannelId, long userId, long playlistId) {
        String cacheKey = key(userId, playlistId) + ":" + localChannelId;
        synchronized (assignmentCache) {
            if (assignmentCache.containsKey(cacheKey)) {
                return assignmentCache.get(cacheKey);
            }
        }
        ChaineTVEntity channel = database.chaineTVDao().findByNumber(localChannelId, userId, playlistId);
        String assignment = channel == null ? null
                : computeAssignment(channel, manualMaps(userId, playlistId), candidates(userId, playlistId));
        synchronized (assignmentCache) {
            assignmentCache.put(cacheKey, assignment);
        }
        return assignment;
    }

    HashMap<Long, String> manualMaps(long userId, long playlistId) {
        HashMap<Long, String> maps = new HashMap<>();
        ArrayList rows = manualMapDao.getMappings(userId, playlistId);
        if (rows != null) {
            for (Object item : rows) {
                EpgManualChannelMapEntity row = (EpgManualChannelMapEntity) item;
                if (row != null && !TextUtils.isEmpty(row.sourceChannelId) && !maps.containsKey(row.localChannelId)) {
                    maps.put(row.localChannelId, row.sourceChannelId);
                }
            }
        }
        return maps;
    }

    static String computeAssignment(ChaineTVEntity channel, HashMap<Long, String> manualMaps,
            LinkedHashMap<String, ProgramSummary> guide) {
        String manual = manualMaps.get((long) channel.id);
        if (manual != null) {
            return manual;
        }
        String tvgId = StringUtils.normalizeTvgId(channel.tvgId);
        if (!tvgId.isEmpty() && guide.containsKey(tvgId)) {
            return tvgId;
        }
        String name = normalizeChannelName(displayNameOf(channel));
        String best = null;
        int bestScore = MIN_NAME_SCORE - 1;
        for (Map.Entry<String, ProgramSummary> entry : guide.entrySet()) {
            int score = scoreName(name, entry.getValue().title);
            if (score > bestScore) {
                bestScore = score;
                best = entry.getKey();
            }
        }
        return best;
    }

    /**
     * Matches every channel of the playlist (mode "A"), or only those without a tvg id, and caches
     * the results as getOrComputeAssignment does. Returns how many channels got a match.
     */
    public int matchChannels(long userId, long playlistId, String mode) {
        ensureReady();
        LinkedHashMap<String, ProgramSummary> guide = candidates(userId, playlistId);
        HashMap<Long, String> maps = manualMaps(userId, playlistId);
        boolean all = "A".equalsIgnoreCase(mode);
        int matched = 0;
        for (ChaineTVEntity channel : loadChannels(userId, playlistId)) {
            if (channel == null || (!all && !TextUtils.isEmpty(StringUtils.normalizeTvgId(channel.tvgId)))) {
                continue;
            }
            String assignment = computeAssignment(channel, maps, guide);
            synchronized (assignmentCache) {
                assignmentCache.put(key(userId, playlistId) + ":" + channel.id, assignment);
            }
            if (assignment != null) {
                matched++;
            }
        }
        return matched;
    }

    /**
     * The rows of the assignment list for the given channels (nulls skipped): each channel's name,
     * group, its guide id (its first manual map's, else its own tvg id), how many manual maps it has,
     * whether it is assigned (a map or a tvg id), and its source override with that source's label.
     */
    public ArrayList<ChannelAssignment> getSourceCandidatesFor(long userId, long playlistId, String epgUrl, ArrayList channels) {
        ArrayList<ChannelAssignment> result = new ArrayList<>();
        if (channels == null) {
            return result;
        }
        HashMap<Long, String> maps = manualMaps(userId, playlistId);
        HashMap<Long, Integer> mapCounts = new HashMap<>();
        ArrayList rows = manualMapDao.getMappings(userId, playlistId);
        if (rows != null) {
            for (Object item : rows) {
                EpgManualChannelMapEntity row = (EpgManualChannelMapEntity) item;
                if (row != null) {
                    Integer count = mapCounts.get(row.localChannelId);
                    mapCounts.put(row.localChannelId, count == null ? 1 : count + 1);
                }
            }
        }
        HashMap<Long, EpgChannelSourceOverrideEntity> overrides = new HashMap<>();
        ArrayList overrideRows = sourceOverrideDao.getOverrides(userId, playlistId);
        if (overrideRows != null) {
            for (Object item : overrideRows) {
                EpgChannelSourceOverrideEntity row = (EpgChannelSourceOverrideEntity) item;
                if (row != null) {
                    overrides.put(row.localChannelId, row);
                }
            }
        }
        HashMap<Long, String> sourceLabels = new HashMap<>();
        for (SearchFilter source : getEpgSources(userId, playlistId, epgUrl)) {
            if (source.playlistId != null) {
                sourceLabels.put(source.playlistId, source.category);
            }
        }
        for (Object item : channels) {
            ChaineTVEntity channel = (ChaineTVEntity) item;
            if (channel == null) {
                continue;
            }
            long id = channel.id;
            ChannelAssignment row = new ChannelAssignment();
            row.channelId = channel.id;
            row.groupId = channel.lastSeen;
            row.name = displayNameOf(channel);
            row.originalName = channel.name;
            row.customName = channel.customName;
            String manual = maps.get(id);
            row.tvgId = manual != null ? manual : StringUtils.normalizeTvgId(channel.tvgId);
            Integer count = mapCounts.get(id);
            row.mappingCount = count != null ? count : 0;
            row.assigned = row.mappingCount > 0 || !TextUtils.isEmpty(row.tvgId);
            EpgChannelSourceOverrideEntity override = overrides.get(id);
            if (override != null && override.preferredSourceId > 0L) {
                row.preferredSourceId = override.preferredSourceId;
                row.preferredSourceName = sourceLabels.get(override.preferredSourceId);
            }
            row.strictMode = override != null && override.strictMode;
            result.add(row);
        }
        return result;
    }

    /**
     * The editor's state for one channel: name, logo, logo mode (scaleMode, where EpgSyncTask
     * stores it), group (id and name) and tvg id of the channel and the playlist's name; the
     * playlist's guide sources (sources); its manual maps' source id to guide channel id
     * (sourceTvgIds) and the sources whose map is locked; the preferred source and strict flag of
     * its override; and the computed guide channel (mappingSpec). Null when the channel is gone.
     * The channel's logo is also the provider logo the logo picker offers.
     */
    public EpgAssignmentEditorState loadAssignment(String legacyEpgUrl, long userId, int localChannelId, long playlistId) {
        ChaineTVEntity channel = database.chaineTVDao().findByNumber(localChannelId, userId, playlistId);
        if (channel == null) {
            return null;
        }
        EpgAssignmentEditorState info = new EpgAssignmentEditorState();
        info.name = displayNameOf(channel);
        info.channelLogoUrl = channel.logoUrl;
        info.providerLogoUrl = channel.logoUrl != null ? channel.logoUrl : "";
        info.logoMode = channel.scaleMode;
        info.groupName = channel.groupName;
        GroupEntity group = database.groupDao().findGroupByName(playlistId, channel.groupName);
        info.groupId = group != null ? Long.valueOf(group.getId()) : null;
        PlaylistEntity playlist = database.playlistDao().findByKey(playlistId);
        info.playlistName = playlist != null ? playlist.getName() : null;
        info.tvgId = StringUtils.normalizeTvgId(channel.tvgId);
        for (SearchFilter filter : resolveEpgSources(userId, playlistId, legacyEpgUrl)) {
            EpgAssignmentSource source = new EpgAssignmentSource();
            source.id = filter.playlistId != null ? filter.playlistId : 0L;
            source.number = filter.sortOrder;
            source.name = filter.category != null ? filter.category : "";
            source.url = filter.query != null ? filter.query : "";
            source.enabled = filter.active;
            info.sources.add(source);
        }
        ArrayList rows = manualMapDao.getMappings(userId, playlistId);
        if (rows != null) {
            for (Object item : rows) {
                EpgManualChannelMapEntity row = (EpgManualChannelMapEntity) item;
                if (row != null && row.localChannelId == localChannelId) {
                    info.sourceTvgIds.put(row.sourceId, row.sourceChannelId);
                    if (row.locked) {
                        info.lockedSourceIds.add(row.sourceId);
                    }
                }
            }
        }
        EpgChannelSourceOverrideEntity override = sourceOverrideDao.findOverride(localChannelId, userId, playlistId);
        info.preferredSourceId = override != null ? override.preferredSourceId : null;
        info.strictMode = override != null && override.strictMode;
        info.mappingSpec = getOrComputeAssignment(localChannelId, userId, playlistId);
        return info;
    }

    /** Stores the tvg id a channel was given, so a playlist refresh keeps it. */
    public void saveTvgIdOverride(int localChannelId, long userId, long playlistId, long updatedAt, String tvgId) {
        ChannelTvgIdOverrideEntity override = new ChannelTvgIdOverrideEntity();
        override.userId = userId;
        override.playlistId = playlistId;
        override.localChannelId = localChannelId;
        override.tvgId = StringUtils.normalizeTvgId(tvgId);
        override.updatedAt = updatedAt;
        database.channelTvgIdOverrideDao().insertTvgIdOverride(override);
        synchronized (assignmentCache) {
            assignmentCache.remove(key(userId, playlistId) + ":" + localChannelId);
        }
    }

    /**
     * Re-reads the playlist's source overrides into overrideSources and drops the cached
     * assignments of the channels the listener touched.
     */
    public void refreshOverrideSources(long userId, long playlistId, ChannelListener listener) {
        HashMap<Integer, Long> preferred = new HashMap<>();
        ArrayList rows = sourceOverrideDao.getOverrides(userId, playlistId);
        if (rows != null) {
            for (Object item : rows) {
                EpgChannelSourceOverrideEntity row = (EpgChannelSourceOverrideEntity) item;
                if (row != null && row.preferredSourceId > 0L) {
                    preferred.put((int) row.localChannelId, row.preferredSourceId);
                }
            }
        }
        synchronized (overrideSources) {
            overrideSources.put(key(userId, playlistId), preferred);
        }
        if (listener != null) {
            synchronized (assignmentCache) {
                for (Integer id : listener.ids) {
                    assignmentCache.remove(key(userId, playlistId) + ":" + id);
                }
            }
        }
    }

    /** Forgets the playlist's computed assignments and re-reads its source overrides on the matcher's thread (the editor calls it from the UI thread). */
    public void refreshAssignments(long userId, long playlistId) {
        clearAssignments(userId, playlistId);
        candidateExecutor.execute(() -> refreshOverrideSources(userId, playlistId, null));
    }

    void clearAssignments(long userId, long playlistId) {
        String prefix = key(userId, playlistId) + ":";
        synchronized (assignmentCache) {
            Iterator<String> keys = assignmentCache.keySet().iterator();
            while (keys.hasNext()) {
                if (keys.next().startsWith(prefix)) {
                    keys.remove();
                }
            }
        }
    }

    public void clearPlaylistCaches(long userId, long playlistId) {
        clearAssignments(userId, playlistId);
        synchronized (candidateCache) {
            candidateCache.remove(key(userId, playlistId));
            candidateGenerations.remove(key(userId, playlistId));
        }
        synchronized (savedCandidates) {
            savedCandidates.keySet().removeIf(request -> request.startsWith(playlistId + "|"));
        }
    }

    /**
     * Writes each entry's label as the tvg id of the channel with the entry's id (FilmActionTask
     * kind 0, in one transaction). With removeManualMaps the channels' manual maps are dropped.
     */
    public ChannelListener applyAssignments(long userId, long playlistId, List entries, boolean removeManualMaps) {
        ChannelListener listener = new ChannelListener(0);
        ArrayList<VersionInfo> payload = new ArrayList<>();
        for (Object item : entries) {
            payload.add((VersionInfo) item);
        }
        database.runInTransaction(new FilmActionTask(this, payload, userId, playlistId, removeManualMaps, listener));
        return listener;
    }

    /**
     * Gives each listed channel the guide channel it matches best as tvg id; channels without a
     * match are left alone.
     */
    public ChannelListener assignChannels(long userId, long playlistId, ArrayList channelIds, boolean removeManualMaps) {
        ArrayList<VersionInfo> entries = new ArrayList<>();
        LinkedHashSet<Integer> seen = new LinkedHashSet<>();
        for (Object item : channelIds) {
            if (!(item instanceof Integer) || !seen.add((Integer) item)) {
                continue;
            }
            String assignment = getOrComputeAssignment((Integer) item, userId, playlistId);
            if (!TextUtils.isEmpty(assignment)) {
                VersionInfo entry = new VersionInfo();
                entry.version = (Integer) item;
                entry.label = assignment;
                entries.add(entry);
            }
        }
        return applyAssignments(userId, playlistId, entries, removeManualMaps);
    }

    /**
     * Makes sourceId the preferred (non-strict) guide source of every channel of the group
     * (DeferredAction kind 0, in one transaction).
     */
    public ChannelListener assignFromGroup(long userId, long playlistId, long groupId, long sourceId) {
        ChannelListener listener = new ChannelListener(0);
        ArrayList<ChaineTVEntity> channels = loadGroupChannels(userId, playlistId, groupId);
        database.runInTransaction(new DeferredAction(this, channels != null ? channels : new ArrayList(), userId,
                playlistId, sourceId > 0L ? Long.valueOf(sourceId) : null, listener, System.currentTimeMillis()));
        return listener;
    }

    /**
     * Saves the editor's edits of one channel (EpgSyncTask, in one transaction): its tvg id, its
     * logo mode (null keeps the stored one), its guide channel id per source (the row's switch is
     * the map's locked flag) and its preferred source with the strict flag. Only the playlist's
     * guide sources (resolveEpgSources, as loadAssignment shows them) are kept. The listener names
     * the channels the save changed.
     */
    public ChannelListener saveAssignment(long userId, long playlistId, int localChannelId, String tvgId, String logoMode,
            List sourceOverrides, Long preferredSourceId, boolean strictMode, String legacyEpgUrl) {
        ChannelListener listener = new ChannelListener(0);
        HashMap<Long, String> sourceIds = new HashMap<>();
        for (SearchFilter source : resolveEpgSources(userId, playlistId, legacyEpgUrl)) {
            if (source.playlistId != null) {
                sourceIds.put(source.playlistId, source.category);
            }
        }
        ArrayList<CategoryInfo> rows = new ArrayList<>();
        if (sourceOverrides != null) {
            for (Object item : sourceOverrides) {
                SourceOverride override = (SourceOverride) item;
                if (override == null) {
                    continue;
                }
                CategoryInfo row = new CategoryInfo();
                row.id = override.sourceId;
                row.name = override.tvgId;
                row.enabled = override.checked;
                rows.add(row);
            }
        }
        database.runInTransaction(new EpgSyncTask(this, userId, playlistId, localChannelId, tvgId,
                System.currentTimeMillis(), listener, logoMode, rows, sourceIds, preferredSourceId, strictMode));
        return listener;
    }
}
