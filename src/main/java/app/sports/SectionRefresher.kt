package app.sports

import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

/** Focuses the section held in [title]; [distributeResult] picks the section name reported when it is unset. */
class SectionRefresher(
    val title: Ref.ObjectRef<Section>,
    val distributeResult: Int
) : () -> Boolean {
    override fun invoke(): Boolean {
        // Every branch reads the same title.element; distributeResult only changes the property
        // name in the exception message.
        val section = when (distributeResult) {
            0 -> title.element ?: throw UninitializedPropertyAccessException("lateinit property windowSection has not been initialized")
            1 -> title.element ?: throw UninitializedPropertyAccessException("lateinit property playlistSection has not been initialized")
            else -> title.element ?: throw UninitializedPropertyAccessException("lateinit property sportsSection has not been initialized")
        }
        TvMyWaveSportsFragment.focusSectionHeader(section)
        // Always reports handled once focus has been requested.
        return true
    }
}
