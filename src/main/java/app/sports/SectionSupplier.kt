package app.sports

import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

/**
 * Returns whether the captured state matches the section and throws if called before the section
 * local is assigned.
 */
class SectionSupplier internal constructor(
  private val sectionRef: Ref.ObjectRef<Section?>,
  private val stateRef: Ref.ObjectRef<SportsUiState?>,
  private val kind: Int,
) : () -> Boolean {
  override fun invoke(): Boolean {
    // The section is a lateinit local captured by reference; kind 0 is the window section, others the playlist section
    val section = sectionRef.element
      ?: throw UninitializedPropertyAccessException(
        if (kind == 0) "lateinit property windowSection has not been initialized"
        else "lateinit property playlistSection has not been initialized"
      )
    return TvMyWaveSportsFragment.matchesSection(stateRef, section)
  }
}
