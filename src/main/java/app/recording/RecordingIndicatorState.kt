package app.recording

import com.albevo.wavetvplayer.R

/**
 * The recording mark shown on a guide cell or channel row; NONE hides the mark (its icon is never set).
 */
enum class RecordingIndicatorState(val iconRes: Int) {
    NONE(0),
    ACTIVE(R.drawable.ic_player_record_outline)
}
