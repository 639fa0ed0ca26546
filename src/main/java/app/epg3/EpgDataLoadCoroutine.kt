package app.epg3

import android.content.Context
import app.playback.PlaybackParams
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Loads EPG data for the given scope and request when [EpgFragment.isLoadAllowed] permits it; otherwise returns null.
 */
class EpgDataLoadCoroutine(
    private val fragment: EpgFragment,
    private val context: Context,
    private val state: IntegratedNavigatorPanelScope,
    private val request: PlaybackParams
): suspend (CoroutineScope) -> kotlin.Any?{
    override suspend operator fun invoke(scope: CoroutineScope): kotlin.Any? {
        // Checked on every invocation, before loadEpgData runs, so callers must read null as
        // nothing loaded.
        if (!EpgFragment.isLoadAllowed(context)) {
            return null
        }
        return EpgFragment.loadEpgData(fragment, state, request)
    }
}
