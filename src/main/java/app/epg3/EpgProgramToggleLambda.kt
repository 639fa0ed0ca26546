/*
 * Applies a deferred program focus only if it is still valid for the channel and program, and
 * otherwise drops focus for that channel. applyProgramFocusIfCurrent also clears
 * programFocusPending. tryApplyProgramFocus leaves that flag alone and reports the outcome as a
 * Boolean.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment

internal fun EpgFragment.applyProgramFocusIfCurrent(
    channelIndex: Int,
    programIndex: Int,
    startTime: Long,
    endTime: Long,
    strict: Boolean,
    program: ProgramCell
) {
    if (!isProgramFocusStillValid(channelIndex, programIndex, startTime, endTime, strict)) {
        dropProgramFocus(channelIndex)
    } else {
        programFocusPending = false
        focusProgram(program, programIndex, true)
    }
}

internal fun EpgFragment.tryApplyProgramFocus(
    channelIndex: Int,
    programIndex: Int,
    startTime: Long,
    endTime: Long,
    strict: Boolean,
    program: ProgramCell
): Boolean {
    if (!isProgramFocusStillValid(channelIndex, programIndex, startTime, endTime, strict)) {
        dropProgramFocus(channelIndex)
        return false
    }
    focusProgram(program, programIndex, true)
    return true
}
