/*
 * Loads the sports feed on the IO dispatcher and maps each item to an update record. It indexes
 * the records by sport name and runs one reminder task plus one filter task per sport name through
 * ParallelFetchLambda, with EpgActionLambda built to act on results. It then narrows and orders
 * the combined results with filterAndSort. The caller gets the raw channel list and that final
 * list together.
 */
package app.sports

import com.bumptech.glide.RecordMappers
import app.callbacks.DispatchingComparator
import app.callbacks.EpgReminderTask
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

class EventsLoadContinuation(
    val repository: EventGuideRepository,
    val startMillis: Long,
    val date: LocalDate,
    val endMillis: Long,
    val filterSettings: SportsCenterSettings,
    val callback: SportsRefreshLambda,
) {
    /**
     * The first element of the pair is the unfiltered feed, and the second is the windowed,
     * reminder-marked, sorted list. If the feed yields no sport names, only the reminder task is
     * in the task list.
     */
    suspend fun run(): Pair<List<*>, List<*>> {
        val channels = withContext(Dispatchers.IO, SportsFeedLoader(repository, startMillis, null)) as List<*>
        val updates = channels.map { RecordMappers.toUpdateRecord(it as SportsFeedItem) }
        val index = ProviderIndex(updates)
        // Two permits, shared by the per-provider tasks.
        val semaphore = Semaphore(2)
        // One DateSelection instance is shared by the reminder task, every filter task, the result
        // callback and filterAndSort, so all of them judge against the same day.
        val dayWindow = DateSelection(date)
        val tasks = ArrayList<Any?>()
        // The reminder task comes first, then one filter task per sport name.
        tasks.add(EpgReminderTask(1, startMillis, endMillis, repository, filterSettings, dayWindow))
        for (key in index.sportNames) {
            tasks.add(SportsItemFilterLambda(semaphore, repository, key as String, dayWindow, filterSettings, index, null))
        }
        val taskList = tasks.toList()
        val onResult = EpgActionLambda(callback, repository, dayWindow, filterSettings, startMillis, null)
        // coroutineScope suspends until all coroutines started in this scope finish, so the
        // filtering below sees the complete results.
        val results = coroutineScope(ParallelFetchLambda(taskList, onResult)) as List<*>
        return Pair(channels, filterAndSort(startMillis, dayWindow, filterSettings, repository, results))
    }

    companion object {
        /**
         * Each record is turned into a seed and back into display events by the repository. Events
         * whose start/end span passes the day-window overlap check are kept. Reminders are marked
         * on those, and the sorted list is capped at 760. Every record must be a SportsEventUi, or
         * the cast throws.
         */
        fun filterAndSort(
            startMillis: Long,
            dayWindow: DateSelection,
            settings: SportsCenterSettings,
            repository: EventGuideRepository,
            records: List<*>,
        ): List<*> {
            val seeds = ArrayList<EventSeed>(records.size)
            for (item in records) {
                val record = item as SportsEventUi
                seeds.add(EventSeed(EventGuideRepository.toSportsEvent(record)))
            }
            val displayList = repository.toDisplayEvents(seeds)
            val visible = ArrayList<Any?>()
            for (o in displayList) {
                val record = o as SportsEventUi
                val start = record.startUtcMillis
                val end = record.endUtcMillis
                val liveOnly = settings.liveOnly
                // The current time is read again for each record, and the liveOnly flag from the
                // settings is passed through to the overlap check.
                if (dayWindow.overlaps(start, end, System.currentTimeMillis(), liveOnly)) {
                    visible.add(o)
                }
            }
            // Reminders are marked first, then the list is sorted, and only the first 760 sorted
            // entries are kept.
            return repository.reminderRepository.markMatchingEvents(startMillis, visible).sortedWith(DispatchingComparator(
                KeyComparator(13),
                10,
            ))
                .take(760)
        }
    }
}
