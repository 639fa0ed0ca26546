// Kinds of ClickHandler2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import app.core.TimeFormatUtils
import app.error.ExceptionThrowers
import app.sports.EpgCoroutine
import coroutines.CoroutineLauncher
import com.albevo.wavetvplayer.R

/**
 * The kind picks what target and payload are. Each branch casts both to the types that kind was
 * built with, so a mismatch throws ClassCastException on click.
 */
class ClickHandler2UnbuiltKinds(val target: Any?, val payload: Any?, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // Kinds 9 to 12 pass the clicked row holder of the remote control mapping screen to
            // the fragment's matching handler. They differ only in the holder type and the
            // callback used.
            9 -> {
                val fragment = target as RemoteControlMappingFragment
                val row = payload as RowHolder

                fragment.onRowClicked(row)
            }
            10 -> {
                val fragment = target as RemoteControlMappingFragment
                val row = payload as KeyRowHolder

                fragment.onKeyRowClicked(row)
            }
            11 -> {
                val fragment = target as RemoteControlMappingFragment
                val row = payload as ListRowHolder

                fragment.onListRowClicked(row)
            }
            12 -> {
                val fragment = target as RemoteControlMappingFragment
                val row = payload as MenuRowHolder

                fragment.onMenuRowClicked(row)
            }
            // Kind 14 passes the season text straight to the details activity.
            14 -> {
                val activity = target as SerieDetailsActivity
                val season = payload as String

                activity.selectSeason(season)
            }
            // Kind 0 handles a group row of the playlist navigator. The click does nothing while
            // the adapter has no data source.
            0 -> {
                val adapter = target as PlaylistNavigatorAdapter
                val holder = payload as GroupViewHolder
                val dataSource = adapter.dataSource

                if (dataSource != null) {
                    val position = holder.bindingAdapterPosition
                    // toDataPosition turns the holder's adapter position into an index in
                    // currentList. NO_POSITION (-1) means the holder is not bound to an item, so
                    // the click is dropped.
                    val itemPosition = adapter.toDataPosition(position)

                    if (itemPosition != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                        val entity = (adapter.currentList[itemPosition] as PlaylistEntity)

                        EpgFragment.openPlaylist(dataSource.fragment, entity, itemPosition, false, (null), 12)
                    }
                }
            }
            // Kind 7 handles a programme row. The adapter's click listener, a
            // ChannelActionHandler, decides whether the click plays live, starts a replay or shows
            // a toast.
            7 -> {
                val adapter = target as ProgramListAdapter
                val holder = payload as EpisodeViewHolder
                // bindingAdapterPosition is -1 while the holder is unbound, which is why the check
                // below tests it before indexing currentList.
                val adapterPosition = holder.bindingAdapterPosition

                //NOTE - clickListener 不空 && adapterPosition 不等于 -1
                if (adapter.clickListener != null && adapterPosition != (-1)) {
                    val program = adapter.currentList[adapterPosition] as TimeWindow

                    if (adapter.isToday()) {
                        val start = program.rangeStart
                        val end = program.rangeEnd
                        val currentTime = System.currentTimeMillis()

                        TimeFormatUtils.isInRange(start, end, currentTime)
                    }

                    // The listener's fragment, source and channel are what the playback checks and
                    // calls below work on.
                    val handler = (adapter.clickListener as ChannelActionHandler)
                    val fragment = handler.fragment
                    val source = handler.callback
                    val channel = handler.channel

                    // Nothing happens unless programme clicks are enabled and the fragment allows
                    // the active profile to play this source.
                    if (EpgFragment.isProgramClickEnabled() && fragment.canPlayFor(fragment.activeProfileId, source)) {
                        val start = program.rangeStart
                        val end = program.rangeEnd
                        val now = System.currentTimeMillis()

                        // 0: replay, 1: live, 2: not aired yet, 3: outside the timeshift window
                        when (TimeFormatUtils.getProgramStatus(start, end, now).ordinal) {
                            // A programme that has already aired can only be replayed when the
                            // channel has a replay for it. Otherwise a toast explains that replay
                            // is not available.
                            0 -> {
                                if(!EpgFragment.hasReplay(channel, program))
                                {
                                    fragment.showToast(R.string.replay_not_available)
                                }
                                else
                                {
                                    val replayJob = fragment.replayJob
                                    // Start a replay only when no replay job is running
                                    if (replayJob == null || !replayJob.isActive) {
                                        val profileId = fragment.activeProfileId
                                        // The replay runs as EpgCoroutine kind 6 on the fragment's
                                        // view lifecycle scope, with the profile id read just
                                        // above.
                                        val job = CoroutineLauncher.launch(kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(fragment), null, EpgCoroutine(fragment, source, channel, program, profileId, null, 6), 3)
                                        // invokeOnCompletion runs the kind 12 callback however the
                                        // job ends: normally, by cancellation or by failure.
                                        job.invokeOnCompletion(EpgJobCompletionCallback(fragment, job, 12))

                                        // Storing the job makes the check above ignore further
                                        // taps while this replay is still active.
                                        fragment.replayJob = job
                                    }
                                }
                            }
                            1 -> {
                                // Live playback needs a resolvable source. It starts only when
                                // prepareForPlayback returns true, and a missing source gives a
                                // toast.
                                val liveSource = fragment.resolveLiveSource(channel, false)
                                if (liveSource != null) {
                                    if (fragment.prepareForPlayback(liveSource, (null))) {
                                        fragment.playSource(liveSource, "programListCurrent", false)
                                    }
                                } else {
                                    fragment.showToast(R.string.toast_url_de_la_video_non_disponible)
                                }
                            }
                            2 -> {
                                fragment.showToast(R.string.toast_ce_programme_n_est_pas_encore_disponible)
                            }
                            3 -> {
                                fragment.showToast(R.string.dialog_timeshift_non_disponible)
                            }
                            else -> ExceptionThrowers.throwNoWhenBranchMatched()
                        }
                    }
                }
            }
        }
    }
}
