/*
 * Handles item clicks in two list dialogs, chosen by kind. Kind 0 toggles the clicked row's
 * country code in the adapter's selection and refreshes the dialog buttons. Any other kind
 * dismisses the dialog held in the ref and passes the clicked entry to the callback. The three
 * untyped slots are cast differently in each branch, so callers must fill them in the order that
 * branch expects.
 */
package app.sports

import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.content.DialogInterface
import kotlin.jvm.internal.Ref

internal class CountryOrEventClickListener(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (kind) {
            0 -> {
                val adapter = first as CountryListAdapter
                val dialog = second as android.content.DialogInterface
                val makeActiveButton = third as Button
                val selectedCountries = adapter.selectedCountries
                val row = adapter.items.getOrNull(position) as Row?
                if (row != null) {
                    val code = row.code
                    if (code != null) {
                        // add returns false for a code that is already selected, so a second click
                        // on the same row removes it.
                        if (!selectedCountries.add(code)) {
                            selectedCountries.remove(code)
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
                CountryFilterDialogs.updateDialogButtons(adapter, dialog, makeActiveButton)
            }
            else -> {
                val listSports2 = first as List<*>
                val dialogRef = second as Ref.ObjectRef<DialogInterface>
                val onSelect = third as (Any) -> Unit
                // An out-of-range position gives null, so nothing is dismissed or selected.
                listSports2.getOrNull(position)?.let { selectedEvent ->
                    dialogRef.element.dismiss()
                    onSelect(selectedEvent)
                }
            }
        }
    }
}
