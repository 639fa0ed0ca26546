/*
 * Fetches TV events for one date: kind 0 uses the day-filter endpoint, any other value the plain
 * one, then parses the event array.
 */
package app.sports

import java.time.LocalDate

class EventsLoader(
  private val repo: SportsDbClient,
  private val date: LocalDate,
  private val kind: Int,        // 0 = /events/tv/filter/day, otherwise /events/tv
) {
  suspend fun load(): List<SportsEvent?> {
    val data = repo.pickEventArray(repo.fetchJson(
      if (kind == 0) "/events/tv/filter/day" else "/events/tv",
      "date" to date.toString(),
    ))
    return repo.parseEvents(data)
  }
}
