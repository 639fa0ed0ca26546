package com.albevo.wave_iptv.contentmanagement

/**
 * One-off event of the content-management screen (ShowConfirmation, ShowMessage), sent through the
 * view model's eventChannel.
 */
interface PlaylistContentManagementEvent
