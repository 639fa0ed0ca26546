/*
 * Makes the host view report itself as neither checkable nor checked, replacing what the default
 * delegate filled in for both events and node info.
 */
package androidx.leanback.widget;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public final class UncheckableAccessibilityDelegate extends View.AccessibilityDelegate
{
    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event)
    {
        // super must run first, or its defaults would overwrite the forced values.
        super.onInitializeAccessibilityEvent(host, event);
        event.setChecked(false);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setCheckable(false);
        info.setChecked(false);
    }
}
