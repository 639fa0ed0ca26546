// Kinds of j_2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.drm

import androidx.media3.common.Format
import app.epg.EpgViewHelper
import app.epg3.EpgKeyListener2
import app.epg3.FavoritesAdapter
import app.epg3.FavoritesPanelScope
import app.playback.PlayerOverlayViews
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.database.collection.ImmutableSortedSet
import com.google.firebase.firestore.bundle.NamedQuery
import com.google.firebase.firestore.local.LocalStore
import com.google.firebase.firestore.local.TargetData
import com.albevo.wave_iptv.EpgFragment

class j_2UnbuiltKinds(
    val target: Any?,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val index: Int,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                OfflineLicenseHelper.d(
                    target as OfflineLicenseHelper?,
                    index,
                    first as ByteArray?,
                    second as SettableFuture<*>?,
                    third as Format?
                )
            }
            1 -> {
                LocalStore.i(
                    target as LocalStore?,
                    first as NamedQuery?,
                    second as TargetData?,
                    index,
                    third as ImmutableSortedSet<*>?
                )
            }
            4 -> {
                val fragment = target as EpgFragment
                val channelAdapter = first as FavoritesAdapter
                val panelScope = second as FavoritesPanelScope
                val switchState = third as PlayerOverlayViews
                val requestVersion = index
                // The adapter is compared by identity and the scope by equality. A result built
                // for a replaced adapter or another panel is discarded.
                val adapterMatchesCurrentChannels = fragment.channelAdapter === channelAdapter
                val scopeMatchesCurrentRequest = fragment.panelScope == panelScope
                if (adapterMatchesCurrentChannels &&
                    scopeMatchesCurrentRequest &&
                    EpgViewHelper.isItemVisible(switchState)
                ) {
                    val positions = EpgViewHelper.setupChannelList(
                        switchState,
                        channelAdapter,
                        EpgKeyListener2(fragment, 12),
                        requestVersion
                    )
                    fragment.channelListState().setHasItems(positions)
                }
            }
        }
    }
}
