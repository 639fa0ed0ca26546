/*
 * Resolves a channel mutation context for a playlist; the checked variant first returns null
 * whenever mutation is not allowed.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment

suspend fun epgLoadCoroutine4(
    fragment: EpgFragment,
    playlistId: String,
    input: ChannelMutationInput,
): ChannelMutationContext? =
    EpgFragment.resolveMutationContext(fragment, playlistId, input)

suspend fun epgLoadCoroutine4Checked(
    fragment: EpgFragment,
    playlistId: String,
    input: ChannelMutationInput,
): ChannelMutationContext? {
    if (!EpgFragment.isMutationAllowed()) return null
    return EpgFragment.resolveMutationContext(fragment, playlistId, input)
}
