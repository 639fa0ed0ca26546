/*
 * On click, focuses the given EditText and shows the keyboard for it through the activity. Types 2
 * and 3 also mark the search view activated.
 */
package app.callbacks2

import android.view.View
import android.widget.EditText
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

class CustomGroupClickListener(val view: EditText?, val activity: CustomGroupManagementActivity, val type: Int) : View.OnClickListener {

    override fun onClick(clicked: View?) {
        when (type) { 0, 1 -> {
                view?.requestFocus(); view?.let { activity.showKeyboard(it) } }
            2, 3 -> { view?.apply { requestFocus(); activity.showKeyboard(this) }
                activity.searchView.isActivated = true
            }
            else -> {
                // Any type above 3 requires a non-null view, and focus is requested only if the
                // view does not already have it.
                view!!.apply { if (!isFocused) requestFocus() }
                activity.showKeyboard(view!!)
            }
        }
    }
}
