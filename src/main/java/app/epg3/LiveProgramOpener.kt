/*
 * Opens a live program for a channel once a playback context resolves and the fragment can still
 * commit. In fullscreen mode it applies and remembers the session. A new program or channel then
 * starts a fresh live open and stops. A non-fullscreen request, or a fullscreen request for the
 * session already open, goes to openLiveProgram with a normalised group key.
 */
package app.epg3

import app.callbacks.TvMyWaveItem
import com.albevo.wave_iptv.EpgFragment

private class LiveProgramOpener(
    private val fragment: EpgFragment,
    private val request: TvMyWaveItem,
    private val fullscreen: Boolean,
    private val channelName: String,
    private val session: ProgramGuideSchedule
) {
    suspend fun run() {
        val pId = session.id
        // Without a playback context nothing is opened.
        val context = fragment.resolvePlaybackContext(request) ?: return
        if (!fragment.isAdded || !fragment.isCommitSafe("openLiveProgramFullscreenCommit")) return
        if (fullscreen) {
            // Résolution du vrai nom, à défaut le nom reçu
            val resolvedName = fragment.resolveChannelName(channelName) ?: channelName
            // Counts as the same session only when the program id matches, the resolved name
            // equals both the last channel name and the last group, and live is already open.
            val sameSession = fragment.lastOpenedProgramId == pId &&
                    resolvedName == fragment.lastOpenedChannelName &&
                    resolvedName == fragment.lastOpenedGroup && fragment.isLiveOpened

            // The session is applied and remembered whether or not it is the same one.
            fragment.applyLiveSession(session, resolvedName, context.channelPlaylistId, context.groupId)
            fragment.rememberSession(session)
            fragment.lastProgramSession = session

            // A new session records its id and name, sets openState to 1 and returns; a repeat
            // falls through to openLiveProgram.
            if (!sameSession) {
                fragment.lastOpenedProgramId = pId
                fragment.lastOpenedChannelName = resolvedName
                fragment.openState = 1
                fragment.startLiveOpen(resolvedName)
                return
            }
        }

        // -999 est conservé, toute autre valeur non positive donne null
        val groupKey = when {
            // For example groupId 12 gives 12 and -999 gives -999, while 0 or -5 give null.
            context.groupId == -999L -> context.groupId
            context.groupId > 0 -> context.groupId
            else -> null
        }
        // The unresolved channelName is passed here, with updateLastShown false and no fallback
        // container.
        fragment.openLiveProgram(
            session = session,
            channelName = channelName,
            updateLastShown = false,
            oldContainerFallback = null,
            groupKey = groupKey,
            isCustomGroup = context.isCustomContext,
            groupName = context.groupName
        )
    }
}
