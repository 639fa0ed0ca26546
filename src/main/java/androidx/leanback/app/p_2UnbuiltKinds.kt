// Members of p_2 (androidx/leanback/app/SwitchableHandler.kt) that no built variant reaches and that cannot compile here (classes that exist nowhere / private library members); set apart as they are, out of the build (see /work/cp/s9/w69-3-notes.md).
package androidx.leanback.app

import android.graphics.Rect
import android.util.AtomicFile
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.navigation.NavigationView
import controls.ControlsPanel
import entitlement.EntitlementState
import org.json.JSONObject
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets

/**
 * Holds one target object, which each method casts to the type it needs. The methods cancel the
 * target, forward a panel toggle to the panel's listener with the panel's item, apply window
 * insets to a NavigationView, and save an EntitlementState as one JSON object through an
 * AtomicFile. The methods share no state. A caller must pass the target type that the called
 * method expects, or the cast throws ClassCastException.
 */
class p_2UnbuiltKinds(val variant: Int, val target: Any?) {

    fun onCancel() {
        (target as e3.r_2).cancel()
    }

    fun setToggled(enabled: Boolean) {
        val panel = target as ControlsPanel
        panel.listener.onToggle(panel.item, enabled)
    }

    /**
     * Copies the four system window insets into the view's cached Rect, which is created on first
     * use. It then dispatches the insets to presenter.b and returns them consumed.
     */
    fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navigationView = target as NavigationView
        if (navigationView.b == null) {
            navigationView.b = Rect()
        }
        val rect = navigationView.b
        val left = insets.systemWindowInsetLeft
        val impl = insets
        rect.set(left, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        val presenter = navigationView.t
        val top = insets.systemWindowInsetTop
        if (presenter.K != top) {
            presenter.K = top
            val paddingTop = if (presenter.b.childCount > 0 || !presenter.I) 0 else presenter.K
            val header = presenter.a
            header.setPadding(0, paddingTop, 0, header.paddingBottom)
        }
        val header = presenter.a
        header.setPadding(0, header.paddingTop, 0, insets.systemWindowInsetBottom)
        ViewCompat.dispatchApplyWindowInsets(presenter.b, insets)
        // Drawing is turned off when there is no system window inset at all or when
        // navigationView.a is null.
        navigationView.setWillNotDraw(impl.systemWindowInsets == Insets.NONE || navigationView.a == null)
        navigationView.postInvalidateOnAnimation()
        return impl.consumeSystemWindowInsets()
    }

    /**
     * Synchronized, so two saves never interleave writes to the same AtomicFile. Any exception
     * returns false. If a stream was opened, failWrite first discards the partial write and the
     * previous file stays.
     */
    @Synchronized
    fun save(state: EntitlementState): Boolean {
        var stream: FileOutputStream? = null
        try {
            val json = JSONObject()
            val ticket = state.ticket
            // A null ticket or legacyDeviceId is left out of the JSON instead of being written.
            if (ticket != null) {
                json.put("ticket", ticket)
            }
            json.put("migrationCompleted", state.migrationCompleted)
            json.put("legacyDeadlineMillis", state.legacyDeadlineMillis)
            json.put("lastObservedTimeMillis", state.lastObservedTimeMillis)
            json.put("observedBootCount", state.observedBootCount)
            json.put("observedElapsedRealtimeMillis", state.observedElapsedRealtimeMillis)
            json.put("revokedAfterEpochSeconds", state.revokedAfterEpochSeconds)
            val legacyDeviceId = state.legacyDeviceId
            if (legacyDeviceId != null) {
                json.put("legacyDeviceId", legacyDeviceId)
            }
            stream = (target as AtomicFile).startWrite()
            // Writes the whole JSON as UTF-8 bytes, and finishWrite then replaces the old file in
            // one step.
            stream.write(json.toString().toByteArray(StandardCharsets.UTF_8))
            (target as AtomicFile).finishWrite(stream)
            return true
        } catch (e: Exception) {
            if (stream != null) {
                (target as AtomicFile).failWrite(stream)
            }
            return false
        }
    }
}
