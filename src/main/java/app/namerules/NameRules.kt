/*
 * Rewrites channel names with rules. applyPreset runs a preset's steps in order, feeding each
 * step's output to the next, and may then collapse whitespace; applyStep dispatches on the step
 * type, and SMART_CLEANUP recurses into its nested steps. The removal rules share stripPrefix and
 * stripSuffix, which treat purely alphanumeric values as whole tokens that may also appear in
 * square or round brackets. The country-flag rule looks for a leading ISO country code, bare or
 * bracketed, and replaces it with a flag, using two code tables built once from the JVM's locale
 * data.
 */
package app.namerules

import app.callbacks.SortComparator
import java.util.Locale

object NameRules {
    /**
     * Upper-case two-letter codes from the JVM's ISO country list; a code outside this set is
     * never turned into a flag.
     */
    val alpha2Codes: Set<String> = Locale.getISOCountries()
        .map { it.uppercase(Locale.ROOT) }
        .toSet()
    /**
     * Maps each three-letter code the JVM reports for a country to its two-letter code, so "FRA"
     * normalizes to "FR".
     */
    val alpha3ToAlpha2: Map<String, String> = buildMap {
        for (code in Locale.getISOCountries()) {
            val upper = code.uppercase(Locale.ROOT)
            // isO3Country throws when no three-letter code is known; runCatching turns that into
            // null, and null or blank results are skipped, so such countries can only be matched
            // by their two-letter code.
            val iso3 = runCatching { Locale("", upper).isO3Country.uppercase(Locale.ROOT) }.getOrNull()
            if (!iso3.isNullOrBlank()) {
                put(iso3, upper)
            }
        }
    }

    /**
     * ignoreCaseForRemoval is passed to every step, though only the removal and REPLACE rules read
     * it; whitespace is collapsed once, after the last step, not between steps.
     */
    fun applyPreset(input: String, preset: NameRulePreset): String {
        var result = input
        for (step in preset.steps) {
            result = applyStep(result, step, preset.ignoreCaseForRemoval)
        }
        return if (preset.trimWhitespace) collapseWhitespace(result) else result
    }

    fun applyStep(input: String, rule: NameRuleStep, ignoreCase: Boolean): String {
        return when (rule.type) {
            // An empty value leaves the name untouched; otherwise, for example, PREFIX "HD " on
            // "News" gives "HD News".
            NameRuleType.PREFIX -> if (rule.value.isEmpty()) input else rule.value + input
            NameRuleType.SUFFIX -> if (rule.value.isEmpty()) input else input + rule.value
            NameRuleType.REMOVE_START -> {
                // With values "UK,FR", the name "UK FR News" loses both codes: "UK" goes first,
                // leaving "FR News", then the restart removes "FR". The loop ends because every
                // successful strip makes the string strictly shorter.
                val values = parseList(rule.value)
                if (values.isEmpty()) return input
                var result = input
                var changed = true
                // Start over after every successful removal until nothing matches any more
                while (changed) {
                    changed = false
                    for (value in values) {
                        val updated = stripPrefix(result, value, ignoreCase)
                        if (updated != result) {
                            result = updated
                            changed = true
                            break
                        }
                    }
                }
                return result
            }
            // Works like REMOVE_START but from the end: "News HD [FHD]" with "HD,FHD" drops
            // "[FHD]" and then "HD", leaving "News".
            NameRuleType.REMOVE_END -> {
                val values = parseList(rule.value)
                if (values.isEmpty()) return input
                var result = input
                var changed = true
                while (changed) {
                    changed = false
                    for (value in values) {
                        val updated = stripSuffix(result, value, ignoreCase)
                        if (updated != result) {
                            result = updated
                            changed = true
                            break
                        }
                    }
                }
                return result
            }
            // Case-sensitive mode replaces every occurrence directly. Case-insensitive mode scans
            // by hand, so matched text in any case is replaced while the rest keeps its case; e.g.
            // replacing "hd" with "HD" turns "Sport hd Hd" into "Sport HD HD".
            NameRuleType.REPLACE -> {
                if (rule.value.isEmpty()) return input
                val replacement = rule.replacementValue
                if (!ignoreCase) {
                    return input.replace(rule.value, replacement)
                }
                val source = input
                val needle = rule.value
                val sb = StringBuilder(source.length)
                var index = 0
                while (index < source.length) {
                    val match = source.indexOf(needle, index, ignoreCase = true)
                    if (match == -1) {
                        sb.append(source.substring(index))
                        break
                    }
                    sb.append(source, index, match)
                    sb.append(replacement)
                    // Scanning resumes after the match, so replaced text is never searched again,
                    // and the loop always advances because the needle is non-empty.
                    index = match + needle.length
                }
                return sb.toString()
            }
            NameRuleType.UPPERCASE -> input.uppercase(Locale.ROOT)
            NameRuleType.LOWERCASE -> input.lowercase(Locale.ROOT)
            // Title-cases the first letter of each word and lower-cases the rest. A word starts
            // after whitespace, '-', '_', '/' or '.', but not after digits or other symbols, so
            // "bbc one-hd" becomes "Bbc One-Hd" and "4k tv" becomes "4k Tv".
            NameRuleType.CAPITALIZE -> {
                if (input.isEmpty()) return input
                val out = StringBuilder(input.length)
                var startOfWord = true
                for (ch in input) {
                    if (ch.isLetter()) {
                        if (startOfWord) {
                            out.append(Character.toTitleCase(ch))
                        } else {
                            out.append(Character.toLowerCase(ch))
                        }
                        startOfWord = false
                    } else {
                        out.append(ch)
                        if (ch.isWhitespace() || ch == '-' || ch == '_' || ch == '/' || ch == '.') {
                            startOfWord = true
                        } else {
                            startOfWord = false
                        }
                    }
                }
                return out.toString()
            }
            NameRuleType.COUNTRY_FLAG_CODE -> {
                // A blank value allows every country; otherwise each comma-separated entry is
                // normalized and unknown entries are dropped, so "fr, deu" allows FR and DE.
                val filter = if (rule.value.isBlank()) {
                    emptySet()
                } else {
                    rule.value.split(',').mapNotNull { code ->
                        normalizeCountryCode(code)
                    }.toSet()
                }
                prependCountryFlag(input, filter)
            }
            NameRuleType.SMART_CLEANUP -> {
                var result = input
                for (nestedRule in rule.nestedRules) {
                    result = applyStep(result, nestedRule, ignoreCase)
                }
                return result
            }
        }
    }

    /**
     * Returns the input unchanged unless, after leading separators, it starts with a recognised
     * country code that passes the filter. Bracketed forms are tried first, then a bare code of
     * two or three letters that must end the string or be followed by a separator. Both "[FR] TF1"
     * and "fr: TF1" give the French flag, a single space and "TF1".
     */
    fun prependCountryFlag(input: String, allowed: Set<String>): String {
        if (input.isEmpty()) return input
        val cleaned = trimLeadingSeparators(input)
        val bracketMatch = matchBracketed(cleaned, '[', ']') ?: matchBracketed(cleaned, '(', ')')
        val match = bracketMatch ?: run {
            var idx = 0
            // Stops after three letters, so "FRANCE" yields idx 3 and "FRA" normalizes to FR, but
            // the following 'N' is not a separator, so no flag is added.
            while (idx < cleaned.length && cleaned[idx].isLetter() && idx < 3) {
                idx++
            }
            if (idx !in 2..3) {
                null
            } else {
                val code = normalizeCountryCode(cleaned.substring(0, idx))
                if (code == null) {
                    null
                } else if (idx < cleaned.length && !isSeparator(cleaned[idx])) {
                    null
                } else {
                    val rest = trimLeadingSeparators(cleaned.substring(idx))
                    CountryCodeMatch(code, rest)
                }
            }
        } ?: return input
        val alpha2 = match.countryCode
        val rest = match.remainder
        if (allowed.isNotEmpty() && alpha2 !in allowed) return input
        if (alpha2 !in alpha2Codes) return input
        val flag = StringBuilder()
        val normalized = normalizeCountryCode(alpha2)
        if (normalized != null && normalized.length == 2) {
            // Map each letter to its regional indicator symbol
            val first = normalized.codePointAt(0) - 'A'.code + 0x1F1E6
            val second = normalized.codePointAt(1) - 'A'.code + 0x1F1E6
            flag.appendCodePoint(first)
            flag.appendCodePoint(second)
        } else {
            flag.append(alpha2)
        }
        if (rest.isNotEmpty()) {
            flag.append(' ')
            flag.append(rest)
        }
        return flag.toString()
    }

    /**
     * Lists the bare value and its square- and round-bracketed forms, deduplicated and ordered by
     * SortComparator(8); that order decides which form stripPrefix and stripSuffix try first.
     */
    fun buildVariants(value: String): List<String> {
        return listOf(
            value,
            "[$value]",
            "($value)"
        ).distinct().sortedWith(SortComparator(8))
    }

    fun stripPrefix(input: String, value: String, ignoreCase: Boolean): String {
        if (value.isEmpty()) return input
        // Purely alphanumeric values are removed only as whole tokens. A bracketed form may touch
        // whatever follows it, but a bare one must be followed by a separator or the end of the
        // string, so "HD" leaves "HDTV News" alone while "HD-News" becomes "News". Other values
        // are cut as plain text, with no boundary check and no separator trimming.
        if (value.all { it.isLetterOrDigit() }) {
            val variants = buildVariants(value)
            for (pattern in variants) {
                if (input.length < pattern.length) continue
                if (input.startsWith(pattern, ignoreCase = ignoreCase)) {
                    val hasBoundary = pattern.startsWith("[") || pattern.startsWith("(") ||
                        input.length == pattern.length || isSeparator(input[pattern.length])
                    if (!hasBoundary) continue
                    return trimLeadingSeparators(input.substring(pattern.length))
                }
            }
            return input
        }
        if (input.length < value.length) return input
        if (input.startsWith(value, ignoreCase = ignoreCase)) {
            return input.substring(value.length)
        }
        return input
    }

    fun stripSuffix(input: String, value: String, ignoreCase: Boolean): String {
        if (value.isEmpty()) return input
        // Applies the same token rule at the end: a bare value must be preceded by a separator or
        // start the string, and the separators left before it are trimmed, so "News - HD" with
        // "HD" gives "News".
        if (value.all { it.isLetterOrDigit() }) {
            val variants = buildVariants(value)
            for (pattern in variants) {
                if (input.length < pattern.length) continue
                val start = input.length - pattern.length
                if (input.regionMatches(start, pattern, 0, pattern.length, ignoreCase = ignoreCase)) {
                    val hasBoundary = pattern.startsWith("[") || pattern.startsWith("(") ||
                        start == 0 || isSeparator(input[start - 1])
                    if (!hasBoundary) continue
                    val base = input.substring(0, start)
                    var end = base.length
                    while (end > 0 && isSeparator(base[end - 1])) {
                        end--
                    }
                    return base.substring(0, end)
                }
            }
            return input
        }
        if (input.length < value.length) return input
        val start = input.length - value.length
        if (input.regionMatches(start, value, 0, value.length, ignoreCase = ignoreCase)) {
            return input.substring(0, start)
        }
        return input
    }

    /**
     * Accepts an opening bracket, optional whitespace, up to three letters, optional whitespace
     * and the closing bracket; e.g. "( de ) ZDF" gives DE with remainder "ZDF", while "[FRAN]"
     * fails because 'N' sits where the close bracket must be.
     */
    fun matchBracketed(input: String, open: Char, close: Char): CountryCodeMatch? {
        if (!input.startsWith(open)) return null
        var index = 1
        while (index < input.length && input[index].isWhitespace()) index++
        val codeStart = index
        while (index < input.length && input[index].isLetter() && index - codeStart < 3) index++
        val code = normalizeCountryCode(input.substring(codeStart, index)) ?: return null
        while (index < input.length && input[index].isWhitespace()) index++
        if (index >= input.length || input[index] != close) return null
        val remainder = trimLeadingSeparators(input.substring(index + 1))
        return CountryCodeMatch(code, remainder)
    }

    /**
     * Trims and upper-cases the code. A two-letter code is accepted only if the JVM knows it, and
     * a three-letter code is converted through alpha3ToAlpha2; any other length, or an unknown
     * code, gives null.
     */
    fun normalizeCountryCode(code: String): String? {
        val normalized = code.trim().uppercase(Locale.ROOT)
        return when (normalized.length) {
            2 -> if (normalized in alpha2Codes) normalized else null
            3 -> alpha3ToAlpha2[normalized]
            else -> null
        }
    }

    /**
     * Marks token boundaries and the characters trimmed around removed codes; the word-start set
     * used by CAPITALIZE does not include ':' or '|'.
     */
    fun isSeparator(ch: Char): Boolean {
        return ch.isWhitespace() || ch == '-' || ch == '_' || ch == '.' || ch == ':' || ch == '|' || ch == '/'
    }

    fun trimLeadingSeparators(value: String): String {
        var index = 0
        while (index < value.length && isSeparator(value[index])) {
            index++
        }
        return value.substring(index)
    }

    /**
     * Turns every run of whitespace, including tabs and newlines, into one space and drops spaces
     * at both ends, e.g. "  BBC \t One " gives "BBC One".
     */
    fun collapseWhitespace(value: String): String {
        if (value.isEmpty()) return value
        val sb = StringBuilder(value.length)
        var lastSpace = false
        for (ch in value) {
            if (ch.isWhitespace()) {
                if (!lastSpace && sb.isNotEmpty()) {
                    sb.append(' ')
                }
                lastSpace = true
            } else {
                sb.append(ch)
                lastSpace = false
            }
        }
        return sb.toString().trim()
    }

    /**
     * A value without commas is kept whole, spaces included, so "HD " stays "HD " and is then cut
     * as plain text. With commas, entries are trimmed, empty entries and duplicates are dropped,
     * and the rest is ordered by SortComparator(9).
     */
    fun parseList(raw: String): List<String> {
        if (raw.isEmpty()) return emptyList()
        val values = if (raw.contains(',')) {
            raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        } else {
            listOf(raw)
        }
        return values.distinct().sortedWith(SortComparator(9))
    }
}
