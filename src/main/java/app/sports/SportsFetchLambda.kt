/*
 * Returns soccersapi events for the window only when sportKey is soccer and the settings list that
 * provider, and an empty list otherwise. In the success case it writes the elapsed milliseconds
 * into timestamp[0].
 */
package app.sports

suspend fun SportsFetchLambda(
    window: DateSelection,
    settings: SportsCenterSettings,
    repository: EventGuideRepository,
    sportKey: String,
    timestamp: LongArray,
    callback: Function2<Any?, Any?, Any?>,
): List<SportsEvent> {
    if (!EventGuideRepository.isSoccer(sportKey)) {
        return emptyList()
    }
    if (!EventGuideRepository.providerIds(settings).contains("soccersapi")) {
        return emptyList()
    }
    val result = repository.timed(SoccersApiRepository(repository, window, callback, null, 2))
    timestamp[0] = result.elapsedMs
    return result.events
}
