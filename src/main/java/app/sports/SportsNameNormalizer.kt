package app.sports

import app.callbacks.LazySupplier
import app.misc.DispatchHolder

internal abstract class SportsNameNormalizer {
    internal companion object {
        val defaultInstance = DispatchHolder(5, 0.toByte())
        /**
         * A separator needs whitespace on both sides, so hyphenated names like "saint-etienne"
         * stay whole. Accepts v, v., vs, vs., versus and dashes.
         */
        val versusRegex = Regex("\\s+(?:vs?\\.?|versus|[–—-])\\s+", RegexOption.IGNORE_CASE)
        /**
         * Without IGNORE_CASE this only strips lowercase "fc ", " cf" and similar at the ends.
         */
        val clubAffixRegex = Regex("^(?:fc|cf|afc) | (?:fc|cf|afc)$")
        /**
         * Only ages 10 to 23 count, written as "u19", "u 19" or "under 19".
         */
        val ageGroupRegex = Regex("\\b(?:u|under) ?(1[0-9]|2[0-3])\\b")
        /**
         * A trailing standalone "w" also marks a women's event.
         */
        val womenRegex = Regex("\\b(women(?:s)?|ladies|female|feminin[ae]?|frauen|wta|wnba)\\b|\\bw$")
        val reserveRegex = Regex("\\b(reserves?|ii|iii)\\b")
        val categorySuffixRegex = Regex(" (?:women|u\\d{2}|ii|iii|b)$")
        val individualSports = setOf("tennis", "mma", "boxing", "badminton", "table tennis", "snooker", "darts")
        val teamSports = setOf("basketball", "ice hockey", "baseball", "american football")
        val lazyValue: Lazy<Any?> = lazy(LazySupplier(6))

        // A name found in the country-name map becomes its "country:XX" key; any other name is
        // returned unchanged.
        fun canonicalName(name: String): String {
            @Suppress("UNCHECKED_CAST")
            val map = lazyValue.value as Map<String, String>
            return map[name] ?: name
        }

        // Time-free identity signature of an event, built from its league, category, teams and title.
        fun buildEventKey(event: SportsEvent): String = buildSignature(
            listOf(event.league, event.competitionCategory, event.homeTeam, event.awayTeam, event.title)
        )

        // Signature of the gender, age-group and reserve markers found in the given parts. These tags
        // are what distinguish e.g. "A vs B" from "A U19 vs B U19".
        fun buildSignature(parts: List<String?>): String {
            val tokens = parts
                .map { SportsMatcher.normalizeName(it) }
            val ages = tokens.flatMap { token ->
                ageGroupRegex.findAll(token).map { it.groupValues[1] }.toList()
            }.distinct().sorted().joinToString(",")
            val women = tokens.any { womenRegex.containsMatchIn(it) }
            val reserves = tokens.any { reserveRegex.containsMatchIn(it) }
            // The format is "women:ages:reserves", e.g. "true:19,21:false". Ages are always two
            // digits, so sorting them as strings matches numeric order.
            return "$women:$ages:$reserves"
        }

        // Expands a leading "la " or "ny " to the full city name, for team sports only.
        fun expandCityPrefix(name: String, category: String): String {
            // The trailing space in the prefix keeps names such as "lazio" unchanged. Matching is
            // case-sensitive.
            if (category !in teamSports) return name
            return when {
                name.startsWith("la ") -> "los angeles " + name.removePrefix("la ")
                name.startsWith("ny ") -> "new york " + name.removePrefix("ny ")
                else -> name
            }
        }

        // Identity key for a competitor: in individual sports a parsed person name becomes
        // "person:<surname>:<first letter of the first given name>"; otherwise the city-expanded name.
        fun personKey(name: String, category: String): String =
            if (category in individualSports) {
                // given is never empty and its tokens are non-blank, so first().first() cannot
                // fail.
                parsePersonName(name)?.let { "person:${it.surname}:${it.given.first().first()}" }
                    ?: expandCityPrefix(name, category)
            } else expandCityPrefix(name, category)

        // True when the city-expanded names are equal or, in individual sports, both names parse to
        // the same surname with compatible given names.
        fun namesMatch(a: String, b: String, category: String): Boolean {
            if (expandCityPrefix(a, category) == expandCityPrefix(b, category)) return true
            if (category !in individualSports) return false
            val pa = parsePersonName(a) ?: return false
            val pb = parsePersonName(b) ?: return false
            if (pa.surname != pb.surname) return false
            val pairs = pa.given.zip(pb.given)
            // Each aligned pair must be equal, or one side must be a single letter that starts the other.
            return pairs.isEmpty() || pairs.all { (ga, gb) ->
                ga == gb || (ga.length == 1 && gb.startsWith(ga)) || (gb.length == 1 && ga.startsWith(gb))
            }
        }

        // Splits a name into a surname and given names: trailing single-letter tokens, else leading
        // ones, else the first token are the given names, and the rest is the surname. Returns null
        // for fewer than two tokens or when nothing is left for the surname.
        fun parsePersonName(name: String): PersonName? {
            val tokens = name.split(' ').filter { it.isNotBlank() }
            if (tokens.size < 2) return null
            // "smith j" gives surname smith and given [j]. "roger federer" gives given [roger]. If
            // every token is one letter, the surname is empty and the result is null.
            val trailingInitials = tokens.takeLastWhile { it.length == 1 }
            val leadingInitials = tokens.takeWhile { it.length == 1 }
            val given: List<String> =
                if (trailingInitials.isNotEmpty()) trailingInitials else leadingInitials.ifEmpty { tokens.take(1) }
            val surname: List<String> =
                if (trailingInitials.isNotEmpty()) tokens.dropLast(trailingInitials.size) else tokens.drop(given.size)
            if (surname.isEmpty()) return null
            return PersonName(surname.joinToString(" "), given)
        }

        // Memoized through defaultInstance.
        fun cleanName(name: String?): String {
            val s = name ?: ""
            // A null name shares the cache entry of "".
            return defaultInstance.getOrCompute(s, SportsQueryLambda(s, 1)) as String
        }

        fun extractTeamNames(event: SportsEvent): List<String>? {
            val home = event.homeTeam
            val away = event.awayTeam
            // Explicit teams win. If both are present but clean to blank, the title is not tried.
            if (!home.isNullOrBlank() && !away.isNullOrBlank()) {
                val homeClean = cleanName(home)
                val awayClean = cleanName(away)
                return if (homeClean.isNotBlank() && awayClean.isNotBlank()) listOf(homeClean, awayClean) else null
            }

            val parts = event.title.split(versusRegex)
            // Exactly two sides are required, so "a vs b vs c" yields null.
            if (parts.size != 2) return null
            val cleaned = parts.map { cleanName(it) }
            if (cleaned.any { it.isBlank() }) return null
            return cleaned
        }
    }
}
