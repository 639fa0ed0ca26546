/*
 * Handles a channel being toggled in the sports filter. It rebuilds the visible channel names from
 * the settings held in filterRef, adds or removes the toggled name, and passes the new settings
 * with the other references to the fragment's applySettings. An empty visible set stands for every
 * channel, so it is expanded to all names before editing and collapsed back once it covers them
 * all.
 */
package app.sports

import android.widget.Button
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import app.dispatch.LambdaDispatcher
import kotlin.jvm.internal.Ref
import androidx.appcompat.view.ContextThemeWrapper

class ChannelFilterLambda(
    private val fragment: TvMyWaveSportsFragment,
    private val filterRef: Ref.ObjectRef<SportsCenterSettings>,
    private val channels: List<NamedItem>,
    private val selectedChannels: List<SportsLocalPlaylist>,
    private val searchRef: Ref.ObjectRef<SportsWindowOptionAdapter>,
    private val countryRef: Ref.ObjectRef<SportsOptionAdapter>,
    private val sortRef: Ref.ObjectRef<SettingsAdapter>,
    private val button: Button,
    private val state: ContextThemeWrapper,
) : (NamedItem, Boolean) -> Unit {

    override fun invoke(item: NamedItem, selected: Boolean) {
        // The !! throws if filterRef holds no settings yet.
        var currentFilter = filterRef.element!!
        val allNames = channels.map { it.name }

        // With no channels the settings stay unchanged, but they are still applied below.
        if (allNames.isNotEmpty()) {
            val newVisibleSet = if (currentFilter.visibleSportNames.isEmpty()) {
                allNames.toMutableSet()
            } else {
                // Each stored name maps to the first channel name containing it, and names
                // matching no channel are dropped. For example, {"Sky"} against ["Sky Sports 1",
                // "Sky Sports 2"] keeps only "Sky Sports 1".
                currentFilter.visibleSportNames
                    .mapNotNull { visible ->
                        allNames.firstOrNull { name -> name.contains(visible) }
                    }
                    .toMutableSet()
            }
            when {
                selected -> newVisibleSet.add(item.name)
                // Deselecting removes names only while more than one is visible, so the last
                // visible channel cannot be hidden.
                newVisibleSet.size > 1 -> newVisibleSet.removeAll(LambdaDispatcher(item, 9) as (String) -> Boolean)
            }
            // An empty set means every channel is visible
            currentFilter = currentFilter.copy(
                visibleSportNames = if (newVisibleSet.size == allNames.size) emptySet() else newVisibleSet,
            )
        }

        TvMyWaveSportsFragment.applySettings(
            fragment,
            filterRef,
            channels,
            selectedChannels,
            searchRef,
            countryRef,
            sortRef,
            button,
            state,
            currentFilter,
            item.name,
        )
    }
}
