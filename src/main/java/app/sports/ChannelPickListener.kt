/*
 * Handles a click in the country-pick dialog. It reads the adapter's selected countries and stores
 * them in the shared filter reference, as broadcast countries when sidebarFiltersSpec is true and
 * as competition countries otherwise. It then refreshes the two summary text views and hands the
 * updated filter to the callback.
 */
package app.sports

import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import app.callbacks.ActionCallback
import kotlin.jvm.internal.Ref

class ChannelPickListener(val channelName: CountryListAdapter, val currentUi: Ref.ObjectRef<SportsFilter>, val sidebarFiltersSpec: Boolean, val layoutResId: ActionCallback, val itemText: List<Pair<String, String>>, val currentVm: TextView, val getting: TextView, val myReconstruction: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        @Suppress("UNCHECKED_CAST")
        val selectedCountries = channelName.selectedCountries as Set<String>
        // all countries selected is stored as no filter
        val target = selectedCountries.takeUnless { it.size == itemText.size }
        // With five countries listed and all five ticked, target is null and the filter gets an
        // empty set.
        val newFilter = (target ?: emptySet()).toSet()
        currentUi.element = if (sidebarFiltersSpec) {
            (currentUi.element as SportsFilter).copy(broadcastCountries = newFilter)
        } else {
            (currentUi.element as SportsFilter).copy(competitionCountries = newFilter)
        }
        CountryFilterDialogs.updateCountrySummaries(currentVm, currentUi, getting, myReconstruction, itemText)
        layoutResId.invoke(currentUi.element)
    }
}
