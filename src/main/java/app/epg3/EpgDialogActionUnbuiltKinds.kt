// The "any other action" branch of EpgDialogAction (is a group panel still current): EpgDialogAction is built only with
// actions 0 and 1 (EpgOptionsJob, and action 0 itself); the exit dialog's EpgCallbacks call with 17 matched no
// constructor here and is EpgDialogCallback. Set apart as it is, out of the build.
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import app.playback.PlayerOverlayViews
import app.playback.PlaylistPanelController
import app.playback.PlaybackParams

class EpgDialogActionUnbuiltKinds(
    val fragment: EpgFragment,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val arg4: Any?,
    val arg5: Any?,
    val action: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (action) {
            else -> {
                // True only when every check holds: same user, same navigator scope, the same
                // holder instance, selected group id equal to `group`'s, overlay visible, the same
                // playback params instance, and the panel visible.
                val scope = arg1 as IntegratedNavigatorPanelScope
                val holder = arg2 as GroupAdapterHolder
                val group = arg3 as GroupEntity?
                val params = arg4 as PlaybackParams?
                val panelView = arg5 as PlayerOverlayViews?
                return fragment.sessionManager.activeUserId == scope.userId &&
                    fragment.navigatorScope == scope &&
                    fragment.groupAdapterHolder === holder &&
                    holder.getGroupAt(holder.selectedPosition).let { it != null && it.id == group!!.id } &&
                    fragment.overlayState?.visible == true &&
                    fragment.currentPlaybackParams() === params &&
                    PlaylistPanelController.isPanelVisible(panelView!!)
            }
        }
        return Unit
    }
}
