// Kinds of DispatchRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks2

import android.view.View
import androidx.cardview.widget.CardView
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment

/**
 * Runs one of two focus steps chosen by kind. Target and argument are cast to the types that kind
 * expects, so a mismatched pair throws ClassCastException when run, and any other kind does
 * nothing.
 */
class DispatchRunnableUnbuiltKinds(
    val target: Any?,
    val argument: Any?,
    val kind: Int
) : Runnable {
    override fun run() {
        when (this.kind) {
            9 -> {
                val fragment = this.target as ConnectionMenuSlideFragment
                val card = this.argument as CardView
                // Focus moves only while the slide is active, the fragment is attached and the
                // card is on screen, so a run arriving after the slide is left is ignored.
                if (fragment.slideActive && fragment.isAdded && card.isShown) {
                    card.requestFocus()
                }
            }
            26 -> {
                val fragment = this.target as OpenSubtitlesSettingsFragment
                val container = this.argument as View
                if (fragment.isAdded) {
                    val focused = container.findFocus()
                    // Focus is reassigned only when nothing inside the container holds it, or the
                    // container itself does.
                    if (focused == null || focused == container) {
                        // The first shown, focusable and enabled control in this fixed order wins;
                        // with the username field hidden, the password field is picked.
                        var next: View? = listOf<View?>(
                            fragment.usernameField,
                            fragment.passwordField,
                            fragment.loginButton,
                            fragment.logoutButton,
                            fragment.clearButton,
                            fragment.saveButton,
                            fragment.apiKeyField
                        ).firstOrNull { it != null && it.isShown && it.isFocusable && it.isEnabled }
                        if (next == null) {
                            // Falls back to the first focusable in forward order
                            // (View.FOCUS_FORWARD), or nothing if there is none.
                            next = container.getFocusables(2).firstOrNull()
                        }
                        next?.requestFocus()
                    }
                }
            }
        }
    }
}
