@file:JvmName("EventGroupingKt")

package app.sports

/*
 * Groups sports events that describe the same match into a single entry.
 */

/** Separators between the alternate names of an event. */
val separatorPattern = Regex("[|;,/]+")

/** Generic club/team suffix words that should never be used as an extra matching key. */
val teamSuffixWords = setOf(
    "united", "city", "racing", "team", "national team"
)

/** Sport names that are played one against one. */
val individualSportNames = setOf(
    "tennis", "mma", "boxing", "badminton", "table tennis", "snooker", "darts"
)

fun mergeGroup(group: List<SportsSearchResult>): SportsSearchResult {
    // group must not be empty, since first() throws. The result keeps the identity fields of this
    // first element.
    val primary = group.first()
    val aliases = group
        .flatMap { extractKeywords(it) }
        .distinct()
        .joinToString("|")

    // Blank values count as missing. The first non-blank value in group order wins, and the result
    // is null if every member is blank.
    val primaryWithBadge = group.firstNotNullOfOrNull { it.badgeUrl?.takeIf(String::isNotBlank) }
    val primaryWithCountry = group.firstNotNullOfOrNull { it.countryName?.takeIf(String::isNotBlank) }
    val primaryWithLeague = group.firstNotNullOfOrNull { it.leagueName?.takeIf(String::isNotBlank) }

    return primary.copy(
        alternateNames = aliases,
        badgeUrl = primaryWithBadge,
        countryName = primaryWithCountry,
        leagueName = primaryWithLeague,
        // If any duplicate already exists locally, treat the group as followed.
        alreadyFollowed = group.any { it.alreadyFollowed },
        followedId = group.firstNotNullOfOrNull { it.followedId }
    )
}

fun groupDuplicateEvents(events: List<SportsSearchResult>): List<SportsSearchResult> {
    // Entries with the same provider, type and id collapse first. groupBy keeps first-seen order,
    // which sets the output order.
    val byExactEvent = events.groupBy { eventKey(it) }
    val dedup = byExactEvent.values.map { mergeGroup(it) }

    val identities = dedup.map { Identity(it) }

    // For every event, the other events it was matched with through a shared key.
    val neighbours = Array(dedup.size) { LinkedHashSet<Int>() }

    val bySharedKey = HashMap<String, MutableList<Int>>()
    identities.forEachIndexed { index, identity ->
        identity.keys.forEach { key ->
            bySharedKey[key]?.forEach { other ->
                if (identity.overlaps(identities[other])) {
                    neighbours[index].add(other)
                    neighbours[other].add(index)
                }
            }
            // Registered only after checking earlier holders of the key, so an event is never
            // paired with itself.
            bySharedKey.getOrPut(key) { mutableListOf() }.add(index)
        }
    }

    val visited = BooleanArray(dedup.size)
    return buildList {
        for (start in identities.indices) {
            if (visited[start]) continue
            // Collect every event connected to this one.
            val component = mutableListOf(start)
            visited[start] = true
            var position = 0
            // Breadth-first walk. component grows while it is read, so everything reachable
            // through neighbours ends up in it.
            while (position < component.size) {
                for (next in neighbours[component[position]]) {
                    if (!visited[next]) {
                        visited[next] = true
                        component.add(next)
                    }
                }
                position++
            }

            val members = component.map { identities[it] }
            val byProvider = members.groupBy { it.result.provider to it.result.providerType }
            // Never merge two events from the same provider and type.
            if (byProvider.values.none { it.size > 1 }) {
                // Example: A-B and B-C matched but A-C did not. Neighbour counts 1, 2, 1 against 2
                // keep all three apart.
                val labels = members.mapNotNull { it.label }
                // Merge only when the labels agree and every member matched every other member.
                if (labels.distinct().size <= 1 &&
                    component.all { neighbours[it].size == component.size - 1 }
                ) {
                    // Sorting by provider makes the alphabetically first provider supply the
                    // merged identity.
                    add(mergeGroup(members.map { it.result }.sortedWith(compareBy { it.provider })))
                    continue
                }
            }
            // Unmerged members keep their order of first appearance.
            component.sorted().forEach { add(dedup[it]) }
        }
    }
}

fun extractKeywords(event: SportsSearchResult): List<String> {
    return buildList {
        add(event.displayName)
        // An empty alias string splits to one empty entry, which the length filter drops.
        addAll(separatorPattern.split(event.alternateNames ?: ""))
    }.map { it.trim() }
        .filter { it.length >= 3 && SportsMatcher.normalizeName(it) !in teamSuffixWords }
        .distinct()
}

fun isSameEvent(a: SportsSearchResult, b: SportsSearchResult): Boolean {
    // Within one provider only identical keys match, never shared names.
    if (a.provider == b.provider) {
        return eventKey(a) == eventKey(b)
    }
    return Identity(a).overlaps(Identity(b))
}

fun eventKey(event: SportsSearchResult): String {
    return "${event.provider}:${event.providerType}:${event.providerId}"
}
