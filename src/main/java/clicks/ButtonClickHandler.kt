package clicks

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import app.sports.CountryFilterDialogs
import app.sports.CountryListAdapter

/**
 * The neutral button of the country filter dialog: deselects every country while some are
 * selected, else selects them all; then refreshes the list and the dialog's buttons.
 */
class ButtonClickHandler(
    @JvmField val adapter: CountryListAdapter,
    @JvmField val dialog: DialogInterface,
    @JvmField val button: Button,
) : View.OnClickListener {
    override fun onClick(v: View) {
        @Suppress("UNCHECKED_CAST")
        val selected = adapter.selectedCountries as MutableSet<Any?>
        if (selected.isEmpty()) {
            selected.addAll(adapter.allCountryCodes as Set<Any?>)
        } else {
            selected.clear()
        }
        adapter.notifyDataSetChanged()
        CountryFilterDialogs.updateDialogButtons(adapter, dialog, button)
    }
}
