/*
 * Finishes a settings-screen page switch. It first checks that the activity's current content
 * fragment is still the expected one. If so, it updates the toolbar title, fragment tag, text
 * sizes and checked menu item, then arms a pre-draw VisibilityChecker on the fader's container.
 * The ViewFader and timestamp work as a token: resets and listener setup happen only while
 * refHolder.isCurrent(timestamp) holds, so a newer transition's state is left untouched.
 */
package app.epg3

import android.view.KeyEvent
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.core.AppUtils
import app.settings.panel.ExpandablePanel
import com.albevo.wave_iptv.SettingsActivity
import playlistui.ViewFader
import playlistui.VisibilityChecker

/**
 * kind chooses the field types. The one constructor here gives 3; the kind-0 constructor and the one
 * that takes the kind from its caller are in EpgTaskRunnableUnbuiltKinds.
 */
class EpgTaskRunnable : Runnable {
    val kind: Int
    val view: KeyEvent.Callback
    val ref: Any
    val refHolder: Any
    val timestamp: Long
    val target: Any
    val index: Int
    val text: String

    constructor(view: SettingsActivity, ref: Fragment, refHolder: ViewFader, timestamp: Long, text: String, target: String, index: Int) {
        this.kind = 3
        this.view = view
        this.ref = ref
        this.refHolder = refHolder
        this.timestamp = timestamp
        this.text = text
        this.target = target
        this.index = index
    }

    override fun run() {
        when (kind) {
            else -> {
                view as SettingsActivity
                ref as Fragment
                refHolder as ViewFader
                target as String
                val currentFragment = view.currentContentFragment
                if (currentFragment != ref) {
                    // Fragment has changed, reset if needed
                    if (refHolder.isCurrent(timestamp)) refHolder.reset()
                    return
                }
                if (ref is ExpandablePanel) ref.collapse()
                view.toolbarTitle.text = text
                // Failures while updating the tag, status or text sizes are swallowed, so the menu
                // selection and fade setup below still run.
                try {
                    view.currentFragmentTag = target
                    view.refreshUpdateStatus()
                    val sizeId = AppUtils.getTextSizeId(view)
                    AppUtils.applyScaledTextSize(view.toolbarTitle, sizeId, 2)
                    view.currentContentFragment?.let { AppUtils.applyTextSize(sizeId, it.view) }
                } catch (ignored: Exception) { }
                view.setCheckedMenuItem(index)
                val contentView = ref.view
                if (contentView == null) {
                    if (refHolder.isCurrent(timestamp)) refHolder.reset()
                    return
                }
                val container = refHolder.container as ViewGroup
                // A fader owned by a newer timestamp is left as it is, with no listener change.
                if (!refHolder.isCurrent(timestamp)) return
                // The old pre-draw listener is removed first, so only this run's checker stays
                // attached. The observer is kept on the fader next to the listener.
                refHolder.removePreDrawListener()
                val observer = container.viewTreeObserver.also { refHolder.treeObserver = it }
                VisibilityChecker(refHolder, timestamp, contentView).also {
                    refHolder.preDrawListener = it
                    observer.addOnPreDrawListener(it)
                }
                // Requesting a redraw makes a pre-draw pass happen, so the new VisibilityChecker
                // gets called.
                container.postInvalidateOnAnimation()
            }
        }
    }
}
