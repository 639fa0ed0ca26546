package app.sports

import app.probe.ProbeError
import app.probe.ProbeResult
import app.probe.ProbeRunner
import java.time.LocalDate
import kotlin.coroutines.cancellation.CancellationException

/**
 * The load runs inside fetchListOrEmpty, which receives it as a lambda rather than a finished
 * list.
 */
private suspend fun fetchEntries(repository: SoccersApiRepository, date: LocalDate): Any? =
    repository.fetchListOrEmpty {
        repository.loadEventsForDate(date)
    }

private suspend fun fetchSourceEvents(
    repo: EventGuideRepository,
    source: ChannelSource,
): List<TeamTvEvent> = when {
    source.provider == "sportsapipro" -> repo.playlistStore.getParticipantEvents(source.providerId)
    source.provider == "soccersapi" -> repo.followStore.fetchTeamFixtures(source.providerId)
    else -> repo.settings.fetchNextTeamEvents(source.providerId)
}

/**
 * Any Throwable other than cancellation becomes a ProbeError holding the cause and the current
 * error count, so callers always get a result.
 */
private suspend fun runProbe(probe: ProbeRunner): Pair<ProbeResult, Boolean> = try {
    Pair(probe.run(true), true)
} catch (t: Throwable) {
    if (t is CancellationException) throw t
    Pair(ProbeError(t, probe.errorCounter().count()), true)
}
