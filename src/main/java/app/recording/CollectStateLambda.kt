/*
 * Collects the fragment model's state flow into a FragmentFlowCollector of kind 2, inside
 * androidx.lifecycle.z0_2.i.
 */
package app.recording

import app.epg3.FragmentFlowCollector
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment

class CollectStateLambda(private val fragment: RecordingSmbDialogFragment) { suspend fun run() { androidx.lifecycle.z0_2.i(fragment) { fragment.model.stateFlow.collect(FragmentFlowCollector(fragment, 2)) } } }
