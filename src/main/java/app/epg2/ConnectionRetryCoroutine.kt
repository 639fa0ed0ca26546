package app.epg2

import android.os.SystemClock
import app.ui.ContentType
import app.media.model.SubtitleSource
import app.subtitles.OpenSubtitlesClient
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Поиск субтитров для автозагрузки.
 *
 * Если автозагрузка выключена, сразу возвращает null. Иначе в пределах таймаута 45 секунд
 * собирает отсортированных кандидатов, берёт первые три и возвращает первый успешно
 * полученный выбор (или null).
 */
suspend fun connectionRetry(
    source: SubtitleSource,
    keyword: String,
    category: String,
    filter: ContentType,
    page: Int?,
    pageSize: Int?,
    fallbackLanguages: ArrayList<String>,
    selectedKeysBySession: String
): SubtitlePlaybackSelection? {
    // Если проверка бросает исключение, автозагрузка считается включённой.
    val autoEnabledThrew = try {
        (source as OpenSubtitlesClient).isAutoDownloadEnabled()
    } catch (ex: Throwable) {
        true
    }
    val autoEnabled = autoEnabledThrew

    if (!autoEnabled) {
        return null
    }
    SystemClock.elapsedRealtime()
    // withTimeoutOrNull returns null after 45000 ms, so
    // a slow search or download yields no selection.
    return withTimeoutOrNull<SubtitlePlaybackSelection?>(45000L) {
        val sourceList = SubtitleFetcher.collectSortedResults(source, keyword, category, filter, page, pageSize, fallbackLanguages)
        var lastMatch: SubtitlePlaybackSelection? = null
        // At most three candidates are tried, best-sorted first; an empty list yields null.
        val iterator = sourceList
            .take(3)
            .iterator()

        while (iterator.hasNext()) {
            val candidate = iterator.next()
            // The flag is rechecked before every download, so switching auto-download off
            // mid-search stops further fetches and returns null.
            val autoEnabledThrew2 = try {
                (source as OpenSubtitlesClient).isAutoDownloadEnabled()
            } catch (ex: Throwable) {
                true
            }
            if (!autoEnabledThrew2) {
                return@withTimeoutOrNull lastMatch
            }
            val selection = SubtitleFetcher.fetchSubtitleFile(source, candidate, selectedKeysBySession)
            if (selection != null) {
                lastMatch = selection
                return@withTimeoutOrNull lastMatch
            }
            lastMatch = null
        }
        lastMatch
    }
}
