/*
 * Maps raw subtitle language tags to lowercase lookup codes, or to null when a tag cannot be read.
 */
package app.media.model

import app.callbacks.LazySupplier
import java.util.Locale

object SubtitleLanguages {
    /**
     * Filled on first read by the LazySupplier; the cast to a string map is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    private val isoCodeMap: Map<String, String> by lazy(LazySupplier(12) as () -> Map<String, String>)

    // Alternative and legacy language codes mapped to the codes used for lookups.
    private val legacyCodeMap = mapOf(
        "fre" to "fr",
        "ger" to "de",
        "dut" to "nl",
        "gre" to "el",
        "cze" to "cs",
        "rum" to "ro",
        "slo" to "sk",
        "chi" to "zh",
        "alb" to "sq",
        "arm" to "hy",
        "baq" to "eu",
        "bur" to "my",
        "geo" to "ka",
        "ice" to "is",
        "mac" to "mk",
        "may" to "ms",
        "per" to "fa",
        "tib" to "bo",
        "wel" to "cy",
        "iw" to "he",
        "in" to "id",
        "ji" to "yi",
        "scc" to "sr",
        "scr" to "hr",
        "nb" to "no",
        "nn" to "no"
    )

    fun normalizeLanguageCode(raw: String?): String? {
        // A null input becomes empty and so returns null below; " PT_br " becomes "pt-br".
        val normalized = raw
            ?.trim()
            ?.replace('_', '-')
            ?.lowercase(Locale.ROOT)
            .orEmpty()
        if (normalized.isBlank() || normalized == "und") {
            return null
        }
        if (normalized == "pob") {
            return "pt-br"
        }

        val parts = normalized.split('-')
        val languagePart = parts.first()
        // A primary subtag such as "english" or "e1" returns null.
        if (!Regex("[a-z]{2,3}").matches(languagePart)) {
            return null
        }

        var code = isoCodeMap[languagePart] ?: languagePart
        // The legacy map wins and is tried on the raw subtag first, so "fre" yields "fr".
        code = legacyCodeMap[languagePart] ?: legacyCodeMap[code] ?: code

        // Only pt, zh, az and tm results depend on later subtags; other codes drop them.
        return when (code) {
            "pt" -> when {
                // Any "br" subtag gives pt-br; a bare "pt" gives pt-pt.
                parts.contains("br") -> "pt-br"
                else -> "pt-pt"
            }

            "zh" -> when {
                // Traditional markers win over simplified ones; other tags keep their subtags,
                // with only the primary one replaced.
                parts.contains("tw") || parts.contains("hant") -> "zh-tw"
                parts.contains("cn") || parts.contains("hans") -> "zh-cn"
                else -> normalized.replaceFirst(languagePart, code)
            }

            "az", "tm" -> normalized.replaceFirst(languagePart, code)
            else -> code
        }
    }
}
