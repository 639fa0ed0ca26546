/*
 * Event carrying a message text and whether it reports an error.
 */
package app.contentmanagement

import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementEvent

data class ShowMessage(val message: String, val isError: Boolean) : PlaylistContentManagementEvent
