package app.sports

/**
 * Wraps one follow as a list row. Equality follows the wrapped follow.
 */
data class FollowRowItem(val follow: SportsFollowUi) : ListRow()
