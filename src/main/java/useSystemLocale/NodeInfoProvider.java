package useSystemLocale;

import android.os.Bundle;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * The accessibility node provider role of PinnedListStore (kind 9 wraps itself in a node provider
 * adapter): node lookup by virtual view id, focus lookup and actions.
 */
public interface NodeInfoProvider {
    AccessibilityNodeInfoCompat findSlot(int virtualViewId);

    AccessibilityNodeInfoCompat findEntry(int focusType);

    boolean performAction(int virtualViewId, int action, Bundle arguments);
}
