/*
 * Refreshes the guide on resume, then reloads its data only if the guide is loaded and forceData
 * is set. It does a full reload from the guide source when one is needed. Otherwise it launches
 * epgLoadTask3 on the IO dispatcher for the window from startMillis to endMillis.
 */
package app.epg3

import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun epgResumeCoroutine(
    fragment: EpgFragment,
    forceData: Boolean,
    startMillis: Long,
    endMillis: Long
) {
    // A failing refresh is ignored, so the loaded check and the reload below still run.
    try {
        fragment.refreshGuide(true)
    } catch (e: Exception) {
    }
    if (fragment.isGuideLoaded) {
        if (fragment.needsFullReload && forceData) {
            EpgFragment.reloadGuide(fragment, fragment.guideSource)
        } else if (forceData) {
            try {
                // Source and playlist id are read before the launch, so the task gets the values
                // current at resume.
                val source = fragment.guideSource
                val playlistId = fragment.sessionManager.activePlaylistId
                // The load is tied to the view lifecycle and is cancelled with the view; if there
                // is no view, viewLifecycleOwner throws and the catch absorbs it.
                fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    epgLoadTask3(
                        fragment,
                        startMillis,
                        endMillis,
                        playlistId,
                        source,
                    )
                }
            } catch (e: Exception) {
            }
        }
    }
}
