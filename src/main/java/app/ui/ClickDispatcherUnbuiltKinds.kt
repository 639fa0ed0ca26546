// Kinds of ClickDispatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui

import android.app.Dialog
import android.view.View
import app.callbacks.TvMyWaveItem
import app.sports.SportsEventMatchGroup
import app.sports.SportsPreviewController
import com.albevo.wave_iptv.EpgFragment
import com.bumptech.glide.e_2

class ClickDispatcherUnbuiltKinds(
    @JvmField val owner: Any?,
    @JvmField val payload: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            3 -> {
                val previewController = owner as SportsPreviewController
                val entry = payload as SportsEventMatchGroup
                val item = extra as TvMyWaveItem
                // Clicks are ignored once the preview is released or while a stream is being
                // opened.
                if (previewController.released || previewController.opening) {
                    return
                }
                previewController.cancelPending()
                // Remember the chosen variant only when it belongs to this event.
                if ((entry.variants as Iterable<*>).any { quality ->
                        e_2.E(quality as TvMyWaveItem) == e_2.E(item)
                    }) {
                    (previewController.streamResolver.target as LinkedHashMap<Any?, Any?>)[e_2.C(entry)] = e_2.E(item)
                }
                previewController.highlightQuality(item)
                // Without autoPlay the variant is only highlighted and playback is left unchanged.
                if (previewController.autoPlay) {
                    previewController.playbackSession?.load(item)
                }
            }
            12 -> {
                val fragment = owner as EpgFragment
                val done = payload as BooleanArray
                val dialog = extra as Dialog
                fragment.clearEpgCache()
                // The flag is set before dismiss, so anything reacting to the dismissal already
                // sees it as true.
                done[0] = true
                dialog.dismiss()
            }
        }
    }
}
