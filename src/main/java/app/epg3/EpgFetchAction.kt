/*
 * Wraps two EPG loads on EpgFragment so that any thrown failure yields null instead of
 * propagating. The second also returns null at once, without loading, when sync is disabled.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment

object EpgFetchAction {
    suspend fun fetchEpgOrNull(fragment: EpgFragment, args: EpgRequest): Any? {
        return runCatching {
            EpgFragment.loadEpg(fragment, args)
        }.onFailure {
            EpgFragment.REGEX
        }.getOrNull()
    }

    suspend fun fetchEpgIfEnabled(fragment: EpgFragment, args: EpgRequest): Any? {
        if (!EpgFragment.isSyncEnabled()) return null
        return runCatching {
            fragment.loadEpgFor(args.target, null)
        }.onFailure {
            EpgFragment.REGEX
        }.getOrNull()
    }
}
