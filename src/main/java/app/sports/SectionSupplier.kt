package app.sports

import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

/**
 * Moves focus on to the section after this one (the list's down key) and throws if called before
 * the section local is assigned.
 */
class SectionSupplier internal constructor(
  private val sectionRef: Ref.ObjectRef<Section>,
  private val sectionsRef: Ref.ObjectRef<List<Section>?>,
  private val kind: Int,
) : () -> Boolean {
  override fun invoke(): Boolean {
    // The section is a lateinit local captured by reference; kind 0 is the window section, others the playlist section
    val section = sectionRef.element
      ?: throw UninitializedPropertyAccessException(
        if (kind == 0) "lateinit property windowSection has not been initialized"
        else "lateinit property playlistSection has not been initialized"
      )
    return TvMyWaveSportsFragment.focusNextSection(sectionsRef, section)
  }
}
