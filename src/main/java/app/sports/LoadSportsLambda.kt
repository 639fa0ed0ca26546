package app.sports

import app.support.AppUtils

suspend fun LoadSportsLambda(
    window: DateSelection,
    settings: SportsCenterSettings,
    repository: EventGuideRepository,
    timestamp: LongArray,
    sportKey: String,
    callback: Function2<Any?, Any?, Any?>,
): List<SportsEvent> {
    // When the settings do not enable TheSportsDB, this returns an empty list and leaves
    // timestamp[0] unchanged.
    if (!AppUtils.supportsTheSportsDb(settings)) {
        return emptyList()
    }
    val result = repository.timed(EventGuideRepository(repository, sportKey, window, callback, null))
    // The fetch duration goes to slot 0 for the caller.
    timestamp[0] = result.elapsedMs
    return result.events
}
