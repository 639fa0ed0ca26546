/*
 * Builds and shows a country-picking dialog for either the competition or the broadcast side of a
 * SportsFilter, and formats the two summary lines shown for those sides. The current filter and
 * the open dialog are held in Ref objects, so the caller and the button listeners share the same
 * values. showCountryDialog dismisses any earlier dialog, wires OK to a ChannelPickListener that
 * gets the adapter, filter ref, side flag and both summary views, then stores the new dialog.
 * updateDialogButtons and buildCountrySummary work on the adapter's selection and the filter's
 * sets respectively.
 */
package app.sports

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Button
import android.widget.TextView
import app.callbacks.ActionCallback
import app.callbacks.ValueMapper
import ui.DialogUtils
import com.albevo.wavetvplayer.R
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import androidx.appcompat.view.ContextThemeWrapper
object CountryFilterDialogs {
    /**
     * Shows the country selection dialog for competition or broadcast countries.
     */
    fun showCountryDialog(
        themedContext: ContextThemeWrapper,
        countries: List<Pair<String, String>>,
        currentFilter: Ref.ObjectRef<SportsFilter>,
        countryDialog: Ref.ObjectRef<Dialog?>,
        onCountriesChanged: ActionCallback,
        competitionCountrySummary: TextView,
        broadcastCountrySummary: TextView,
        mContext: Context,
        isBroadcast: Boolean
    ) {
        val filter: SportsFilter = currentFilter.element
        // This is the filter's own set for the chosen side, handed to the adapter as is.
        val selected: Set<String> =
            if (isBroadcast) filter.broadcastCountries else filter.competitionCountries
        val dialogAdapter = CountryListAdapter(themedContext, countries, selected)

        // Dismiss existing dialog if any
        val existing: Dialog? = countryDialog.element
        // Dismissing the previous dialog first keeps at most one country dialog tracked by
        // countryDialog; the reference is overwritten once the new one is shown.
        existing?.dismiss()


        val builder = AlertDialog.Builder(themedContext, R.style.AlertDialogTheme)
        builder.setTitle(
            if (isBroadcast) R.string.sports_browse_broadcast_countries
            else R.string.sports_browse_competition_countries
        )

        // Country list as the dialog's content
        builder.setAdapter(dialogAdapter, null)

        // OK is the only button with a listener here; the neutral button starts labelled
        // deselect-all, and updateDialogButtons switches that label with the selection.
        builder.setPositiveButton(
            android.R.string.ok,
            ChannelPickListener(
                dialogAdapter,
                currentFilter,
                isBroadcast,
                onCountriesChanged,
                countries,
                competitionCountrySummary,
                broadcastCountrySummary,
                mContext
            )
        ).setNeutralButton(R.string.sports_browse_deselect_all, null)
            .setNegativeButton(android.R.string.cancel, null)

        // The show listener receives the same adapter as the list and the OK listener, so all
        // three see one selection.
        val dialog = DialogUtils.buildAppDialog(builder, TargetDialogShowListener(dialogAdapter, 0))
        dialog.show()
        // Stored after show so the next call can dismiss this dialog.
        countryDialog.element = dialog
    }

    /**
     * OK is enabled only while the adapter has at least one selected country, and the toggle reads
     * deselect-all then; with an empty selection OK is disabled and the toggle reads select-all.
     */
    fun updateDialogButtons(
        dialogAdapter: CountryListAdapter,
        dialogInterface: DialogInterface,
        selectDeselectButton: Button
    ) {
        val hasSelection = !dialogAdapter.selectedCountries.isEmpty()
        // The interface must be a AlertDialog, or this cast throws ClassCastException.
        val alertDialog = dialogInterface as AlertDialog
        // getButton returns null until the dialog has been shown, so this must run after show.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .isEnabled = hasSelection

        // Update select/deselect toggle button
        if (hasSelection) {
            selectDeselectButton.setText(R.string.sports_browse_deselect_all)
        } else {
            selectDeselectButton.setText(R.string.sports_browse_select_all)
        }
    }

    /**
     * Builds the summary text: the label, then the selected countries (or the all-countries text).
     */
    fun buildCountrySummary(
        context: Context,
        countries: List<Pair<String, String>>,
        labelRes: Int,
        selected: Set<String>
    ): String {
        val label = context.getString(labelRes)
        val valueText: String
        // An empty set is shown as the all-countries text rather than as an empty list.
        if (selected.isEmpty()) {
            valueText = context.getString(R.string.sports_browse_all_countries)
        } else {
            // Entries follow the order of countries, not of the set, and selected codes missing
            // from countries are dropped: countries [(DE,…),(FR,…)] with selected {FR, XX} keeps
            // only the FR pair.
            val names = ArrayList<Pair<String, String>>()
            for (c in countries) {
                if (selected.contains(c.first)) {
                    names.add(c)
                }
            }
            // Each kept pair is turned into text by ValueMapper(12), and the results are joined
            // with ", ".
            val countryMapper = ValueMapper(12)
            valueText = names.joinToString(", ") { countryMapper.invoke(it) as CharSequence }
        }
        // Label and values go on two separate lines.
        return "$label\n$valueText"
    }

    /**
     * Update both country summaries based on current filter state.
     */
    fun updateCountrySummaries(
        competitionCountrySummary: TextView,
        currentFilter: Ref.ObjectRef<SportsFilter>,
        broadcastCountrySummary: TextView,
        mContext: Context,
        countries: List<Pair<String, String>>
    ) {
        // Both summaries are rebuilt from the same filter read.
        val filter: SportsFilter = currentFilter.element
        competitionCountrySummary.setText(
            buildCountrySummary(
                mContext,
                countries,
                R.string.sports_browse_competition_countries,
                filter.competitionCountries
            )
        )
        broadcastCountrySummary.setText(
            buildCountrySummary(
                mContext,
                countries,
                R.string.sports_browse_broadcast_countries,
                filter.broadcastCountries
            )
        )
    }
}
