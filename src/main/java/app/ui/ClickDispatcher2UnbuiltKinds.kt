// Kinds of ClickDispatcher2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui

import android.view.View
import app.epg3.EpgPlayerListener
import app.epg3.FocusRunnable3
import app.playback.PlaybackParams
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import ui.DialogUtils

class ClickDispatcher2UnbuiltKinds(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
            when (kind) {
                22 -> {
                    val fragment = target as EpgPlayerListener
                    val wrapper = fragment.fragment as EpgFragment
                    // While a clear dialog is referenced, further clicks do nothing.
                    if (wrapper.clearDialog == null) {
                        val current = wrapper.lastParams
                        // If there are no last params, the binder's fallback is used. It must be a
                        // PlaybackParams or the cast fails.
                        val params = current ?: fragment.listener as PlaybackParams
                        // The confirmation appears only when clearing is allowed and favorites
                        // exist for these params.
                        if (wrapper.canClearFavorites(params) && wrapper.hasFavoriteEntries(
                                wrapper.favorites,
                                params
                            )
                        ) {
                            val context = wrapper.context
                            if (context != null) {
                                val builder = DialogUtils.createBuilder(context)
                                builder.setTitle(R.string.ui_clear_all_favorites)
                                builder.setMessage(R.string.ui_delete_all_favorites_confirm)
                                builder.setPositiveButton(
                                    R.string.ui_delete,
                                    androidx.media3.ui.p_2(wrapper, params, 19)
                                )
                                builder.setNegativeButton(R.string.btn_annuler, null)
                                val dialog = DialogUtils.buildDialog(builder, null)
                                dialog.show()
                                // -2 is the negative-button id in DialogInterface. It is fetched
                                // after show(), and focus is requested through post() so it runs
                                // after the dialog lays out.
                                val negativeButton = dialog.getButton(-2)
                                if (negativeButton != null) {
                                    negativeButton.post(FocusRunnable3(dialog, 4))
                                }
                            }
                        }
                    }
                }
            }
    }
}
