package app.shared

import com.albevo.wave_iptv.EpgFragment

/** An EpgFragment action of the given mode; TvHelper.createProgramItem reads the mode (23 or 25). */
class FragmentAction(@JvmField val fragment: EpgFragment, @JvmField val mode: Int)
