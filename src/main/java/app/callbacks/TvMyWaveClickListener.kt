package app.callbacks

import android.view.View
import app.grid.RowGridModel
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

// action selects which of the fragment's buttons this listener serves
class TvMyWaveClickListener(private val fragment: TvMyWaveFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> v!!.let {
                val section = fragment.currentSection() ?: return
                // An empty section opens no grid at all.
                if (section.items.isEmpty()) return
                val model = RowGridModel().apply {
                    title = fragment.getString(section.titleResId).orEmpty()
                    columns = 5
                    selectListener = WaveFocusListener(fragment)
                    bindListener = WaveFocusListener(fragment)
                    viewSource = WaveFocusListener(fragment)
                    items = section.items
                    // A negative total count is clamped to zero.
                    totalCount = section.totalCount.coerceAtLeast(0)
                    hasMore = section.hasMore
                    loader = ClickHandler(fragment, section, 0)
                }
                fragment.rowGridOverlay?.show(RowGridModel(model), v)
            }
            1 -> fragment.parentHost?.let { host ->
                val epg = host as EpgFragment
                // A recording is created only when requested and the editor isn't already open for
                // the active playlist.
                if (epg.isActionPending("createRecordingRequested")) {
                    val activePlaylistId = epg.sessionManager.getActivePlaylistId()
                    if (!epg.isRecordingAwaited(activePlaylistId)) {
                        epg.createRecording(epg.sessionManager.getActiveUserId(), activePlaylistId)
                    }
                }
            }
            2 -> {} // recovered body set apart: it reads another TvMyWaveFragment
            // Another version's body is set apart; on this screen the sports tab opens the sports panel
            // with its focus, as the guide menu's sports entry does (SectionGateCallback kind 23).
            3 -> fragment.showSportsContent(true, false)
            else -> fragment.applyTabSelection(fragment.recordingSubTab, scrollToStart = false, previewFirst = false, revealTab = true)
        }
    }
}
