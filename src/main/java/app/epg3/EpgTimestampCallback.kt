/*
 * Applies to the fragment the timestamp held in a shared LongRef, read at call time so later
 * writes count.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class EpgTimestampCallback(
    private val fragment: EpgFragment,
    private val timestamp: Ref.LongRef

): () -> kotlin.Unit{
    override operator fun invoke() {
        val timestamp = this.timestamp.element
        EpgFragment.applyTimestamp(timestamp, fragment)
    }
}
