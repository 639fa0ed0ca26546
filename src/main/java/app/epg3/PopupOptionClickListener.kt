/*
 * Saves the chosen array entry as the "default_search_filter" preference, shows its label in a
 * TextView and closes the options dialog. The public constructor packs its arguments into untyped
 * slots with action type 2, and onClick casts them back.
 */
package app.epg3

import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import com.albevo.wave_iptv.PreferencesFragment
import androidx.appcompat.app.AlertDialog
import app.sports.OptionsAdapter

class PopupOptionClickListener private constructor(
    private val actionType: Int,
    private val param1: Any?,
    private val param2: Any?,
    private val param3: Any?,
    private val param4: Any?,
    private val param5: Any?,
    private val param6: Int
) : View.OnClickListener {
    /**
     * The slot order here must match the casts in onClick: the adapter goes to param1 and so on
     * through the dialog at param5, with the index in param6.
     */
    constructor(
        adapter: OptionsAdapter,
        array: Array<String>,
        index: Int,
        sharedPreferences: SharedPreferences,
        textView: TextView,
        optionsDialog: AlertDialog
    ) : this(
        2,
        adapter,
        array,
        sharedPreferences,
        textView,
        optionsDialog,
        index
    )

    override fun onClick(view: View) {
        // Every action type takes this one branch.
        when (actionType) {
            else -> {
                val adapter = param1 as OptionsAdapter
                val array = param2 as Array<String>
                val sharedPreferences = param3 as SharedPreferences
                val textView = param4 as TextView
                val optionsDialog = param5 as AlertDialog
                val index = param6

                // The index must lie within the array, or this throws.
                val selectedFilter = array[index]
                sharedPreferences.edit().putString("default_search_filter", selectedFilter).apply()
                // The adapter's ref7 must be a PreferencesFragment, or the cast throws.
                textView.setText(
                    (adapter.ref7 as PreferencesFragment).getSearchFilterLabel(selectedFilter)
                )
                optionsDialog.dismiss()
                return
            }
        }
    }
}
