/*
 * Refreshes a channel's category label and info banner, but only while the cache token in `state`
 * is still valid. It builds the label text from the title, category and description. It then picks
 * an info message from the referenced channel, the fresh cache or the placeholder. If a message
 * exists it is shown and handed, with the channel key, to `EpgCoroutineTask` on the IO dispatcher.
 * Finally the placeholder schedule is bound to the progress views.
 */
package app.epg3

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ChannelEpgUiUpdate(
    private val state: CacheWriteToken,
    private val channelTitle: String,
    private val categoryName: String?,
    private val eventDescription: String?,
    private val categoryView: TextView?,
    private val channelRef: Ref.ObjectRef<ChaineTVEntity?>,
    private val inputChannelId: String?,
    private val epgFragment: EpgFragment,
    private val placeholderEntry: ProgramGuideSchedule,
    private val progressBar: ProgressBar,
    private val playerView: View?,
    private val channelView: TextView?
) {
    suspend fun run() {
        // Returns before touching any view when the snapshot is no longer valid, so a stale update
        // cannot overwrite newer UI.
        if (!EpgCache.isSnapshotValid(state)) {
            return
        }
        // Drops a blank title or empty category before joining; "News" and "Sports" give "News •
        // Sports", while a blank title gives just "Sports".
        val titleText = listOfNotNull(
            channelTitle.takeIf { it.isNotBlank() },
            categoryName?.takeIf { it.isNotEmpty() }
        ).joinToString(" • ")
        val descriptionOnly = eventDescription.orEmpty()
        // Title and description are stacked on two lines when both exist; an all-empty result
        // hides the view with GONE.
        val categoryText = when {
            titleText.isNotEmpty() && descriptionOnly.isNotEmpty() -> "$titleText\n$descriptionOnly"
            titleText.isNotEmpty() -> titleText
            descriptionOnly.isNotEmpty() -> descriptionOnly
            else -> ""
        }
        categoryView?.text = categoryText
        categoryView?.visibility = if (categoryText.isNotBlank()) View.VISIBLE else View.GONE
        val fallbackChannel = channelRef.element
        // A key built from the referenced channel wins; `inputChannelId` is used only when the ref
        // holds null.
        val resolvedChannelId = fallbackChannel?.let {
            EpgFragment.channelKeyOf(it.sourceId, it.id)
        } ?: inputChannelId
        // Info comes from the fragment for a known channel, otherwise from a fresh cache entry for
        // the key, falling back to the placeholder's info.
        val message = if (fallbackChannel != null) {
            epgFragment.channelInfoFor(fallbackChannel)
        } else if (resolvedChannelId != null) {
            EpgCache.getFreshEntry(resolvedChannelId) ?: placeholderEntry.channelInfo
        } else {
            placeholderEntry.channelInfo
        }
        if (!message.isNullOrBlank()) {
            epgFragment.applyChannelInfo(message)
            if (resolvedChannelId != null) {
                // The IO task is awaited, so progress binding happens only after it returns.
                withContext(Dispatchers.IO) {
                    EpgCoroutineTask(state, resolvedChannelId, message, null, 2).run()
                }
            }
        } else {
            // A null or blank message clears the banner.
            epgFragment.applyChannelInfo(null)
        }
        // Reached on every path past the validity check.
        epgFragment.bindProgramProgress(placeholderEntry, progressBar, playerView, channelView)
    }
}
