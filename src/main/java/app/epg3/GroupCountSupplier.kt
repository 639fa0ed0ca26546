/*
 * Computes a group's EPG-scoped channel count for a playlist and also stores it in the shared Ref,
 * so the caller can read it after invoke returns.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

private class GroupCountSupplier(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val groupId: Long,
    private val resultRef: Ref.ObjectRef<Int?>,
) {
    operator fun invoke() = fragment.run {
        epgScopedGroupChannelCount(playlistId, groupId).also { result ->
            resultRef.element = result
        }
    }
}
