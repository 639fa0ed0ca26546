/*
 * Matching helpers for sports events from several providers. Events are reduced to an
 * EventIdentity, two identities are tested as duplicates, and duplicates are merged into one
 * event; isDuplicate and mergeMatches both rely on compareTeams to see whether team pairs line up
 * in the same or reversed order. buildKey and matchKey produce a separate string key from
 * tokenized team names or the title, plus a 15-minute start window.
 */
package app.sports

import java.text.Normalizer
import java.util.Locale
import kotlin.math.abs

object MatchUtils {
    val DIACRITICS_PATTERN = "\\p{Mn}+".toRegex()
    val WORD_PATTERN = "[\\p{L}\\p{N}]+".toRegex()

    // --- CORE NORMALIZATION & TOKENIZING ---

    /**
     * Cleans non-blank names using SportsNameNormalizer and checks equality.
     */
    fun isSameNormalized(name1: String?, name2: String?): Boolean {
        val cleanName1 = name1?.takeIf { it.isNotBlank() }?.let { SportsNameNormalizer.cleanName(it) }
        val cleanName2 = name2?.takeIf { it.isNotBlank() }?.let { SportsNameNormalizer.cleanName(it) }
        // Two null or blank inputs are never the same, and neither are names whose cleaned form is
        // blank.
        return !cleanName1.isNullOrBlank() && cleanName1 == cleanName2
    }

    fun tokenize(value: String): List<String> {
        val normalized = Normalizer.normalize(
            value.lowercase(Locale.ROOT),
            Normalizer.Form.NFD
        ).replace(DIACRITICS_PATTERN, "")
        // Example: "Atlético-Madrid 2" is lowercased, loses the accent mark after NFD
        // decomposition and splits into [atletico, madrid, 2]; a string with no letters or digits
        // yields an empty list.
        return WORD_PATTERN.findAll(normalized).map { it.value }.toList()
    }

    // --- MATCH IDENTITY ---

    fun buildKey(providerId: String, title: String, home: String?, away: String?, start: Long): String {
        // The team key exists only when both sides are present and non-blank; each name becomes
        // its space-joined tokens and the two are sorted so home/away order does not matter, e.g.
        // home "Lyon", away "Ajax" gives "ajax:lyon".
        val teamKey = listOfNotNull(home, away).takeIf { it.isNotEmpty() }?.map { team ->
            team.takeIf { it.isNotBlank() }
                ?.let { tokenize(it).joinToString(" ") }
        }?.filterNotNull()?.sorted()?.takeIf { it.size == 2 }?.joinToString(":")
        // Otherwise the title's tokens are concatenated with no separator, and a title with no
        // letters or digits falls back to the provider id.
        val titleKey = tokenize(title).joinToString("").takeIf { it.isNotBlank() } ?: providerId
        val key = teamKey ?: titleKey
        // Start time rounded to the nearest 15-minute slot
        val window = if (start > 0) (start + 450_000L) / 900_000L else 0L
        // Example: the teams above with start 1_000_000 ms give window (1_000_000 + 450_000) /
        // 900_000 = 1 and key "ajax:lyon:1"; a start of 0 or less always uses window 0.
        return "$key:$window"
    }

    /**
     * Provider families come from every source id as well as the event's own id, so an event that
     * has already absorbed others carries all their families into the duplicate check.
     */
    fun toMatchInfo(event: SportsEvent): EventIdentity {
        val names = allNames(event)

        return EventIdentity(
            event = event,
            sourceProviderIds = names.toSet(),
            providerFamily = providerOf(event.providerId),
            providerFamilies = names.map { providerOf(it) }.toSet(),
            sportKey = SportsMatcher.canonicalSport(event.sport).takeIf { it.isNotBlank() },
            teamPair = SportsNameNormalizer.extractTeamNames(event),
            category = SportsNameNormalizer.buildEventKey(event),
            titleKey = SportsMatcher.normalizeName(event.title)
        )
    }

    fun isDuplicate(firstInfo: EventIdentity, secondInfo: EventIdentity): Boolean {
        // 1. SAFETY LOCK: Do NOT merge if they share a provider FAMILY
        if (firstInfo.providerFamilies.any { it in secondInfo.providerFamilies }) return false

        // 2. Strict basic requirements: same sport and event key, starts at most 15 minutes apart
        if (firstInfo.sportKey == null || firstInfo.sportKey != secondInfo.sportKey || firstInfo.category != secondInfo.category || firstInfo.event.startUtcMillis <= 0L || secondInfo.event.startUtcMillis <= 0L || abs(firstInfo.event.startUtcMillis - secondInfo.event.startUtcMillis) > 900_000L
        ) return false

        // 3. Team matching logic
        if (firstInfo.teamPair != null && secondInfo.teamPair != null) {
            // The teams must line up in the same or reversed order; when both sides have team
            // pairs, the title is not consulted.
            return compareTeams(firstInfo, secondInfo) != CompareResult.UNKNOWN
        }

        // 4. Fallback when teams are missing: require exact titles to match
        return firstInfo.titleKey?.takeIf { it.isNotBlank() } == secondInfo.titleKey
    }

    // --- PROVIDERS & MERGING ---

    fun providerOf(providerId: String): ProviderFamily = when {
        // Ids are classified by prefix only; any id without one of these two prefixes, including a
        // blank one, counts as THE_SPORTS_DB.
        providerId.startsWith("sportsapipro:") -> ProviderFamily.SPORTS_API_PRO
        providerId.startsWith("soccersapi:") -> ProviderFamily.SOCCERS_API
        else -> ProviderFamily.THE_SPORTS_DB
    }

    fun mergeMatches(primary: SportsEvent, duplicate: SportsEvent): SportsEvent {
        // The event whose family comes earlier in ProviderFamily's declaration order supplies the
        // base fields; on a tie, primary is preferred.
        val preferIds = providerOf(primary.providerId).ordinal <= providerOf(duplicate.providerId).ordinal
        val preferred = if (preferIds) primary else duplicate
        val other = if (preferred === primary) duplicate else primary

        val otherHome = other.homeTeam
        val otherAway = other.awayTeam
        val otherHomeLogos = other.homeTeamLogoUrls
        val otherAwayLogos = other.awayTeamLogoUrls

        val preferredIdentity = toMatchInfo(preferred)
        val otherIdentity = toMatchInfo(other)

        // Team alignment falls back in steps: compareTeams first, then SAME when both events share
        // one provider family, then SAME only if the title keys are equal and non-blank, and
        // otherwise UNKNOWN.
        val teamMatch = compareTeams(preferredIdentity, otherIdentity).let { result ->
            if (result != CompareResult.UNKNOWN) result
            else if (preferredIdentity.providerFamily == otherIdentity.providerFamily) CompareResult.SAME
            else preferredIdentity.titleKey?.takeIf { it.isNotBlank() }?.let {
                if (it == otherIdentity.titleKey) CompareResult.SAME else CompareResult.UNKNOWN
            } ?: CompareResult.UNKNOWN
        }

        // The other event's sides are kept, swapped or dropped depending on how its teams line up
        val mergedHome = when (teamMatch) {
            CompareResult.SAME -> otherHome
            CompareResult.REVERSED -> otherAway
            CompareResult.UNKNOWN -> null
        }
        val mergedAway = when (teamMatch) {
            CompareResult.SAME -> otherAway
            CompareResult.REVERSED -> otherHome
            CompareResult.UNKNOWN -> null
        }
        // With UNKNOWN alignment the other event contributes no team names or logos, so a side is
        // never filled from what may be a different team.
        val otherHomeLogosToUse = when (teamMatch) {
            CompareResult.SAME -> otherHomeLogos
            CompareResult.REVERSED -> otherAwayLogos
            CompareResult.UNKNOWN -> emptyList()
        }
        val otherAwayLogosToUse = when (teamMatch) {
            CompareResult.SAME -> otherAwayLogos
            CompareResult.REVERSED -> otherHomeLogos
            CompareResult.UNKNOWN -> emptyList()
        }

        // Gather and deduplicate media/artwork
        val mergedArtwork = listOf(preferred.thumbUrl)
            .plus(preferred.artworkUrls)
            .plus(other.thumbUrl)
            .plus(other.artworkUrls)
            .filterNotNull()
            .mapNotNull { it.trim().takeIf { str -> str.isNotBlank() } }
            .distinct()

        // Merge provider IDs
        val providerNames = (allNames(preferred) + allNames(other)).distinct()
            .sortedWith(compareBy<String> { if (it.contains("sportsapipro", true)) 0 else 1 })

        // The first positive start wins; e.g. a preferred start of 0 and an other start of 5_000
        // give 5_000. The end below must be later than this merged start, or else the other
        // event's end is tried, and then 0.
        val mergedStart = preferred.startUtcMillis.takeIf { it > 0 } ?: other.startUtcMillis.takeIf { it > 0 } ?: 0L

        // Preferred's non-blank values win and the other event's fill the gaps; thumbUrl is the
        // first merged artwork entry, and source ids put any id containing "sportsapipro" first
        // while keeping the remaining order.
        return preferred.copy(
            title = preferred.title.ifBlank { other.title },
            sport = preferred.sport?.takeIf { it.isNotBlank() } ?: other.sport?.takeIf { it.isNotBlank() },
            league = preferred.league?.takeIf { it.isNotBlank() } ?: other.league?.takeIf { it.isNotBlank() },
            homeTeam = preferred.homeTeam?.takeIf { it.isNotBlank() } ?: mergedHome?.takeIf { it.isNotBlank() },
            awayTeam = preferred.awayTeam?.takeIf { it.isNotBlank() } ?: mergedAway?.takeIf { it.isNotBlank() },
            startUtcMillis = mergedStart,
            endUtcMillis = preferred.endUtcMillis.takeIf { it > mergedStart } ?: other.endUtcMillis.takeIf { it > mergedStart } ?: 0L,
            thumbUrl = mergedArtwork.firstOrNull(),
            broadcasts = SportsEntryMerger.groupAndMerge(preferred.broadcasts + other.broadcasts),
            sourceProviderIds = providerNames.ifEmpty { listOf(preferred.providerId) },
            artworkUrls = mergedArtwork,
            homeTeamLogoUrls = filterImageUrls(preferred.homeTeamLogoUrls + otherHomeLogosToUse),
            awayTeamLogoUrls = filterImageUrls(preferred.awayTeamLogoUrls + otherAwayLogosToUse),
            competitionCountry = preferred.competitionCountry?.takeIf { it.isNotBlank() } ?: other.competitionCountry,
            competitionCategory = preferred.competitionCategory?.takeIf { it.isNotBlank() } ?: other.competitionCategory
        )
    }

    // Cleans and deduplicates logo URLs, dropping the proxy's "/image?" links.
    fun filterImageUrls(urls: List<String?>): ArrayList<String> =
        urls.filterNotNull().mapNotNull { it.trim().takeIf { str -> str.isNotBlank() } }
            .distinct().filterTo(ArrayList()) { !(it.contains("sportsapipro-proxy.") && it.contains("/image?")) }

    // --- HELPERS ---

    @JvmStatic
    fun matchKey(event: SportsEventUi): String =
        buildKey(event.providerId, event.title, event.homeTeam, event.awayTeam, event.startUtcMillis)

    /**
     * Blank ids are dropped, and the event's own providerId comes after its source ids unless it
     * is already listed.
     */
    fun allNames(event: SportsEvent): List<String> = (event.sourceProviderIds + event.providerId).filter { it.isNotBlank() }.distinct()

    fun compareTeams(first: EventIdentity, second: EventIdentity): CompareResult {
        // If either event has no team pair, the comparison is UNKNOWN.
        val firstTeams = first.teamPair ?: return CompareResult.UNKNOWN
        val secondTeams = second.teamPair ?: return CompareResult.UNKNOWN

        fun isMatch(a1: String, a2: String, b1: String, b2: String): Boolean =
            teamsMatch(first, second, a1, b1) && teamsMatch(first, second, a2, b2)

        return when {
            // SAME is tested first, so a pair that matches in both orders is reported as SAME.
            isMatch(firstTeams[0], firstTeams[1], secondTeams[0], secondTeams[1]) -> CompareResult.SAME
            isMatch(firstTeams[0], firstTeams[1], secondTeams[1], secondTeams[0]) -> CompareResult.REVERSED
            else -> CompareResult.UNKNOWN
        }
    }

    /**
     * The first identity's sport key sets the comparison category, then the second's, and
     * otherwise the category is empty.
     */
    fun teamsMatch(first: EventIdentity, second: EventIdentity, firstTeam: String, secondTeam: String): Boolean =
        SportsNameNormalizer.namesMatch(firstTeam, secondTeam, category = (first.sportKey ?: second.sportKey).orEmpty())
}
