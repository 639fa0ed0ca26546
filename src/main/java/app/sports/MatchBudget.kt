package app.sports

/**
 * Counts the channel searches of one event lookup. EventGuideRepository.loadChannels raises the
 * counters and sets a flag when a limit stops the searches; a result found under a set flag is not
 * cached.
 */
class MatchBudget {
    var channelSearches: Int = 0
    var broadSearches: Int = 0
    var searchLimitReached: Boolean = false
    var broadLimitReached: Boolean = false
}
