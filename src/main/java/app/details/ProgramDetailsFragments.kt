package app.details

import android.os.Bundle
import com.albevo.wave_iptv.fragments.ProgramDetailsDialogFragment

/**
 * Builds the programme details dialog. The arguments are stored under the keys, and in the
 * order, that ProgramDetailsDialogFragment reads them back. The opened-from mode is not set, so
 * the dialog uses its EPG_LIST default.
 */
fun newProgramDetailsFragment(
    title: String?,
    description: String?,
    startTime: Long,
    endTime: Long,
    channelLogoUrl: String?,
    videoUrl: String?,
    streamId: String?,
    channelName: String?,
    programIconUrl: String?,
    isLive: Boolean,
    hasTimeshift: Boolean,
    isPausable: Boolean
): ProgramDetailsDialogFragment {
    val fragment = ProgramDetailsDialogFragment()
    val args = Bundle()
    args.putString("arg_title", title)
    args.putString("arg_desc", description)
    args.putLong("arg_start_time", startTime)
    args.putLong("arg_end_time", endTime)
    args.putString("arg_channel_logo_url", channelLogoUrl)
    args.putString("arg_video_url", videoUrl)
    args.putString("arg_stream_id", streamId)
    args.putString("arg_channel_name", channelName)
    args.putString("arg_program_icon_url", programIconUrl)
    args.putBoolean("arg_is_live", isLive)
    args.putBoolean("arg_has_timeshift", hasTimeshift)
    args.putBoolean("arg_is_pausable", isPausable)
    fragment.arguments = args
    return fragment
}
