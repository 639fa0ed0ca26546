package app.callbacks

import android.view.View
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Posted 120 ms after the custom group screen's search field loses focus (SwitchingFocusListener kind 5, the only
 * builder, which passes kind 0). Unless the field has taken focus back meanwhile, it hides the soft keyboard and the
 * field's cursor through the screen's hideKeyboard, without clearing focus or asking to restore the keyboard.
 */
class SearchFieldBlurTask(val view: View?, val activity: CustomGroupManagementActivity, val kind: Int) : Runnable {
    override fun run() {
        if (view == null || view.isFocused) return
        activity.hideKeyboard(false, false, view)
    }
}
