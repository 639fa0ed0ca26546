package app.contentmanagement

import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementEvent

/**
 * Carries one ConfirmationRequest as a PlaylistContentManagementEvent value.
 */
data class ShowConfirmation(val request: ConfirmationRequest) : PlaylistContentManagementEvent
