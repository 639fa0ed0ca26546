package prefs

import java.util.concurrent.atomic.AtomicLong

/**
 * Version of the EPG the live-TV guide has applied after an EPG update. GroupOrderChangedReceiver
 * captures it when an update ends; EpgFragment.reloadEpgAfterUpdate runs only while it still holds
 * the captured value and counts it up when it reloads, so a reload captured before another one was
 * applied is dropped.
 */
object EpgVersion {
    @JvmField
    val counter = AtomicLong()
}
