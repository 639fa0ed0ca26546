package sportsdata

/**
 * The three lists of the sports center: events picked for the user, events of one sport, and the
 * user's follows.
 */
enum class SportsTab {
    FOR_ME,
    BY_SPORT,
    MY_FOLLOWS,
}
