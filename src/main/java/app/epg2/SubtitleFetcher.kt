/*
 * Finds and downloads subtitles for a title and turns a chosen download into a Media3 subtitle
 * track. The blocking entry points (searchSubtitlesBlocking, findSubtitle) run coroutine work on
 * the calling thread. findSubtitle gathers and ranks candidates through collectSortedResults,
 * which fills a map via loadSubtitles and queryProviders. It then tries the manual-language
 * override and falls back to selectBestMatch, and downloads the pick with fetchSubtitleFile. Every
 * network step runs under its own timeout, and failures turn into null or empty results.
 */
package app.epg2

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import app.ui.ContentType
import app.media.model.OpenSubtitleCandidate
import app.media.model.SubtitleLanguages
import app.media.model.SubtitleSource
import app.ratings.FeatureFlags
import app.subtitles.OpenSubtitlesClient
import com.albevo.wavetvplayer.R
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

object SubtitleFetcher {

    /**
     * Returns null when the download takes longer than 12 seconds, yields no file, or throws
     * anything. Otherwise it pairs the file with the candidate it came from.
     */
    suspend fun fetchSubtitleFile(
        repository: SubtitleSource,
        candidate: OpenSubtitleCandidate,
        fallbackLanguage: String
    ): SubtitlePlaybackSelection? {
        return try {
            val file = withTimeoutOrNull(12_000L) {
                repository.downloadSubtitle(candidate, fallbackLanguage)
            }
            // This return leaves the whole function, not just the try block, so a timeout gives
            // null without building a selection.
            val subtitleFile = file ?: return null
            SubtitlePlaybackSelection(candidate, subtitleFile)
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Adds results to targetMap, keyed by fileId, and returns nothing. Because putIfAbsent keeps
     * the first entry seen, results from the primary-title query win over the later original-title
     * query for the same file.
     */
    suspend fun loadSubtitles(
        client: SubtitleSource,
        title: String?,
        originalTitle: String?,
        filter: ContentType?,
        episode: Int?,
        year: Int?,
        baseLanguages: List<String>,
        targetMap: LinkedHashMap<Long, OpenSubtitleCandidate>
    ) {
        // Sources other than OpenSubtitlesClient add nothing. The checks that follow stop early
        // unless the feature is on, the token is valid and the client reports a connection. Each
        // check runs in runCatching, so an exception counts as false.
        val openSubsClient = client as? OpenSubtitlesClient ?: return
        val enabled = runCatching {
            openSubsClient.authPrefs.prefs.getBoolean("open_subtitles_enabled", false)
        }.getOrDefault(false)
        if (!enabled) return
        val isLoggedIn = runCatching { openSubsClient.ensureValidToken() }.getOrDefault(false)
        if (!isLoggedIn) return
        val connected = runCatching { openSubsClient.isConnected() }.getOrDefault(false)
        if (!connected) return

        val preferredLanguage = runCatching {
            openSubsClient.authPrefs.prefs.getString("open_subtitles_pref_lang", null)
        }.getOrNull()
        // A stored preferred language replaces the whole base list rather than joining it.
        val languages = if (!preferredLanguage.isNullOrBlank()) {
            listOf(preferredLanguage)
        } else {
            baseLanguages
        }
        // Codes that do not normalize are dropped and repeats are removed. An empty result means
        // no query is made.
        val langs = languages.mapNotNull { language ->
            SubtitleLanguages.normalizeLanguageCode(language)
        }.distinct()
        if (langs.isEmpty()) return

        val primaryTitle = title
        val primaryTitleClean = primaryTitle
        // The first search sends only the title, with a null original title.
        val primaryResults = queryProviders(client, primaryTitleClean, null, filter, episode, year, langs)
        primaryResults.forEach { result ->
            result.matchesRequestedTitle = true
            targetMap.putIfAbsent(result.fileId, result)
        }

        // Enough results from the primary title; skip the original-title search.
        if (targetMap.size >= 10) {
            return
        }

        // A title made only of digits is looked up to find the original title.
        val trimmedTitle = primaryTitle?.trim().orEmpty()
        // An explicit original title is used first. Otherwise a title made only of digits, such as
        // "1917" (unlike "Room 237"), is sent for lookup when the feature flag allows it, with a
        // 10 second limit. A timeout gives null and ends the search.
        val queryTitle = originalTitle?.trim()?.takeIf { it.isNotBlank() }
            ?: if (trimmedTitle.isNotBlank() && Regex("\\d+").matches(trimmedTitle) && FeatureFlags.isTitleLookupEnabled()) {
                withTimeoutOrNull(10_000L) {
                    TmdbTitleLookup.lookupOriginalTitleOrNull(filter, trimmedTitle)
                }
            } else {
                null
            }
        val queryTitleClean = queryTitle
        if (queryTitleClean.isNullOrBlank()) {
            return
        }

        // The second search sends only the original title. Its results keep matchesRequestedTitle
        // unset, and files already found are skipped.
        val fallbackResults = queryProviders(client, null, queryTitleClean, filter, episode, year, langs)
        fallbackResults.forEach { result ->
            targetMap.putIfAbsent(result.fileId, result)
        }
    }

    /**
     * Blocks the calling thread and queries with the title and original title together, bypassing
     * the enable, login and connection checks in loadSubtitles. It returns an empty list when both
     * titles are blank or anything is thrown.
     */
    @JvmStatic
    fun searchSubtitlesBlocking(
        client: SubtitleSource,
        title: String?,
        originalTitle: String?,
        filter: ContentType?,
        episode: Int?,
        year: Int?,
        languages: ArrayList<String>
    ): List<OpenSubtitleCandidate> {
        return if (title.isNullOrBlank() && originalTitle.isNullOrBlank()) {
            emptyList()
        } else {
            try {
                runBlocking(EmptyCoroutineContext) {
                    queryProviders(client, title, originalTitle, filter, episode, year, languages)
                }
            } catch (t: Throwable) {
                emptyList()
            }
        }
    }

    /**
     * Blocks the calling thread and returns a downloaded subtitle, or null when both titles are
     * blank, nothing is found, nothing acceptable is chosen, or anything throws.
     */
    @JvmStatic
    fun findSubtitle(
        client: SubtitleSource,
        title: String?,
        originalTitle: String?,
        filter: ContentType?,
        episode: Int?,
        year: Int?,
        primaryLanguage: String,
        fallbackLanguages: ArrayList<String>
    ): SubtitlePlaybackSelection? {
        if (title.isNullOrBlank() && originalTitle.isNullOrBlank()) return null
        return try {
            runBlocking(EmptyCoroutineContext) {
                // The fallback list doubles as the search language list, so the primary language
                // is only searched if it is also listed there or stored as the preferred language.
                val results = collectSortedResults(
                    client, title, originalTitle, filter, episode, year, fallbackLanguages
                )
                if (results.isEmpty()) return@runBlocking null
                // The override runs first and takes precedence over the ranked pick.
                val selectionFromOverride = resolveOpenSubtitlesManualOverride(
                    primaryLanguage = primaryLanguage,
                    fallbackLanguages = fallbackLanguages,
                    results = results,
                    fetchSubtitlePlaybackSelection = { candidate ->
                        fetchSubtitleFile(client, candidate, title ?: "")
                    }
                )
                if (selectionFromOverride != null) return@runBlocking selectionFromOverride
                val selectedResult = selectBestMatch(primaryLanguage, fallbackLanguages, results)
                val expectedLanguage = resolveExpectedSubtitleLanguage(selectedResult.first, primaryLanguage)
                // The expected language is normalized but compared with the raw fallback strings,
                // ignoring case. A candidate in "en" passes with fallbacks ["EN"]. A pick that
                // matched no wanted language returns null here unless its own language happens to
                // be listed.
                if (expectedLanguage == null || fallbackLanguages.none { it.equals(expectedLanguage, ignoreCase = true) }) {
                    return@runBlocking null
                }
                // A null candidate gives a null result instead of a download.
                selectedResult.first?.let { candidate ->
                    fetchSubtitleFile(client, candidate, expectedLanguage)
                }
            }
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * A primary language asked for outside the fallback list is a manual choice: the ranked
     * results in that language are downloaded in order until one succeeds. Null when the primary
     * language is blank or in the fallback list (the ranked selection handles it), when no result
     * is in that language, or when every download fails.
     */
    suspend fun resolveOpenSubtitlesManualOverride(
        primaryLanguage: String,
        fallbackLanguages: List<String>,
        results: List<OpenSubtitleCandidate>,
        fetchSubtitlePlaybackSelection: suspend (OpenSubtitleCandidate) -> SubtitlePlaybackSelection?
    ): SubtitlePlaybackSelection? {
        // A primary language that does not normalize ends the override at once.
        val manualLanguage = SubtitleLanguages.normalizeLanguageCode(primaryLanguage) ?: return null
        if (fallbackLanguages.any { SubtitleLanguages.normalizeLanguageCode(it) == manualLanguage }) {
            return null
        }
        for (candidate in results) {
            if (SubtitleLanguages.normalizeLanguageCode(candidate.language) != manualLanguage) continue
            val selection = fetchSubtitlePlaybackSelection(candidate)
            if (selection != null) return selection
        }
        return null
    }

    /**
     * The best of the ranked [results]: the first in the primary language, else the first in the
     * earliest fallback language that has one, else the first result. The second value is the
     * requested language it matched (normalized), or null when it matched none.
     */
    fun selectBestMatch(
        primaryLanguage: String,
        fallbackLanguages: List<String>,
        results: List<OpenSubtitleCandidate>
    ): Pair<OpenSubtitleCandidate?, String?> {
        // The primary language comes first and duplicates are removed. For example, primary "de"
        // with fallbacks ["en","de"] gives the search order ["de","en"].
        val wanted = (listOf(primaryLanguage) + fallbackLanguages)
            .mapNotNull { SubtitleLanguages.normalizeLanguageCode(it) }
            .distinct()
        for (language in wanted) {
            val match = results.firstOrNull { SubtitleLanguages.normalizeLanguageCode(it.language) == language }
            if (match != null) return match to language
        }
        return results.firstOrNull() to null
    }

    /**
     * The language the download of [candidate] will carry, normalized: its own, or [primaryLanguage]
     * when it has none. Null without a candidate or when neither is a known code.
     */
    fun resolveExpectedSubtitleLanguage(candidate: OpenSubtitleCandidate?, primaryLanguage: String): String? {
        // The candidate's own language takes priority and the primary language only fills in when
        // the candidate's language does not normalize.
        if (candidate == null) return null
        return SubtitleLanguages.normalizeLanguageCode(candidate.language)
            ?: SubtitleLanguages.normalizeLanguageCode(primaryLanguage)
    }

    /**
     * The 30 second limit covers the whole of loadSubtitles. Because the map is filled in place,
     * results gathered before a timeout are still returned.
     */
    suspend fun collectSortedResults(
        client: SubtitleSource,
        title: String?,
        originalTitle: String?,
        filter: ContentType?,
        episode: Int?,
        year: Int?,
        languages: ArrayList<String>
    ): List<OpenSubtitleCandidate> {
        val targetMap = LinkedHashMap<Long, OpenSubtitleCandidate>()
        withTimeoutOrNull(30_000L) {
            loadSubtitles(client, title, originalTitle, filter, episode, year, languages, targetMap)
        }

        // The sort is stable and compares in this order: the trusted flag, hearing-impaired and
        // title-match flags (true first), language alphabetically, then higher rating, download
        // count and episode number. Missing numbers count as -1, so they rank below any present
        // value of zero or more.
        return targetMap.values.toList().sortedWith(
            compareByDescending<OpenSubtitleCandidate> { it.trusted }
                .thenByDescending { it.hearingImpaired == true }
                .thenByDescending { it.matchesRequestedTitle == true }
                .thenBy { it.language.lowercase() }
                .thenByDescending { it.ratings ?: -1.0 }
                .thenByDescending { it.downloadCount ?: -1 }
                .thenByDescending { it.episodeNumber ?: -1 }
        )
    }

    /**
     * The track id is built from the file id. Both label branches mark the track as a default
     * selection.
     */
    @JvmStatic
    fun toSubtitleConfiguration(context: Context, selection: SubtitlePlaybackSelection): MediaItem.SubtitleConfiguration {
        val candidate = selection.candidate
        val file = selection.subtitleFile
        val builder = MediaItem.SubtitleConfiguration.Builder(file.uri)
            .setId("opensubtitles:${candidate.fileId}")
            .setMimeType(file.mimeType)
            .setLanguage(candidate.language)

        val release = candidate.release?.takeIf { it.isNotBlank() }
        if (release != null) {
            // A non-blank release name becomes the label and the file name is not used.
            return builder
                .setLabel(context.getString(R.string.opensubtitles_track_label_format, release))
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                .build()
        }

        // The label falls back from the candidate's file name to the downloaded file's name, then
        // to the language code.
        val name = candidate.fileName?.takeIf { it.isNotBlank() }
            ?: file.fileName?.takeIf { it.isNotBlank() }
            ?: candidate.language
        return builder
            .setLabel(context.getString(R.string.opensubtitles_track_label_format, name))
            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            .build()
    }

    /**
     * Returns an empty list when both titles are blank or the search does not finish within 10
     * seconds. Exceptions from the search are not caught here.
     */
    suspend fun queryProviders(
        client: SubtitleSource,
        title: String?,
        originalTitle: String?,
        filter: ContentType?,
        episode: Int?,
        year: Int?,
        languages: List<String>
    ): List<OpenSubtitleCandidate> {
        if (title.isNullOrBlank() && originalTitle.isNullOrBlank()) {
            return emptyList()
        }
        return withTimeoutOrNull(10_000L) {
            client.searchSubtitles(title, originalTitle, filter, episode, year, languages)
        } ?: emptyList()
    }
}
