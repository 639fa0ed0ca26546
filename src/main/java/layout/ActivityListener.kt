package layout

import android.app.Activity

import androidx.core.util.Consumer

import androidx.window.layout.WindowLayoutInfo

/**
 * A registered listener for the window layout of one activity. lastInfo is the last info it was
 * given, and callback receives each new one.
 */
class ActivityListener(
    @JvmField val activity: Activity,
    @JvmField val callback: Consumer<WindowLayoutInfo>,
) {
    @JvmField
    var lastInfo: WindowLayoutInfo? = null
}
