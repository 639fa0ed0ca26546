/*
 * Holds one guide channel's playback, EPG and logo data together with the playlist, user and group
 * it came from.
 */
package app.epg3

import android.text.Spanned
import android.text.SpannedString

data class SimpleChannel(
    @JvmField val channelId: String,
    val name: Spanned?,
    val logoUrl: String?,
    val videoUrl: String,
    val tvgId: String,
    val hasTimeshift: Boolean,
    val localChannelId: Int?,
    val sourcePlaylistId: Long,
    val sourceUserId: Long,
    val sourceGroupId: Long?,
    val providerLogoUrl: String?,
    val epgLogoUrl: String?,
    val logoSourceMode: String?
) : GuideChannelItem {
    /**
     * For callers without a group or logo mode: sourceGroupId becomes null and logoSourceMode the
     * literal "inherit"; a SpannedString name fits the Spanned field because SpannedString
     * implements Spanned.
     */
    constructor(
        id: String,
        name: SpannedString?,
        logoUrl: String?,
        videoUrl: String,
        tvgId: String,
        hasTimeshift: Boolean,
        localChannelId: Int?,
        sourcePlaylistId: Long,
        sourceUserId: Long,
        providerLogoUrl: String?,
        epgLogoUrl: String?
    ) : this(
        id,
        name,
        logoUrl,
        videoUrl,
        tvgId,
        hasTimeshift,
        localChannelId,
        sourcePlaylistId,
        sourceUserId,
        null,
        providerLogoUrl,
        epgLogoUrl,
        "inherit"
    )
}
