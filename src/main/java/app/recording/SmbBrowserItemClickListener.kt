/*
 * Turns taps in the SMB browser list into navigation by the dialog's model, ignoring taps while
 * busy or out of range.
 */
package app.recording

import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment

/** Opens the clicked directory unless the browser is busy. */
internal class SmbBrowserItemClickListener(
    private val fragment: RecordingSmbDialogFragment,
    private val listView: ListView,
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Checking against the list view's count keeps the items lookup in range; position 3 with
        // count 3 is ignored.
        if (!fragment.model.state.value.busy && position >= 0 && position < listView.count) {
            // Casts the tapped item to Directory and browses to its address.
            fragment.model.browseTo((fragment.adapter.items[position] as Directory).address)
        }
    }
}
