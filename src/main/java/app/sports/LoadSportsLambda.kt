package app.sports

import app.support.AppUtils

suspend fun LoadSportsLambda(
    window: DateSelection,
    settings: SportsCenterSettings,
    repository: BroadcastRepository,
    timestamp: LongArray,
    sportKey: String,
    callback: Function2<Any?, Any?, Any?>,
): List<ChannelRecord> {
    // When settings are disabled, this returns an empty list and leaves timestamp[0] unchanged.
    if (!AppUtils.isEnabled(settings)) {
        return emptyList()
    }
    val result = repository.fetchTimed(EventGuideRepository(repository, sportKey, window, callback, null))
    // The fetch duration goes to slot 0 for the caller.
    timestamp[0] = result.durationMs
    return result.events
}
