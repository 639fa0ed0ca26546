package app.sports

import java.time.LocalDate
import sportsdata.SportsTab

/** Search scope for the Sports Center. */
data class Scope(
    val mode: SportsTab,
    val sport: String?,
    val query: String,
    val date: LocalDate,
)
