package app.sports

suspend fun SportsFetchLambda(
    window: DateSelection,
    settings: SportsCenterSettings,
    repository: BroadcastRepository,
    sportKey: String,
    timestamp: LongArray,
    callback: Function2<Any?, Any?, Any?>,
): List<ChannelRecord> {
    // Both gates return an empty list without fetching and leave timestamp untouched.
    if (!repository.supportsSport(sportKey)) {
        return emptyList()
    }
    if (!SportsPreferences.enabledProviders.contains("soccersapi")) {
        return emptyList()
    }
    val result = repository.fetchTimed(SoccersApiRepository(repository, window, callback, null, 2))
    // The caller reads the fetch duration from slot 0.
    timestamp[0] = result.durationMs
    return result.events
}
