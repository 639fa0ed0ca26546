package customgroups

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Keeps the activity's keyboard-visible flag in step with the window insets; the insets are then
 * applied as usual.
 */
class InsetsListener(private val activity: CustomGroupManagementActivity) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        activity.imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        return ViewCompat.onApplyWindowInsets(view, insets)
    }
}
