/*
 * Normalizes channel names into tokens, derives channel identity keys, quality labels and scores,
 * and orders candidate rows with them. tokenize feeds every name-based method, and qualityLabel
 * and qualityScore walk the same tiers from highest to lowest, so they must be edited together.
 */
package app.sports

import android.content.Context
import app.callbacks.TvMyWaveItem
import com.albevo.wavetvplayer.R
import java.text.Normalizer
import java.util.Locale

internal object DayUtils {
    /**
     * Order matters for suffix stripping in channelKey: uhd and fhd are tried before hd, so
     * "bein4uhd" loses "uhd" and becomes "bein4", not "bein4u".
     */
    @JvmField val qualityTags = listOf("uhd", "fhd", "hd", "sd")
    private val resolutionTags = setOf(
        "8k", "2160p", "4k", "uhd",
        "1080p", "1080", "fhd", "fullhd",
        "720p", "720", "hd",
        "576p", "576", "480p", "480", "sd",
    )
    private val codecTags = setOf("hevc", "h265", "x265", "mpegts", "plus")

    fun removeDiacritics(value: String): String {
        // Lowercases with the root locale, then NFD splits accented letters into a base letter
        // plus combining marks that the regex deletes, so "Équipe" becomes "equipe".
        val normalized = Normalizer.normalize(value.lowercase(Locale.ROOT), Normalizer.Form.NFD)
        return normalized.replace(Regex("\\p{Mn}+"), "")
    }

    /**
     * A token matches when it equals a needle, or ends with it and has at least two more
     * characters, so "bein4k" matches "4k" but "x4k" does not.
     */
    private fun List<String>.containsAnyOf(vararg needles: String): Boolean {
        val unique = needles.toSet()
        return any { token ->
            unique.any { needle ->
                if (token == needle) return@any true
                if (!token.endsWith(needle)) return@any false
                token.length > needle.length + 1
            }
        }
    }

    fun channelKey(row: TvMyWaveItem): String {
        val tvgId = row.channelTvgId
            ?.trim()
            ?.takeIf { it.isNotBlank() }
        // A non-blank tvg id wins over the name, so rows sharing an id get the same key whatever
        // their names.
        if (!tvgId.isNullOrBlank()) {
            return "tvg:${tvgId.lowercase()}"
        }

        val raw = row.channelName.orEmpty()
        val tokens = tokenize(raw)
            .map { token ->
                val suffix = qualityTags.firstOrNull { suffix ->
                    token.endsWith(suffix) && token.length > suffix.length + 1
                }
                if (suffix != null) token.dropLast(suffix.length) else token
            }
            .filter { it.isNotBlank() }
            .filterNot { it in resolutionTags || it in codecTags }
            .toMutableList()

        // Country-code tokens are removed from both ends, but one token is always left; "FR: TF1
        // HD" gives fr, tf1 once hd is filtered out, then "name:tf1".
        while (tokens.size > 1 && isCountryCode(tokens.first())) {
            tokens.removeAt(0)
        }
        while (tokens.size > 1 && isCountryCode(tokens.last())) {
            tokens.removeAt(tokens.lastIndex)
        }

        return "name:${tokens.joinToString("")}"
    }

    private fun isCountryCode(token: String): Boolean {
        if (token.length != 2) return false
        if (token == "tv") return false
        return token.all { it in 'a'..'z' }
    }

    fun tokenize(value: String): List<String> {
        val normalized = removeDiacritics(value)
            .replace(Regex("[^a-z0-9]+"), " ")
            .trim()
        // Input with no letters or digits yields no tokens rather than one empty token.
        if (normalized.isBlank()) {
            return emptyList()
        }
        return normalized
            .split(Regex("\\s+"))
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }

    fun playlistTitle(context: Context, row: TvMyWaveItem): String {
        val subtitle = row.cardSubtitle?.trim().orEmpty()
        // Only the text before the first " | " is used; otherwise the default string is formatted
        // with the playlist id.
        if (subtitle.contains(" | ")) {
            val left = subtitle.substringBefore(" | ").trim()
            if (left.isNotBlank()) {
                return left
            }
        }
        return context.getString(R.string.text_playlist_default, row.playlistId)
    }

    fun qualityLabel(context: Context, rawName: String): String? {
        val tokens = tokenize(rawName)
        // The first matching tier wins, so a name with both 4k and hd is labelled 4K.
        return when {
            tokens.containsAnyOf("8k") -> context.getString(R.string.text_qualite_8k)
            tokens.containsAnyOf("2160p", "4k") -> context.getString(R.string.text_qualite_4k)
            tokens.containsAnyOf("uhd") -> context.getString(R.string.sports_preview_quality_uhd)
            tokens.containsAnyOf("1080p", "1080", "fhd", "fullhd") -> context.getString(R.string.text_qualite_full_hd)
            tokens.containsAnyOf("720p", "720", "hd") -> context.getString(R.string.text_qualite_hd)
            tokens.containsAnyOf("576p", "576", "480p", "480", "sd") -> context.getString(R.string.sports_preview_quality_sd)
            else -> null
        }
    }

    fun qualityScore(rawName: String): Int {
        val tokens = tokenize(rawName)
        return when {
            tokens.containsAnyOf("8k") -> 50
            tokens.containsAnyOf("2160p", "4k") -> 40
            tokens.containsAnyOf("uhd") -> 35
            tokens.containsAnyOf("1080p", "1080", "fhd", "fullhd") -> 30
            tokens.containsAnyOf("720p", "720", "hd") -> 20
            tokens.containsAnyOf("576p", "576", "480p", "480", "sd") -> 10
            else -> 0
        }
    }

    /**
     * distinctBy keeps the first row for each playlist and channel id pair. The stable sort then
     * orders by descending favorite, then by higher quality score, then by playlist title ignoring
     * case.
     */
    fun dedupeAndSort(context: Context, rows: List<TvMyWaveItem>): List<TvMyWaveItem> {
        val uniqueRows = rows
            .distinctBy { row ->
                "${row.playlistId}:${row.channelId}"
            }
        return uniqueRows.sortedWith(
            compareByDescending<TvMyWaveItem> { it.favorite }
                .thenByDescending { qualityScore(it.channelName.orEmpty()) }
                .thenBy { playlistTitle(context, it).lowercase(Locale.ROOT) },
        )
    }
}
