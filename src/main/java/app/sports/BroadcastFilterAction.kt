package app.sports

import android.content.Context
import android.widget.Button
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

/**
 * Pick action of the sports settings dialog's window list (kind 0, given the picked
 * SportsSettingsWindowOption) and playlist list (kind 1, given the toggled
 * SportsSettingsPlaylistOption, after the playlist adapter has toggled it). Kind 0 receives the
 * sports then the playlists, kind 1 the playlists then the sports. Both save the changed settings
 * through TvMyWaveSportsFragment.applySettings, with focus kept on the picked row.
 */
class BroadcastFilterAction(
    private val filterRef: Ref.ObjectRef<SportsCenterSettings>,
    private val fragment: TvMyWaveSportsFragment,
    private val firstList: List<*>,
    private val secondList: List<*>,
    private val windowAdapterRef: Ref.ObjectRef<SportsWindowOptionAdapter>,
    private val playlistAdapterRef: Ref.ObjectRef<SportsOptionAdapter>,
    private val settingsAdapterRef: Ref.ObjectRef<SettingsAdapter>,
    private val button: Button,
    private val context: Context,
    private val kind: Int,
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(option: Any?) {
        // Throws if no filter has been stored in filterRef, as the sports list's action does.
        val currentFilter = filterRef.element!!
        when (kind) {
            0 -> {
                val window = option as SportsSettingsWindowOption
                TvMyWaveSportsFragment.applySettings(
                    fragment,
                    filterRef,
                    firstList as List<NamedItem>,
                    secondList as List<SportsLocalPlaylist>,
                    windowAdapterRef,
                    playlistAdapterRef,
                    settingsAdapterRef,
                    button,
                    context,
                    currentFilter.copy(lookaheadHours = window.lookaheadHours, liveOnly = window.liveOnly),
                    focusedWindowKey = window.id,
                )
            }
            1 -> {
                val playlist = option as SportsSettingsPlaylistOption
                // The adapter has already applied the toggle to its own selection.
                val selectedIds = playlistAdapterRef.element?.selectedIds ?: return
                TvMyWaveSportsFragment.applySettings(
                    fragment,
                    filterRef,
                    secondList as List<NamedItem>,
                    firstList as List<SportsLocalPlaylist>,
                    windowAdapterRef,
                    playlistAdapterRef,
                    settingsAdapterRef,
                    button,
                    context,
                    currentFilter.copy(localPlaylistIds = selectedIds),
                    focusedPlaylistKey = playlist.key,
                )
            }
        }
    }
}
