/*
 * Fetches sports data as JSON, either from a proxy or, when an API key is set, directly from
 * TheSportsDB v1 or v2 endpoints, and turns it into sport keys, events, broadcasts and search
 * results. Every public fetch goes through fetchJsonBlocking. That method maps an internal path
 * such as /events/tv to a URL, checks the cache, and only then uses the network, falling back to a
 * stale cached payload if the request fails. The suspend wrappers run that blocking work on the IO
 * dispatcher. fetchEventsForDates loads several days at once, filters each day by sport and merges
 * duplicate events by id. The parsing helpers try several alternative field names and keep the
 * first non-blank value.
 */
package app.sports

import android.net.Uri
import android.content.Context
import app.sports.SportsDataParser.distinctNonNull
import com.albevo.wave_iptv.dao.SportsApiCacheDao
import com.albevo.wave_iptv.entity.SportsApiCacheEntity
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.OkHttpClient
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/**
 * A null cacheDao turns caching off: saveCache returns at once and the cache lookup yields null,
 * so every online call goes to the network and offline calls return an empty object.
 */
class SportsDbClient(
    private val cacheDao: SportsApiCacheDao?,
    // The settings supplier run before each request (ProviderFactory kind 3 in the first commit, which stays out).
    private val configProvider: () -> Any?
) {
    /**
     * A single client is shared by all requests. Connects and writes time out after 8 s and reads
     * after 12 s, and failed connections are retried by OkHttp itself.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder().let { builder ->
        builder.connectTimeout(8L, TimeUnit.SECONDS)
        builder.readTimeout(12L, TimeUnit.SECONDS)
        builder.writeTimeout(8L, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(true)
        builder.build()
    }
    /**
     * The lazy first group splits at the first " vs" or " vs.", in any case. "A vs B vs C" gives
     * "A" and "B vs C", while a title with no separator gives no match.
     */
    private val versusPattern = Regex("^(.+?)\\s+vs\\.?\\s+(.+)$", RegexOption.IGNORE_CASE)

    /**
     * Reads the "sports" array. Entries that are not objects, or whose strSport is blank, are
     * skipped.
     */
    suspend fun fetchSports(): List<SportsLeagueKey> {
        val json = fetchJson("/sports")
        val array = json.optJSONArray("sports") ?: JSONArray()
        val result = mutableListOf<SportsLeagueKey>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            // idSport falls back to the name, so every key has an id even if the response omits
            // it.
            val name = item.optString("strSport").trim()
            if (name.isBlank()) continue
            result += SportsLeagueKey(
                id = item.optString("idSport", name),
                name = name,
                subtitle = item.optTrimmedString("strSportThumb")
            )
        }
        // Names that differ only in case count as one sport, and the first one seen wins. The
        // result is sorted case-insensitively.
        return result.distinctBy { it.name.lowercase() }.sortedBy { it.name.lowercase() }
    }

    /**
     * Each distinct day becomes its own request, and all of them run at the same time. A day whose
     * fetch throws adds nothing instead of failing the whole call, though cancellation still
     * propagates. The lists for all days are then merged by providerId, so an event listed on two
     * days appears once.
     */
    suspend fun fetchEventsForDates(
        sport: String?,
        dates: List<LocalDate>,
        sportResolver: (String?, String?) -> String?
    ): List<SportsEvent> {
        val loaders = dates.distinct().map { day -> suspend { fetchTvEvents(day, sport, sportResolver) } }
        val events = coroutineScope {
            loaders.map { loader -> async { safeInvoke(loader) } }.awaitAll()
        }.flatten()
        return mergeEvents(events)
    }

    /**
     * With allowNetwork false, only a cached payload is used, and the result is empty when there
     * is none. The broadcast list is read from the first of tvevent, tvevents or tv that is an
     * array.
     */
    suspend fun fetchTeamEventChannels(eventId: String, allowNetwork: Boolean): List<SportsBroadcast> {
        if (eventId.isBlank()) return emptyList()
        val json = fetchJson("/lookup/event-tv", allowNetwork, "id" to eventId)
        return parseChannels(json.optJSONArray("tvevent") ?: json.optJSONArray("tvevents") ?: json.optJSONArray("tv") ?: JSONArray())
    }

    /**
     * teamId is passed as the "id" query value. A blank id is dropped from the query by every
     * request builder, so the call goes out without it.
     */
    suspend fun fetchTeamEvents(teamId: String): List<SportsEvent> {
        val json = fetchJson("/events/team/next", "id" to teamId)
        return parseEvents(json.optJSONArray("events") ?: JSONArray())
    }

    private suspend fun fetchTvEvents(
        day: LocalDate,
        sport: String?,
        sportResolver: (String?, String?) -> String?
    ): List<SportsEvent> {
        // A blank sport counts as no sport. It is sent as an empty value, which the request
        // builders drop.
        val requestedSport = sport?.takeIf { it.isNotBlank() }
        val json = fetchJson("/events/tv", "date" to day.format(DateTimeFormatter.ISO_LOCAL_DATE), "sport" to requestedSport.orEmpty())
        // The event array is taken from the first array found under filter, tvevents, events, then
        // tv.
        val eventArray = pickEventArray(json)
        // The "events" key alone does not count. Only filter, tvevents and tv mark the response as
        // a TV listing whose sport-less entries are kept.
        val explicitTvMode = json.has("filter") || json.has("tvevents") || json.has("tv")
        // `&&` binds tighter than `||`. An event is kept if it has a blank sport and the response
        // used a "filter", "tvevents" or "tv" key. It is also kept if a sport was requested and
        // the resolver maps it. With no sport requested, every event is kept.
        val scoped = eventArray.objects().filter { event ->
            requestedSport == null || explicitTvMode && event.optString("strSport").trim().isBlank() || sportResolver(requestedSport, event.optString("strSport").trim()) != null
        }
        // The kept objects are put into a new array so parseEvents can read them in their original
        // order.
        return parseEvents(JSONArray().apply { scoped.forEach { put(it) } })
    }

    /**
     * Cache writes never throw: without a DAO the method returns at once, and any error raised
     * while writing is swallowed. The expiry is fetch time plus TTL, for example fetchedAt +
     * 300,000 for a 5-minute entry.
     */
    fun saveCache(fetchedAtUtcMillis: Long, ttlMillis: Long, cacheKey: String, payloadJson: String) {
        val dao = cacheDao ?: return
        runCatching {
            val entity = SportsApiCacheEntity()
            entity.cacheKey = cacheKey
            entity.payloadJson = payloadJson
            entity.fetchedAtUtcMillis = fetchedAtUtcMillis
            entity.expiresAtUtcMillis = ttlMillis + fetchedAtUtcMillis
            dao.saveCache(entity)
            // Drop entries fetched more than 14 days ago
            dao.deleteById(fetchedAtUtcMillis - 14 * 24 * 60 * 60 * 1000L)
        }
    }

    /**
     * Order of steps: build the request, derive the cache key, return a fresh cached payload,
     * serve the cache when offline, then fetch. If the fetch fails, an existing cached body is
     * returned, even an expired one. It throws if the proxy base constant is blank, and also when
     * the network fails and no cached body exists.
     */
    fun fetchJsonBlocking(path: String, allowNetwork: Boolean, vararg query: Pair<String, String>): JSONObject {
        if (PROXY_BASE_URL.isBlank()) {
            throw IllegalStateException("Sports Center disabled")
        }
        configProvider.invoke()
        // A blank key routes every path through the proxy. A non-blank key sends known paths
        // straight to the provider.
        val apiKey = API_KEY.trim()

        val request = if (apiKey.isBlank()) {
            buildProxyRequest(path, *query)

        } else {

            // Paths missing from endpointSpecs still use the proxy, even when a key is set.
            val endpoint = endpointSpecs[path]

            when {
                endpoint == null -> {buildProxyRequest(path, *query)}
                endpoint.version == 2 -> {
                    // The v2 path value is taken from the query pair named by pathParam. Date
                    // values are kept as they are. Other values are lowercased and their
                    // whitespace becomes "_", so a sport of "Ice Hockey" turns into
                    // ".../filter/tv/sport/ice_hockey".
                    val pathValue = query.firstOrNull { it.first == endpoint.pathParam }?.second.orEmpty()
                        .trim()
                        .let { value ->
                            if(endpoint.pathParamType =="date") value else value.lowercase(Locale.ROOT).replace(Regex("\\s+"),"_")
                        }

                    val uri = Uri.parse("https://www.thesportsdb.com/api/v2/json/" + endpoint.pathPrefix.joinToString("/") + "/" + pathValue).buildUpon()

                    // v2 puts the key in an X-API-KEY header rather than in the URL.
                    SportsDbRequestConfig(
                        url=uri.build().toString(), headers = mapOf("X-API-KEY" to apiKey)
                    )
                }

                else ->{
                    // v1 puts the key in the URL path, which makes that URL differ for each key.
                    val v1Builder = Uri.parse("https://www.thesportsdb.com/api/v1/json/" + apiKey + "/" + endpoint.file).buildUpon()

                    // Internal query names are renamed to provider names, for example date to d
                    // and sport to s. Blank values and names the route does not list are left out.
                    endpoint.params.forEach { (queryName, providerKey) ->
                        val value = query.firstOrNull{
                            it.first==queryName
                        }?.second.orEmpty()
                        if (value.isNotBlank()){
                            v1Builder.appendQueryParameter(providerKey, value)
                        }
                    }
                    SportsDbRequestConfig(
                        url = v1Builder.build().toString()
                    )
                }
            }
        }

        // This shadows the vararg parameter. Blank values are dropped and pairs are sorted by
        // name, so argument order does not change the key. Passing sport then date yields
        // "date=…&sport=…".
        val query = query.filter {
            it.second.isNotBlank()
        }.sortedBy { it.first }.joinToString("&"){
            "${it.first}=${it.second}"
        }

        // The key depends on the route and not on the URL. With no API key it is
        // "sportsdb:worker:/events/tv?date=…". With a key it is "sportsdb:direct:<key hash>:…", so
        // switching keys never reuses another key's entries.
        val cacheKey = "sportsdb:${
            if(apiKey.isBlank()){
                "worker"
            } else {"direct:${apiKey.hashCode()}"}
        }:${
            if(query.isBlank()){
                path
            } else {
                "$path?$query"
            }
        }"

        val now = System.currentTimeMillis()
        // A failing cache read counts as a miss and does not abort the request.
        val cacheEntry = runCatching {
            cacheDao?.get(cacheKey)
        }.getOrNull()

        // A fresh entry must expire strictly after now and have a non-blank body.
        if(cacheEntry != null && cacheEntry.expiresAtUtcMillis > now && cacheEntry.payloadJson.isNotBlank()){
            return JSONObject(cacheEntry.payloadJson)
        }

        // Offline lookups only serve the cached payload, however old it is
        if (!allowNetwork) {
            // With no usable cache, an empty JSONObject is returned, which the callers read as
            // empty lists.
            return cacheEntry?.payloadJson?.takeIf { it.isNotBlank() }?.let { JSONObject(it) } ?: JSONObject()
        }

        val httpRequest = okhttp3.Request.Builder().apply {
            url(request.url)
            get()
            header("Accept", "application/json")
            // Route headers are applied after Accept, so a route header with the same name would
            // replace it.
            request.headers.forEach { (name, value) -> header(name, value) }
        }.build()

        val result = runCatching {
            httpClient.newCall(httpRequest).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // A non-2xx response or an empty body becomes an exception, so it takes the
                // stale-cache fallback below.
                if (!response.isSuccessful || body.isBlank()) {
                    throw IllegalStateException("SportsDB HTTP ${response.code}")
                }
                // The raw body is stored with a TTL chosen by the path, before it is parsed.
                saveCache(
                    fetchedAtUtcMillis = now,
                    ttlMillis = cacheTtlMillis(path),
                    cacheKey = cacheKey,
                    payloadJson = body
                )
                JSONObject(body)
            }
        }
        // On failure fall back to a stale cached payload when one exists
        val error = result.exceptionOrNull() ?: return result.getOrThrow()
        if (cacheEntry == null || cacheEntry.payloadJson.isBlank()) {
            throw error
        }
        return JSONObject(cacheEntry.payloadJson)
    }

    /**
     * After the IO work, ensureActive discards the result if the caller was cancelled in the
     * meantime. On an error, the same check rethrows as cancellation when the scope is already
     * cancelled, and otherwise passes the original error on.
     */
    suspend fun fetchJson(path: String, allowNetwork: Boolean, vararg query: Pair<String, String>): JSONObject {
        try {
            val json = withContext(Dispatchers.IO) { fetchJsonBlocking(path, allowNetwork, *query) }
            coroutineContext.ensureActive()
            return json
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            coroutineContext.ensureActive()
            throw error
        }
    }

    /**
     * Shorthand that always allows the network.
     */
    suspend fun fetchJson(path: String, vararg query: Pair<String, String>): JSONObject =
        fetchJson(path, true, *query)

    /**
     * Entries that are not objects, or that buildEvent rejects, are skipped.
     */
    fun parseEvents(array: JSONArray): List<SportsEvent> {
        val events = mutableListOf<SportsEvent>()
        for (index in 0 until array.length()) {
            val event = array.optJSONObject(index) ?: continue
            buildEvent(event)?.let(events::add)
        }
        return events
    }

    /**
     * Returns null unless both idEvent and strEvent are non-blank. Explicit strHomeTeam and
     * strAwayTeam win over the teams parsed from the title.
     */
    private fun buildEvent(event: JSONObject): SportsEvent? {
        val providerId = event.optString("idEvent").trim()
        val rawTitle = event.optString("strEvent").trim()
        if (providerId.isBlank() || rawTitle.isBlank()) return null
        val title = rawTitle.trim()
        val parsedTeams = versusPattern.matchEntire(title)?.let {
            val first = it.groupValues[1].trim().takeIf(String::isNotBlank) ?: return@let null
            val second = it.groupValues[2].trim().takeIf(String::isNotBlank) ?: return@let null
            first to second
        }
        // Both spellings of the timestamp field are accepted. If neither is present,
        // parseStartMillis uses dateEvent and strTime.
        val rawStart = event.optTrimmedString("strTimestamp") ?: event.optTrimmedString("strTimeStamp")
        val startUtcMillis = parseStartMillis(event, rawStart)
        // The event object itself is passed as a one-element array, so its channel fields become
        // its broadcasts.
        val broadcasts = parseChannels(JSONArray().put(event))
        // The artwork candidates are listed in priority order. The first one present becomes
        // thumbUrl.
        val artworkUrls = listOf(event.optTrimmedString("strThumb"), event.optTrimmedString("strEventThumb"), event.optTrimmedString("strPoster"), event.optTrimmedString("strEventPoster"), event.optTrimmedString("strEventSquare"), event.optTrimmedString("strSquare"), event.optTrimmedString("strEventBanner"), event.optTrimmedString("strBanner"), event.optTrimmedString("strFanart"), event.optTrimmedString("strEventFanart"), event.optTrimmedString("strFanart1"), event.optTrimmedString("strFanart2"), event.optTrimmedString("strFanart3"), event.optTrimmedString("strFanart4")).distinctNonNull()
        val homeLogos = listOf(event.optTrimmedString("strHomeTeamBadge"), event.optTrimmedString("strHomeBadge"), event.optTrimmedString("strHomeTeamLogo"), event.optTrimmedString("strHomeLogo")).distinctNonNull()
        val awayLogos = listOf(event.optTrimmedString("strAwayTeamBadge"), event.optTrimmedString("strAwayBadge"), event.optTrimmedString("strAwayTeamLogo"), event.optTrimmedString("strAwayLogo")).distinctNonNull()
        // With a start time, the end is assumed to be 2 hours (7,200,000 ms) later. A start of 0
        // gives an end of 0.
        return SportsEvent(
            providerId = providerId,
            title = title,
            sport = event.optTrimmedString("strSport"),
            league = event.optTrimmedString("strLeague") ?: event.optTrimmedString("strLeagueAlternate") ?: event.optTrimmedString("strCompetition"),
            homeTeam = event.optTrimmedString("strHomeTeam") ?: parsedTeams?.first,
            awayTeam = event.optTrimmedString("strAwayTeam") ?: parsedTeams?.second,
            startUtcMillis = startUtcMillis,
            endUtcMillis = startUtcMillis.takeIf { it > 0L }?.plus(2 * 60 * 60 * 1000L) ?: 0L,
            thumbUrl = artworkUrls.firstOrNull(),
            broadcasts = broadcasts,
            artworkUrls = artworkUrls,
            homeTeamLogoUrls = homeLogos,
            awayTeamLogoUrls = awayLogos,
            competitionCountry = event.optTrimmedString("strLeagueCountry")
        )
    }

    /**
     * The kind picks which fields are read, the strTeam/idTeam pair or the strPlayer/idPlayer
     * pair. A non-blank sportHint keeps only items whose strSport matches it, ignoring case. Items
     * without an id or a name are skipped.
     */
    fun parseTeamsOrPlayers(rootArray: JSONArray?, type: EntityKind, sportHint: String?): List<SportsSearchResult> {
        val array = rootArray ?: return emptyList()
        val results = mutableListOf<SportsSearchResult>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val sport = item.optString("strSport").trim()
            if (!sportHint.isNullOrBlank() && !sport.equals(sportHint, ignoreCase = true)) continue
            val displayName = item.optString(if (type == EntityKind.TEAM) "strTeam" else "strPlayer").trim()
            val providerId = item.optString(if (type == EntityKind.TEAM) "idTeam" else "idPlayer").trim()
            if (providerId.isBlank() || displayName.isBlank()) continue
            results += SportsSearchResult(
                providerType = type,
                providerId = providerId,
                sport = sport,
                displayName = displayName,
                badgeUrl = item.optTrimmedString(if (type == EntityKind.TEAM) "strTeamBadge" else "strCutout") ?: item.optTrimmedString("strThumb"),
                alternateNames = item.optTrimmedString("strAlternate"),
                countryName = item.optTrimmedString("strCountry") ?: item.optTrimmedString("strNationality"),
                leagueName = item.optTrimmedString("strLeague")
            )
        }
        return results
    }

    // Failures other than cancellation yield an empty list
    private suspend fun <T> safeInvoke(block: suspend () -> List<T>): List<T> = try {
        block()
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        emptyList()
    }

    /**
     * The key order decides which array wins when a response carries more than one.
     */
    fun pickEventArray(json: JSONObject): JSONArray = json.optJSONArray("filter") ?: json.optJSONArray("tvevents") ?: json.optJSONArray("events") ?: json.optJSONArray("tv") ?: JSONArray()

    /**
     * Version 1 routes use file and params. Version 2 routes use pathPrefix and the query value
     * named by pathParam. A pathParamType of "date" keeps that value unchanged.
     */
    private data class DirectRoute(
        val file: String = "",
        val params: List<Pair<String, String>> = emptyList(),
        val version: Int = 1,
        val pathPrefix: List<String> = emptyList(),
        val pathParam: String? = null,
        val pathParamType: String = "text"
    )

    companion object {
        private const val PROXY_BASE_URL = "https://sportsdb-proxy.example"
        private const val API_KEY = ""

        // Maps internal paths to provider routes. Only the two /events/tv/filter paths use v2.
        private val endpointSpecs = mapOf("/sports" to DirectRoute(file = "all_sports.php"), "/search/teams" to DirectRoute(file = "searchteams.php", params = listOf("q" to "t")), "/search/players" to DirectRoute(file = "searchplayers.php", params = listOf("q" to "p")), "/events/team/next" to DirectRoute(file = "eventsnext.php", params = listOf("id" to "id")), "/events/tv" to DirectRoute(file = "eventstv.php", params = listOf("date" to "d", "sport" to "s", "country" to "a", "channel" to "c", "channelId" to "id")), "/lookup/event" to DirectRoute(file = "lookupevent.php", params = listOf("id" to "id")), "/lookup/event-tv" to DirectRoute(file = "lookuptv.php", params = listOf("id" to "id")), "/events/tv/filter/sport" to DirectRoute(version = 2, pathPrefix = listOf("filter", "tv", "sport"), pathParam = "sport"), "/events/tv/filter/day" to DirectRoute(version = 2, pathPrefix = listOf("filter", "tv", "day"), pathParam = "date", pathParamType = "date"))

        // Exact and prefix checks run from top to bottom. /events/tv therefore gets 5 minutes
        // before the general /events/ rule can give it 10. TTLs are 86,400,000 ms for sports and
        // lookups of teams and players, 21,600,000 ms for searches, 300,000 ms for TV listings,
        // and 600,000 ms for everything else.
        private fun cacheTtlMillis(path: String): Long = when {
            path == "/sports" || path.startsWith("/lookup/team") || path.startsWith("/lookup/player") -> 24 * 60 * 60 * 1000L
            path.startsWith("/search/") -> 6 * 60 * 60 * 1000L
            path == "/events/tv" || path.startsWith("/events/tv/filter/") || path == "/lookup/event-tv" -> 5 * 60 * 1000L
            path.startsWith("/events/") -> 10 * 60 * 1000L
            else -> 10 * 60 * 1000L
        }

        // Groups keep the order in which their ids first appear. Each merged event starts from the
        // first copy. For sport, league and teams, it takes the first non-blank value across the
        // copies.
        private fun mergeEvents(events: List<SportsEvent>): List<SportsEvent> {
            val groups = events.groupBy { it.providerId }

            return groups.values.mapNotNull { list ->
                val first = list.firstOrNull() ?: return@mapNotNull null

                // Broadcasts from all copies are joined, and names that differ only in case count
                // as one channel.
                val broadcasts = buildList {
                    list.forEach { addAll(it.broadcasts) }
                }.distinctBy { it.channelName.lowercase() }

                val sport = list.firstNotNullOfOrNull {
                    it.sport?.takeIf(String::isNotBlank)
                }

                val league = list.firstNotNullOfOrNull {
                    it.league?.takeIf(String::isNotBlank)
                }

                val homeTeam = list.firstNotNullOfOrNull {
                    it.homeTeam?.takeIf(String::isNotBlank)
                }

                val awayTeam = list.firstNotNullOfOrNull {
                    it.awayTeam?.takeIf(String::isNotBlank)
                }

                // The first positive start wins. If no copy has one, the first copy's value is
                // kept, possibly 0.
                val start = list
                    .firstOrNull { it.startUtcMillis > 0 }
                    ?.startUtcMillis
                    ?: first.startUtcMillis

                val end = list
                    .firstOrNull { it.endUtcMillis > 0 }
                    ?.endUtcMillis
                    ?: first.endUtcMillis

                // Each copy's thumbUrl goes ahead of its artwork, and after trimming and
                // de-duplication the first URL becomes the merged thumbUrl.
                val artworkUrls = list
                    .flatMap { listOf(it.thumbUrl) + it.artworkUrls }
                    .filterNotNull()
                    .map(String::trim)
                    .filter(String::isNotBlank)
                    .distinct()

                val homeLogoUrls = list
                    .flatMap { it.homeTeamLogoUrls }
                    .filterNotNull()
                    .map(String::trim)
                    .filter(String::isNotBlank)
                    .distinct()

                val awayLogoUrls = list
                    .flatMap { it.awayTeamLogoUrls }
                    .filterNotNull()
                    .map(String::trim)
                    .filter(String::isNotBlank)
                    .distinct()

                // Records every id that fed the merge, including ids inherited from earlier
                // merges.
                val sourceIds = list
                    .flatMap { it.sourceProviderIds + it.providerId }
                    .filter(String::isNotBlank)
                    .distinct()

                first.copy(
                    sport = sport,
                    league = league,
                    homeTeam = homeTeam,
                    awayTeam = awayTeam,
                    startUtcMillis = start,
                    endUtcMillis = end,
                    thumbUrl = artworkUrls.firstOrNull(),
                    broadcasts = broadcasts,
                    sourceProviderIds = sourceIds,
                    artworkUrls = artworkUrls,
                    homeTeamLogoUrls = homeLogoUrls,
                    awayTeamLogoUrls = awayLogoUrls
                )
            }
        }

        // Blank text, and the literal text "null" in any case, both count as missing.
        private fun JSONObject.optTrimmedString(name: String): String? = optString(name, "").trim().takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }

        // Each of the four channel fields may hold several names separated by , / | or ;. For
        // example "A, B / C" yields three broadcasts that share the item's idChannel and
        // strCountry. Across the whole array, the first spelling of a name wins, compared without
        // case.
        private fun parseChannels(array: JSONArray): List<SportsBroadcast> {
            val channels = mutableListOf<SportsBroadcast>()
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                listOf(item.optTrimmedString("strChannel"), item.optTrimmedString("strTVStation"), item.optTrimmedString("strTVChannel"), item.optTrimmedString("strNetwork")).filterNotNull().flatMap { value -> value.split(",", "/", "|", ";").map { it.trim() }.filter(String::isNotBlank) }.forEach { name ->
                    channels += SportsBroadcast(
                        channelId = item.optTrimmedString("idChannel"),
                        channelName = name,
                        countryName = item.optTrimmedString("strCountry")
                    )
                }
            }
            return channels.distinctBy { it.channelName.lowercase() }
        }

        // The timestamp formats are tried in turn: an instant with zone, then a local date-time
        // read as UTC, then the same with a space instead of T. The return inside each runCatching
        // leaves the function as soon as one parse succeeds.
        private fun parseStartMillis(item: JSONObject, rawTimestamp: String?): Long {
            if (!rawTimestamp.isNullOrBlank()) {
                runCatching { return Instant.parse(rawTimestamp).toEpochMilli() }
                runCatching { return LocalDateTime.parse(rawTimestamp).toInstant(ZoneOffset.UTC).toEpochMilli() }
                runCatching { return LocalDateTime.parse(rawTimestamp.replace(" ", "T")).toInstant(ZoneOffset.UTC).toEpochMilli() }
            }
            // Without a usable timestamp and without dateEvent, the start is 0. The rest combines
            // dateEvent and strTime in the event's time zone.
            val day = item.optTrimmedString("dateEvent") ?: return 0L
            // strTime is cut at "+" or at a space, and a missing time means midnight. "19:30"
            // becomes "19:30:00", and "19:30:00+00:00" becomes "19:30:00".
            val time = (item.optTrimmedString("strTime")?.substringBefore("+")?.substringBefore(" ")?.takeIf(String::isNotBlank) ?: "00:00:00").let { if (it.length == 5) "$it:00" else it }
            val timezoneId = listOf(item.optTrimmedString("strTimezone"), item.optTrimmedString("strTimeZone"), item.optTrimmedString("timezone")).firstOrNull { !it.isNullOrBlank() }
            return runCatching {
                val date = LocalDate.parse(day.substringBefore("T"), DateTimeFormatter.ISO_LOCAL_DATE)
                val localTime = LocalTime.parse(time)
                // A zone id that does not parse falls back to UTC, and any other parse failure
                // gives 0.
                val zoneId = timezoneId?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneOffset.UTC
                LocalDateTime.of(date, localTime).atZone(zoneId).toInstant().toEpochMilli()
            }.getOrDefault(0L)
        }

        // Items that are not objects are left out, so the result may be shorter than the array.
        private fun JSONArray.objects(): List<JSONObject> {
            val result = mutableListOf<JSONObject>()
            for (index in 0 until length()) {
                optJSONObject(index)?.let(result::add)
            }
            return result
        }

        // The base URL comes from shared preferences only when the application instance is
        // available, and the constant is used otherwise. Blank query values are not appended.
        private fun buildProxyRequest(path: String, vararg query: Pair<String, String>): SportsDbRequestConfig {
            // Trailing slashes are trimmed because every path starts with "/".
            // The setting "sportsdb_proxy_base_url" (IPTVPrefs) points the proxy elsewhere; the given base is the default.
            val base = com.albevo.wave_iptv.MyApplication.instanceRef?.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                ?.getString("sportsdb_proxy_base_url", PROXY_BASE_URL) ?: PROXY_BASE_URL
            val proxy = base.trim().trimEnd('/')
            val uri = Uri.parse("$proxy$path").buildUpon()
            query.forEach { (key,value) ->
                if(value.isNotBlank()){
                    uri.appendQueryParameter(key,value)
                }
            }
            return SportsDbRequestConfig(url = uri.build().toString())
        }
    }
}
