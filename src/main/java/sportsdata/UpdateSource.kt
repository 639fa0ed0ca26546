package sportsdata

/**
 * A league the sports center can filter by; only positive ids are real leagues.
 */
class UpdateSource(val id: Long)
