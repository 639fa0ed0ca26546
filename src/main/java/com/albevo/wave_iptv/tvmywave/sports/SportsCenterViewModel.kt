/*
 * Backs a sports listing screen with FOR_ME, BY_SPORT and MY_FOLLOWS tabs, and keeps one
 * SportsUiState in stateLiveData that each method copies and republishes. refreshEvents picks a
 * cache key, shows rows from the shared resultCache when it can, and otherwise launches
 * loadSportsWindow. Loaded rows always pass through updateEvents. For follows it publishes them as
 * they are; for a typed query it launches a search coroutine; otherwise it filters them at once
 * with filterEventRows and publishEvents. Cancelling a job also bumps a counter or token that is
 * handed to later work, so a superseded result can be told apart. applyFilter persists new
 * settings and then clears caches, reloads or only re-filters, depending on what changed.
 */
package com.albevo.wave_iptv.tvmywave.sports

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.adapter.AdapterHolder
import app.ui.TypedLruCache
import com.albevo.wavetvplayer.R
import app.dispatch.LambdaDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.callbacks.ValueMapper
import account.SessionManager
import app.sports.SportsPreferences
import app.sports.MatchUtils
import app.sports.ChannelFilter
import app.sports.EventGuideRepository
import app.sports.ScoredProgram
import app.sports.SportsEventMatchResult
import app.sports.SportsCenterSettings
import app.sports.SportsFilter
import app.sports.SportsEventUi
import app.sports.DateSelection
import app.sports.EventRow
import app.sports.FollowRowItem
import app.sports.KeyComparator
import app.sports.ListRow
import app.sports.SportsCenterRefreshLambda
import app.sports.ItemsSnapshot
import app.sports.RememberedEventRecord
import app.sports.RememberedEventsStore
import app.sports.SportsUiState
import app.sports.RowsCacheEntry
import app.sports.loadSportsWindow
import app.sports.SearchResultRow
import app.sports.SportsDataParser
import app.sports.ViewModelLoadCoroutine
import app.sports.SportsFollowUi
import app.sports.SportsMatcher
import app.sports.SportsSearchResult
import sportsdata.SportsTab
import app.sports.SportsUpdateCoroutine
import app.sports.SportsLocalPlaylist
import app.sports.SportsFeedLoader
import app.sports.SportsPresentationState
import app.sports.NamedItem
import app.timeshift.TaskSuspendLambda
import app.support.AppUtils
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Locale

class SportsCenterViewModel(application: Application) : AndroidViewModel(application) {

    val userSession: SessionManager = SessionManager.getInstance(application)
    val repository: EventGuideRepository = EventGuideRepository(application)
    val preferences: SportsPreferences = SportsPreferences(application)

    /**
     * Starts in the loading state, so the screen shows progress before the first refresh publishes
     * rows.
     */
    val stateLiveData = MutableLiveData(SportsUiState(isLoading = true))
    /**
     * The first value is the expanded flag and the second is eventSearchVisible, as
     * clearSearchQuery and setSyncEnabled build it; it holds presentation toggles only and is
     * never read for loading.
     */
    val _refreshState = MutableLiveData<SportsPresentationState?>(SportsPresentationState(false, false))

    val searchLiveData = MutableLiveData<Any?>()
    val _searchingLiveData = MutableLiveData<Boolean>(false)

    val followsLiveData = MutableLiveData<Any?>()
    val _followsResult = MutableLiveData<Any?>()
    val _followsLoading = MutableLiveData<Boolean>(false)

    var refreshJob: Job? = null
    /**
     * Incremented by refreshEvents, cancelPendingJobs and the follows branch of setSearchQuery;
     * refreshEvents hands the new value to loadSportsWindow as its token.
     */
    var refreshToken: Long = 0L
    var loadJob: Job? = null
    /**
     * Incremented by updateEvents, selectSport and cancelPendingJobs; updateEvents passes the new
     * value to SportsUpdateCoroutine.
     */
    var loadGeneration: Long = 0
    /**
     * Holds the unfiltered rows most recently given to updateEvents, on any tab; updateEvents
     * compares it by identity to decide whether the grouped source must be rebuilt.
     */
    var followedEvents: List<ListRow> = emptyList()
    /**
     * The last key from buildCacheKey, set in refreshEvents; it is also the groupCache key, with
     * "" when null.
     */
    var lastCacheKey: String? = null
    /**
     * The grouped holder built from followedEvents; it is reset to null on MY_FOLLOWS and by
     * loadEvents, which forces a rebuild.
     */
    var cachedEventSource: AdapterHolder? = null
    /**
     * Maps a cache key to an ItemsSnapshot of the event rows and the holder built from them.
     */
    val groupCache = TypedLruCache(0.75f, 16, 1, true)
    var filterJob: Job? = null

    // Follows (for-me) search state — handled independently from refreshState.
    var searchJob: Job? = null
    var followsJob: Job? = null
    /**
     * Bumped whenever a search is cancelled; loadEvents(requestId, ...) drops partial results
     * whose id no longer matches.
     */
    var searchCounter: Int = 0
    var followsCounter: Int = 0
    /**
     * filterCache and metaCache are both cleared by applyFilter when sources, providers, the API
     * key or sport filters change.
     */
    val filterCache = TypedLruCache(0.75f, 16, 5, true)
    val metaCache = TypedLruCache(0.75f, 16, 4, true)

    companion object {
        var lastSyncMillis: Long = 0
        // Companion caches are shared by every instance in the process; each access to resultCache
        // and sportsCache is wrapped in synchronized on the cache itself.
        val sportsCache = TypedLruCache(0.75f, 8, 2, true)
        val resultCache = TypedLruCache(0.75f, 16, 3, true)

        fun clearResultCache() {
            synchronized(resultCache) { resultCache.clear() }
        }

        /** Filters the grouped events by query and sport, then keeps those matching the selected date. */
        fun filterEventRows(request: SportsUiState, source: AdapterHolder?): ArrayList<EventRow> {
            // Every row is judged against this single instant, so the live flags and the date
            // overlap agree with each other.
            val now = System.currentTimeMillis()
            val settings = request.settings
            val dateSelection = DateSelection(request.selectedDate)
            val matches: List<Any?>? = if (source != null) {
                val query = request.eventSearchQuery
                val tab = request.mode
                val bySport = tab == SportsTab.BY_SPORT
                // The sport restriction applies only on the BY_SPORT tab; FOR_ME passes a null
                // sport filter.
                val sportKey = if (bySport) request.selectedSport?.key else null
                // The normalized query is split on single spaces and empty pieces are dropped, so
                // a doubled space or a blank query adds no term.
                val terms = SportsMatcher.normalizeName(query).split(' ').filterTo(ArrayList()) { it.isNotEmpty() }
                val defaultFilter = SportsFilter()
                val sportFilter = if (sportKey != null) {
                    // Filters are looked up by canonical sport; a sport with no saved entry falls
                    // back to a default SportsFilter.
                    settings.sportFilters[SportsMatcher.canonicalSport(sportKey)] ?: defaultFilter
                } else {
                    null
                }
                source.entries.asSequence()
                    .filter(ChannelFilter(sportFilter, settings, defaultFilter, terms, bySport) as (Any?) -> Boolean)
                    .map(ValueMapper(10))
                    .toList()
            } else {
                // With no source, the loop below sees an empty list and the result is empty.
                null
            }
            val result = ArrayList<EventRow>()
            for (item in matches ?: emptyList()) {
                val original = item as EventRow
                val event = original.event
                val start = event.startUtcMillis
                // Live means start <= now < end; with start 1000, end 2000 and now 2000 the event
                // is no longer live.
                val live = start <= now && event.endUtcMillis > now
                // Rows outside the selected date, with liveOnly taken into account, are dropped. A
                // row is copied only when its stored isLive disagrees, so unchanged rows keep
                // their identity.
                val row: EventRow? = if (!dateSelection.overlaps(start, event.endUtcMillis, now, settings.liveOnly)) {
                    null
                } else if (event.isLive != live) {
                    EventRow(event.copy(isLive = live))
                } else {
                    original
                }
                if (row != null) result.add(row)
            }
            return result
        }

        fun buildCacheKey(userId: Long, request: SportsUiState): String? {
            val tab = request.mode
            // Only FOR_ME and BY_SPORT are cached; MY_FOLLOWS yields null, so refreshEvents skips
            // the cache for it.
            if (tab != SportsTab.FOR_ME && tab != SportsTab.BY_SPORT) return null
            val scope: String = when (tab) {
                SportsTab.FOR_ME -> "for_me"
                // The sport key is lowercased with Locale.ROOT, so casing or device locale cannot
                // split the key; with no sport the scope is "".
                SportsTab.BY_SPORT -> request.selectedSport?.key?.lowercase(Locale.ROOT) ?: ""
                SportsTab.MY_FOLLOWS -> return null
            }
            val date = request.selectedDate
            val zone = ZoneId.systemDefault()
            val dayStart = date.atStartOfDay(zone).toInstant().toEpochMilli()
            val dayEnd = date.plusDays(1L).atStartOfDay(zone).toInstant().toEpochMilli()
            // The zone id is part of the key, so changing the device time zone misses entries
            // stored for the same date.
            val dateKey = "$date:${zone.id}"
            val firstUtcDate = Instant.ofEpochMilli(dayStart).atZone(ZoneOffset.UTC).toLocalDate()
            val lastUtcDate = Instant.ofEpochMilli(dayEnd - 1L).atZone(ZoneOffset.UTC).toLocalDate()
            generateSequence(firstUtcDate) { it.plusDays(1L) }.takeWhile { !it.isAfter(lastUtcDate) }.toList()
            val settings = request.settings
            // Providers are sorted, so their order does not matter, and only the hash of the API
            // key enters the string.
            val settingsKey = listOf(
                Locale.getDefault().toString(),
                settings.liveOnly.toString(),
                settings.enabledProviderIds.sorted().joinToString(","),
                settings.theSportsDbApiKey.hashCode().toString()
            ).joinToString("|")
            // User 42 on FOR_ME gives "42:FOR_ME:for_me:<date>:<zone>:<settings>"; the date part
            // itself also contains a colon.
            return listOf(userId.toString(), tab.name, scope, dateKey, settingsKey).joinToString(":")
        }

        fun applyFilterSelection(
            settings: SportsCenterSettings,
            savedSportIds: List<NamedItem>,
            savedLeagueIds: List<SportsLocalPlaylist>
        ): SportsCenterSettings {
            // applyFilter passes the state's allSports here, so these are the known sport keys.
            val sportKeys = savedSportIds.map { it.key }
            // Names are matched case-insensitively and replaced by the key's own spelling. With
            // keys [Soccer, Tennis], {soccer} gives {Soccer}, which is kept; {soccer, TENNIS}
            // gives two of two, which is stored as empty below. With no keys the result is also
            // empty.
            val matchedSports: Set<String> = if (sportKeys.isNotEmpty() && settings.visibleSportNames.isNotEmpty()) {
                settings.visibleSportNames.mapNotNull { code ->
                    sportKeys.firstOrNull { it.equals(code, ignoreCase = true) }
                }.toSet()
            } else {
                emptySet()
            }
            // Selecting every sport is stored as no selection.
            val selectedSports = if (matchedSports.size == sportKeys.size) emptySet() else matchedSports
            // Playlist ids of zero or less are ignored. Selected playlist ids survive only if the
            // profile still has them, and the selection is empty when either side is empty.
            val sourceIds = savedLeagueIds.map { it.playlistId }.filter { it > 0L }.toSet()
            val selectedSourceIds: Set<Long> = if (sourceIds.isNotEmpty() && settings.localPlaylistIds.isNotEmpty()) {
                settings.localPlaylistIds.filter { sourceIds.contains(it) }.toSet()
            } else {
                emptySet()
            }
            // Provider ids are always reset to SportsPreferences.DEFAULT_PROVIDERS, and
            // lookaheadHours goes through AppUtils.validOrDefaultCode.
            return settings.copy(
                visibleSportNames = selectedSports,
                lookaheadHours = AppUtils.validOrDefaultCode(settings.lookaheadHours),
                localPlaylistIds = selectedSourceIds,
                enabledProviderIds = SportsPreferences.DEFAULT_PROVIDERS as Set<String>
            )
        }

        fun cacheResult(
            cacheKey: String,
            settings: SportsCenterSettings,
            events: List<ListRow>,
            playCallback: Int?,
            refreshType: Boolean
        ) {
            // Live-only results count as fresh for 30 seconds and others for 3 minutes;
            // refreshEvents recomputes the same values when it reads the entry back.
            val ttlMs = if (settings.liveOnly) 30_000L else 180_000L
            if (ttlMs <= 0) return
            synchronized(resultCache) {
                // playCallback fills the entry's messageResId slot and refreshType its complete
                // slot, as refreshEvents reads them. The elapsedRealtime stamp makes age checks
                // immune to wall-clock changes.
                resultCache[cacheKey] = RowsCacheEntry(events, playCallback, refreshType, SystemClock.elapsedRealtime())
            }
        }
    }

    suspend fun loadFollowsState(userId: Long, request: SportsUiState): SportsUiState {
        // Each load falls back to an empty list on failure, so one failing source still lets the
        // other's rows show.
        val follows = runCatching {
            ViewModelLoadCoroutine(this, userId).invoke() as List<SportsFollowUi>
        }.getOrDefault(emptyList())
        val results = runCatching {
            withContext(Dispatchers.IO) {
                repository.sportsApiProStore.search(request.searchQuery, request.selectedSport?.key)
            }
        }.getOrDefault(emptyList())
        // A non-blank query shows only search results; otherwise the followed events are listed.
        val rows = buildList<ListRow> {
            if (request.searchQuery.isNotBlank()) {
                addAll(results.map { SearchResultRow(it) })
            } else {
                addAll(follows.map { FollowRowItem(it) })
            }
        }
        return request.copy(
            isLoading = false,
            rows = rows,
            messageResId = if (rows.isEmpty()) {
                if (request.searchQuery.isNotBlank()) R.string.no_results_found else R.string.sports_center_follows_hint
            } else {
                null
            }
        )
    }

    /**
     * The given settings are kept, except the three display toggles, which come from what is
     * stored.
     */
    fun withSavedPreferences(settings: SportsCenterSettings): SportsCenterSettings {
        val saved = preferences.load()
        return settings.copy(
            fullscreenByDefault = saved.fullscreenByDefault,
            defaultSportName = saved.defaultSportName,
            previewOnFocus = saved.previewOnFocus
        )
    }

    /**
     * Stores the picked sport's name under "default_sport" (the key SportsPreferences.load reads
     * into defaultSportName) and mirrors it into the current state's settings, as the preview and
     * fullscreen toggles do, so the default-sport button shows the pick.
     */
    fun saveDefaultSports(sport: NamedItem) {
        // SharedPreferences.apply writes in the background; the state below is updated in memory
        // right away.
        preferences.prefs.edit().putString("default_sport", sport.name).apply()
        val state = stateLiveData.value
        if (state != null) {
            stateLiveData.value = state.copy(settings = state.settings.copy(defaultSportName = sport.name))
        }
    }

    fun clearFollowsState() {
        // The bump makes any follows result still in flight stale before its job is cancelled.
        followsCounter++
        followsJob?.cancel()
        followsJob = null
        _followsLoading.value = false
        _followsResult.value = null
    }

    /** Cancel any in-flight search and reset search outputs. */
    fun clearSearchState() {
        // After this bump, partial results from the cancelled search fail the requestId check in
        // loadEvents.
        searchCounter++
        searchJob?.cancel()
        searchJob = null
        _searchingLiveData.value = false
        searchLiveData.value = null
    }

    fun cancelPendingJobs() {
        // Every job is cancelled and the tokens are bumped, but the published rows are left as
        // they are.
        loadJob?.cancel()
        loadGeneration++
        refreshToken++
        filterJob?.cancel()
        filterJob = null
        refreshJob?.cancel()
        refreshJob = null
        clearSearchState()
        clearFollowsState()
    }

    /** Closes the search input and clears the query text without re-fetching. */
    fun clearSearchQuery() {
        val tracker = _refreshState.value
        // Only the search input is hidden; the expanded flag is kept, and a null state stays null.
        _refreshState.value = if (tracker != null) SportsPresentationState(tracker.expanded, false) else null
        val current = stateLiveData.value
        // The list is re-filtered only when a query was set, using the loaded rows without
        // fetching.
        if (current != null && current.eventSearchQuery.length > 0) {
            updateEvents(current.copy(eventSearchQuery = ""), followedEvents, false)
        }
    }

    fun isFollowed(event: SportsEventUi): Boolean {
        val userId = userSession.getActiveUserId()
        // -1 means there is no active user.
        if (userId == -1L) return false

        val sportsDbWorkerUrl = "https://sportsdb-proxy.example"
        if (sportsDbWorkerUrl.isBlank() || userId <= 0) return false

        val settings = RememberedEventsStore(getApplication())
        // Expired records are pruned, and the store is rewritten only when pruning removed
        // something.
        val cleaned = RememberedEventsStore.pruneExpired(settings.loadEvents(userId))
        if (cleaned.changed) settings.saveEvents(userId, cleaned.records)

        val eventId = MatchUtils.matchKey(event)
        // A record matches by MatchUtils.matchKey and is checked again for expiry at the current
        // time.
        return (cleaned.records as List<RememberedEventRecord>).any {
            it.key == eventId && !it.isExpiredAt(System.currentTimeMillis())
        }
    }

    fun getOrCreateEventSource(
        request: SportsUiState,
        events: List<ListRow>,
        followedCardAspectRatio: String
    ): AdapterHolder? {
        // Follows rows are never grouped.
        if (request.mode == SportsTab.MY_FOLLOWS) return null
        val eventRows = ArrayList<Any?>()
        for (item in events) {
            if (item is EventRow) eventRows.add(item)
        }
        val grouping = LambdaDispatcher(request, 5)
        val entries = groupCache
        // Lists are compared element by element, so an equal list returns the same holder and the
        // identity check in updateEvents keeps it. Empty lists are never stored.
        val cached = synchronized(entries) { entries[followedCardAspectRatio] as ItemsSnapshot? }
        if (cached != null && cached.items == eventRows) {
            return cached.index
        }
        val holder = AdapterHolder(eventRows, grouping)
        if (eventRows.isNotEmpty()) {
            synchronized(entries) {
                entries[followedCardAspectRatio] = ItemsSnapshot(eventRows, holder)
            }
        }
        return holder
    }

    fun updateEvents(
        request: SportsUiState,
        events: List<ListRow>,
        fromSyncShow: Boolean
    ) {
        val tab = request.mode
        // The new generation is taken after cancelling, so only the coroutine launched below
        // carries it.
        loadJob?.cancel()
        val generation = ++loadGeneration
        val query = request.eventSearchQuery
        // Follows are published unfiltered and the grouped source is dropped, so the next browse
        // tab rebuilds it.
        if (tab == SportsTab.MY_FOLLOWS) {
            followedEvents = events
            cachedEventSource = null
            stateLiveData.value = request.copy(
                isSearchingEvents = false,
                rows = events,
                messageResId = if (events.isEmpty() && !request.isLoading && !request.isRefreshing) {
                    if (request.searchQuery.isNotBlank()) R.string.no_results_found else R.string.sports_center_follows_hint
                } else {
                    null
                }
            )
            return
        }
        // The check uses !==, so the same list object with a new query reuses the holder, while an
        // equal but new list rebuilds it.
        if (followedEvents !== events || cachedEventSource == null) {
            followedEvents = events
            cachedEventSource = getOrCreateEventSource(request, events, lastCacheKey ?: "")
        }
        val source = cachedEventSource
        if (query.isNotBlank()) {
            val previous = stateLiveData.value
            // Keep showing the previous results while the same search is still running.
            val keptItems = if (previous == null || fromSyncShow || previous.isSearchingEvents || previous.mode != tab ||
                previous.selectedSport != request.selectedSport || previous.eventSearchQuery != query
            ) {
                null
            } else {
                previous.rows
            }
            // The state is marked as searching before the coroutine starts, with either the kept
            // rows or an empty list.
            stateLiveData.value = request.copy(isSearchingEvents = true, rows = keptItems ?: emptyList())
            loadJob = viewModelScope.launch {
                // source is non-null here, because getOrCreateEventSource returns null only for
                // MY_FOLLOWS, which returned above.
                SportsUpdateCoroutine(0, this@SportsCenterViewModel, request, source!!, generation, fromSyncShow).invoke()
            }
            return
        }
        // With a blank query the rows are filtered synchronously on the calling thread.
        publishEvents(request, filterEventRows(request, source))
    }

    fun publishEvents(request: SportsUiState, events: List<ListRow>) {
        stateLiveData.value = request.copy(
            isSearchingEvents = false,
            rows = events,
            messageResId = if (events.isEmpty() && !request.isLoading && !request.isRefreshing) {
                // When loaded rows exist but the filter removed them all, "no matches" is shown;
                // otherwise the request's own message, such as a load error, is kept.
                if (followedEvents.isNotEmpty()) R.string.sports_browse_no_matches else request.messageResId
            } else {
                null
            }
        )
    }

    fun refreshEvents() {
        // The token is taken first, so any loadSportsWindow run started earlier carries an older
        // value.
        val token = ++refreshToken
        refreshJob?.cancel()
        val filter = filterJob
        // While applyFilter's restart job runs, the screen shows loading with no rows and nothing
        // is fetched.
        if (filter != null && filter.isActive) {
            val current = stateLiveData.value
            updateEvents((current ?: SportsUiState()).copy(isLoading = true), emptyList(), false)
            return
        }
        val userId = userSession.getActiveUserId()
        val profileId = userSession.getActivePlaylistId()
        val current = stateLiveData.value ?: SportsUiState()
        val settings = current.settings
        // Fall back to the first available date when the selected one is out of range.
        val dates = SportsDataParser.upcomingDates(settings.lookaheadHours, settings.liveOnly)
        val state = if (dates.contains(current.selectedDate)) {
            current
        } else {
            current.copy(selectedDate = dates.first(), rows = emptyList(), messageResId = null)
        }
        // Compared by identity, so an unchanged state is not republished.
        if (state !== current) {
            stateLiveData.value = state
        }
        // A disabled state stops here, after any date correction has been published.
        if (state.isEnabled) {
            if (userId != -1L && profileId != -1L) {
                refreshJob?.cancel()
                val startedAt = SystemClock.elapsedRealtime()
                val cacheKey = buildCacheKey(userId, state)
                // A new key clears the rows and shows loading; the same key leaves the current
                // rows visible during the refetch.
                if (lastCacheKey != cacheKey) {
                    lastCacheKey = cacheKey
                    updateEvents(state.copy(isLoading = true, isRefreshing = false), emptyList(), false)
                }
                if (cacheKey != null) {
                    val now = SystemClock.elapsedRealtime()
                    // Cached rows older than six hours are discarded.
                    val cached: RowsCacheEntry? = synchronized(resultCache) {
                        var entry = resultCache[cacheKey] as RowsCacheEntry?
                        if (entry != null && now - entry.storedAtMs > 21_600_000L) {
                            entry = null
                        }
                        // Missing or expired entries are removed inside the same lock that read
                        // them.
                        if (entry == null) {
                            resultCache.remove(cacheKey)
                        }
                        entry
                    }
                    // Cached rows show at once. The fetch is skipped only if the entry is complete
                    // and within its TTL: a complete live-only entry stored 45 s ago fails 45,000
                    // <= 30,000, so it is refetched behind the cached rows.
                    if (cached != null) {
                        refreshJob = null
                        updateEvents(
                            state.copy(isLoading = false, isRefreshing = false, messageResId = cached.messageResId),
                            cached.rows as List<ListRow>,
                            false
                        )
                        val ttlMs = if (state.settings.liveOnly) 30_000L else 180_000L
                        if (cached.complete && SystemClock.elapsedRealtime() - cached.storedAtMs <= ttlMs) {
                            return
                        }
                    }
                }
                val latest = stateLiveData.value ?: state
                // Loading is shown with no rows, and refreshing is shown when rows are already
                // visible.
                stateLiveData.value = latest.copy(
                    isLoading = followedEvents.isEmpty(),
                    isRefreshing = followedEvents.isNotEmpty()
                )
                refreshJob = viewModelScope.launch {
                    // The run receives the token, the key (null for MY_FOLLOWS) and the start
                    // stamp.
                    loadSportsWindow(this@SportsCenterViewModel, token, cacheKey, state, startedAt, userId, profileId)
                }
                return
            }
            // An enabled state with no user or playlist gets the session error.
            stateLiveData.value = state.copy(
                isLoading = false,
                messageResId = R.string.error_erreur_de_session_utilisateur
            )
        }
    }

    /**
     * The tab's first load, run as loadJob once the fragment has set the sport, today's date and
     * the saved settings. It loads the profile's playlists and the sports list while the state has
     * none (loadSports), then starts the fetch refreshEvents starts for that state.
     */
    suspend fun loadEvents() {
        // Deactivation emptied the shown rows, so the loaded rows and their key are dropped too:
        // the list shows loading (or cached rows) instead of rows from the last visit.
        followedEvents = emptyList()
        cachedEventSource = null
        lastCacheKey = null
        // Sports load first, so refreshEvents reads the state after lists and playlists have been
        // set.
        loadSports()
        refreshEvents()
    }

    /**
     * The profile's playlists (localPlaylists, which the settings dialog offers for the channel search), read while the state
     * has none, and the sports list that the settings dialog and the sport pickers offer, asked once of the sports server the events come
     * from: allSports holds every sport (keyed by its name, as the visible-sport settings and the event filters read it),
     * sports those the saved settings show, as applyFilter keeps them. A failed load leaves both empty; the events still load.
     */
    suspend fun loadSports() {
        if (stateLiveData.value?.localPlaylists.isNullOrEmpty()) {
            val playlists = withContext(Dispatchers.IO) { SportsFeedLoader(repository, userSession.getActiveUserId()).loadLocalPlaylists() }
            // The value is read again after the IO switch, so fields set while it ran are kept.
            stateLiveData.value = (stateLiveData.value ?: SportsUiState()).copy(localPlaylists = playlists)
        }
        // The sports server is asked only while allSports is empty.
        if (stateLiveData.value?.allSports?.isNotEmpty() == true) return
        val loaded = try {
            repository.sportsDbClient.fetchSports().map { NamedItem(it.name, it.name) }
        } catch (e: java.util.concurrent.CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
        val current = stateLiveData.value ?: SportsUiState()
        // sports is the subset of allSports that the saved settings show.
        stateLiveData.value = current.copy(allSports = loaded, sports = AppUtils.filterByCategories(loaded, current.settings) as List<NamedItem>)
    }

    /**
     * The partial list of search [requestId] (SportsEpgLoader TYPE_EVENTS): the channels found for
     * [event] before their EPG is read. Shown only while that search is the current one; the
     * final result replaces it. [value] is the match's list of scored channels, best first;
     * [startedAtMs] is the search's elapsedRealtime stamp, as in its cache entry.
     */
    fun loadEvents(requestId: Int, value: Any?, event: SportsEventUi, startedAtMs: Long) {
        if (requestId != searchCounter) return
        // Only the matched channels are kept, in their scored order.
        val partial = (value as List<*>).map { (it as ScoredProgram).item }
        searchLiveData.value = SportsEventMatchResult(event, partial)
    }

    fun selectSport(sportId: NamedItem) {
        val current = stateLiveData.value ?: SportsUiState()
        // Picking the sport already selected does nothing.
        if (current.selectedSport?.key != sportId.key) {
            loadJob?.cancel()
            loadGeneration++
            stateLiveData.value = current.copy(
                isLoading = true,
                isRefreshing = false,
                selectedSport = sportId,
                rows = emptyList(),
                messageResId = null
            )
            // Every tab refetches, since the rows were cleared above.
            if (current.mode == SportsTab.BY_SPORT || current.mode == SportsTab.MY_FOLLOWS || current.mode == SportsTab.FOR_ME) {
                refreshEvents()
            }
        }
    }

    fun setFollowed(event: SportsEventUi, followed: Boolean): Boolean {
        val userId = userSession.getActiveUserId()
        if (userId == -1L) return false

        // Every cached result is dropped, since cached rows carry the old follow flag.
        clearResultCache()

        val sportsDbWorkerUrl = "https://sportsdb-proxy.example"
        var finalState = false
        if (sportsDbWorkerUrl.isNotBlank() && userId > 0) {
            val settings = RememberedEventsStore(getApplication())
            // Expired records are pruned before editing, and the pruned list is what gets saved.
            val current = (RememberedEventsStore.pruneExpired(settings.loadEvents(userId))
                .records as List<RememberedEventRecord>).toMutableList()
            val eventId = MatchUtils.matchKey(event)
            val existingIdx = current.indexOfFirst { it.key == eventId }

            if (!followed) {
                if (existingIdx >= 0) current.removeAt(existingIdx)
                // Unfollowing rewrites the store even when the event was not found.
                settings.saveEvents(userId, current)
            } else {
                // Events without a valid end time are treated as lasting two hours.
                val baseTime = if (event.endUtcMillis > event.startUtcMillis) event.endUtcMillis else event.startUtcMillis + 7_200_000L
                val channels = MatchUtils.filterImageUrls(listOf(event.thumbUrl) + event.artworkUrls)
                // With start 1000 and end 0, baseTime is 7,201,000 and the follow expires
                // 86,400,000 ms later.
                val followExpiresAt = baseTime + 24 * 60 * 60 * 1000L
                val item = RememberedEventRecord(
                    MatchUtils.matchKey(event),
                    event.providerId,
                    event.title,
                    event.metaText,
                    event.broadcastText,
                    channels,
                    MatchUtils.filterImageUrls(event.homeTeamLogoUrls),
                    MatchUtils.filterImageUrls(event.awayTeamLogoUrls),
                    event.sport,
                    event.league,
                    event.homeTeam,
                    event.awayTeam,
                    event.startUtcMillis,
                    baseTime,
                    event.broadcasts,
                    (event.sourceProviderIds + event.providerId).filter { !it.isBlank() }.distinct(),
                    followExpiresAt
                )
                // An event that ended more than a day ago is removed instead of being stored, and
                // the method returns false.
                if (item.isExpiredAt(System.currentTimeMillis())) {
                    if (existingIdx >= 0) current.removeAt(existingIdx)
                    settings.saveEvents(userId, current)
                } else {
                    // An existing record is replaced in place, otherwise one is appended, and the
                    // list is sorted before saving.
                    if (existingIdx >= 0) current[existingIdx] = item else current.add(item)
                    settings.saveEvents(userId, current.sortedWith(KeyComparator(12)))
                    finalState = true
                }
            }
        }

        val currentState = stateLiveData.value
        if (currentState != null) {
            val targetId = MatchUtils.matchKey(event)

            // Update followedEvents list and emit it to UI
            val updatedEvents = followedEvents.map { item ->
                if (item is EventRow && MatchUtils.matchKey(item.event) == targetId) {
                    EventRow(item.event.copy(isRemembered = finalState))
                } else item
            }

            // Rows are re-flagged with the stored outcome, not the requested one.
            updateEvents(currentState, updatedEvents, false)
        }

        // FOR_ME refetches; with resultCache cleared, refreshEvents misses the cache and keeps the
        // current rows while loading.
        val tab = stateLiveData.value?.mode ?: SportsTab.FOR_ME
        if (tab == SportsTab.FOR_ME) {
            refreshEvents()
        }

        return finalState
    }

    fun setSyncEnabled(enabled: Boolean) {
        val current = _refreshState.value ?: SportsPresentationState(false, false)
        if (!enabled) clearSearchQuery()
        // Search visibility survives only while enabled; disabling also clears the query first.
        _refreshState.value = SportsPresentationState(enabled, enabled && current.eventSearchVisible)
    }

    fun refreshFollowedEvent(flowEvent: SportsEventUi) {
        val current = stateLiveData.value ?: return
        // A row is updated when it shares any provider id with the incoming event.
        val ids = (flowEvent.sourceProviderIds + flowEvent.providerId).toSet()
        var changed = false
        val updatedEvents = followedEvents.map { item ->
            if (item is EventRow && (item.event.sourceProviderIds + item.event.providerId).any { ids.contains(it) }) {
                val existing = item.event
                // The incoming and existing matches are merged, then providerId, thumbUrl and
                // isRemembered are kept from the row.
                val merged = repository.toDisplayEvent(
                    MatchUtils.mergeMatches(
                        EventGuideRepository.toSportsEvent(flowEvent),
                        EventGuideRepository.toSportsEvent(existing)
                    )
                )
                val updatedEvent = merged.copy(
                    providerId = existing.providerId,
                    thumbUrl = existing.thumbUrl,
                    isRemembered = existing.isRemembered
                )
                // Only a real difference makes a new row, so an unchanged list skips republishing.
                if (updatedEvent != item.event) {
                    changed = true
                    EventRow(updatedEvent)
                } else item
            } else item
        }
        // The cache entry for the current key is replaced with the merged rows, keeping its stamp
        // and completeness, so its freshness is unchanged.
        if (changed) {
            updateEvents(current, updatedEvents, false)
            val cacheKey = buildCacheKey(userSession.getActiveUserId(), current)
            if (cacheKey != null) {
                synchronized(resultCache) {
                    val entry = resultCache[cacheKey] as RowsCacheEntry?
                    if (entry != null) {
                        resultCache[cacheKey] =
                            RowsCacheEntry(updatedEvents, entry.messageResId, entry.complete, entry.storedAtMs)
                    }
                }
            }
        }
    }

    fun setSearchQuery(rawQuery: String, immediate: Boolean) {
        val current = stateLiveData.value ?: SportsUiState()
        if (current.mode == SportsTab.MY_FOLLOWS) {
            val query = rawQuery
            // A non-immediate repeat of the same query is ignored.
            if (!immediate && current.searchQuery == query) return

            // Cancel previous in-flight search
            refreshToken++
            refreshJob?.cancel()

            // Immediate UI feedback — show loading while a query is set
            updateEvents(
                current.copy(
                    isLoading = query.isNotBlank(),
                    isRefreshing = false,
                    searchQuery = query,
                    messageResId = null
                ),
                emptyList(),
                false
            )

            // A typed non-blank query runs through TaskSuspendLambda; an immediate or blank query
            // refreshes directly.
            if (query.isNotBlank() && !immediate) {
                refreshJob = viewModelScope.launch { TaskSuspendLambda(this@SportsCenterViewModel, 1).invoke(this) }
            } else {
                refreshEvents()
            }
            return
        }
        // Other tabs filter the loaded events while the search input is active
        val snapshot = _refreshState.value
        // Other tabs ignore queries unless the search input is shown.
        if (snapshot?.eventSearchVisible != true) return

        if (!immediate && current.eventSearchQuery == rawQuery) return

        // fromSyncShow is true for a non-blank query, so updateEvents keeps no earlier rows.
        updateEvents(
            current.copy(eventSearchQuery = rawQuery),
            followedEvents,
            rawQuery.isNotBlank()
        )
    }

    fun applyFilter(settings: SportsCenterSettings) {
        val current = stateLiveData.value ?: SportsUiState()

        // Apply sport/league filter
        val savedFilter = applyFilterSelection(settings, current.allSports, current.localPlaylists)
        val previous = current.settings

        // Resolve date selection
        val dates = SportsDataParser.upcomingDates(savedFilter.lookaheadHours, savedFilter.liveOnly)
        // If the date is out of range, the first available date is used.
        val selectedDate = current.selectedDate.takeIf { dates.contains(it) } ?: dates.first()

        // Check if relevant filters changed
        val warningsFingerprintChanged = previous.enabledProviderIds != savedFilter.enabledProviderIds ||
            previous.theSportsDbApiKey != savedFilter.theSportsDbApiKey
        val sourcesUnchanged = previous.localPlaylistIds == savedFilter.localPlaylistIds
        // A reload is needed when visible sports, date, liveOnly, providers or the API key change.
        val needsReload = !(previous.visibleSportNames == savedFilter.visibleSportNames &&
            current.selectedDate == selectedDate &&
            previous.liveOnly == savedFilter.liveOnly &&
            !warningsFingerprintChanged)
        val sportFiltersUnchanged = previous.sportFilters == savedFilter.sportFilters

        if (!sourcesUnchanged || warningsFingerprintChanged || !sportFiltersUnchanged) {
            filterCache.clear()
            metaCache.clear()
        }

        if (warningsFingerprintChanged) {
            clearResultCache()
            synchronized(sportsCache) { sportsCache.clear() }
        }

        // Persist updated filter settings
        preferences.save(savedFilter)

        // A provider or key change restarts through SportsCenterRefreshLambda as filterJob, and
        // refreshEvents only shows loading while it runs.
        if (warningsFingerprintChanged) {
            filterJob?.cancel()
            filterJob = null
            refreshJob?.cancel()
            filterJob?.cancel()
            stateLiveData.value = current.copy(
                isLoading = true,
                settings = savedFilter,
                rows = emptyList(),
                messageResId = null
            )
            filterJob = viewModelScope.launch(block = SportsCenterRefreshLambda(this, savedFilter, current))
            return
        }

        // Otherwise keep the current sport selection if it is still visible
        val sports = AppUtils.filterByCategories(current.allSports, savedFilter) as List<NamedItem>
        val previousSport = current.selectedSport
        // The previous sport is kept if it is still listed; otherwise AppUtils.findCategory picks
        // one.
        val sport = if (previousSport != null) {
            sports.firstOrNull { it.key == previousSport.key } ?: AppUtils.findCategory(sports, savedFilter)
        } else {
            AppUtils.findCategory(sports, savedFilter)
        }
        stateLiveData.value = current.copy(
            sports = sports,
            selectedSport = sport,
            selectedDate = selectedDate,
            settings = savedFilter,
            rows = if (needsReload) emptyList() else current.rows,
            messageResId = if (needsReload) null else current.messageResId
        )
        if (needsReload) {
            refreshEvents()
            return
        }
        // A change to sport filters alone re-filters the loaded rows without fetching.
        if (!sportFiltersUnchanged) {
            val latest = stateLiveData.value
            updateEvents(latest ?: current, followedEvents, false)
        }
    }
}
