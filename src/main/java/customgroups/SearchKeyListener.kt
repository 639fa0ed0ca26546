package customgroups

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Key listener of the search field and of its SearchView. A back key while the keyboard is shown
 * hides the keyboard (keeping focus on the field) instead of leaving the screen; other keys are not
 * consumed.
 */
class SearchKeyListener private constructor(
    private val activity: CustomGroupManagementActivity,
    private val searchText: EditText?,
    @Suppress("UNUSED_PARAMETER") order: Int,
) : View.OnKeyListener {

    constructor(activity: CustomGroupManagementActivity, searchText: EditText) : this(activity, searchText, 0)

    constructor(searchText: EditText?, activity: CustomGroupManagementActivity) : this(activity, searchText, 1)

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (!CustomGroupManagementActivity.isBackKey(keyCode) || !activity.imeVisible) {
            return false
        }
        return activity.onBackKey(searchText ?: view, event)
    }
}
