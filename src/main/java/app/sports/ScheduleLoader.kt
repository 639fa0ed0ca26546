/*
 * Loads event lists three ways: a broadcast schedule with TV channels, one day's events filtered
 * by sport, and follow-store matches for a date window.
 */
package app.sports

import java.time.LocalDate
import java.util.Locale

class ScheduleLoader {
  /**
   * Broadcast schedule fetch for `date`, including the TV channels.
   */
  suspend fun fetchSchedule(repo: SoccersApiRepository, date: LocalDate): List<SportsEvent?> {
    val params = arrayOf<Pair<String?, String?>?>(
      Pair<String?, String?>("date", date.toString()),
      Pair<String?, String?>("include", "tvs")
    )
    return repo.parseMatches(repo.requestProxyJson("/broadcast/schedule", true, *params))
  }

  suspend fun fetchFilteredBySport(repo: SportsDbClient, sport: String?, date: LocalDate): List<SportsEvent?> {
    var events: List<SportsEvent?> =
      safeInvokeList(repo,  { EventsLoader(repo, date, 0).load() })
    // The day-filtered endpoint is tried first, and the plain endpoint is called only when that
    // yields an empty list.
    if (events.isEmpty()) {
      events = safeInvokeList(repo,  { EventsLoader(repo, date, 1).load() })
    }
    // A null or blank sport returns the whole list.
    if (sport == null || sport.isBlank()) return events
    val target: String? = toLowerLocale(Locale.ROOT, sport.trim(), Locale.ROOT)
    // Both sides are trimmed and lowercased with Locale.ROOT, and "soccer" and "football" match
    // each other, so target "Football " keeps a "soccer" event; a null sport becomes "" and is
    // dropped.
    val filtered = events.filter { event: SportsEvent? ->
      val s = event!!.sport
      val actual = (if (s != null) toLowerLocale(Locale.ROOT, s.trim(), Locale.ROOT) else null) ?: ""
      ((actual == target) || ("soccer" == actual && "football" == target)) || ("football" == actual && "soccer" == target)
    }
    return filtered
  }

  suspend fun fetchWindow(guide: EventGuideRepository, window: DateSelection, function: Function2<Any?, Any?, Any?>?): List<SportsEvent?> {
    return guide.getFollowStore().fetchMatchesForDates(
      window.dates, function as? Function2<String?, String?, Any?>?
    )
  }
}
