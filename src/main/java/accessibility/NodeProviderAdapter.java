package accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import useSystemLocale.NodeInfoProvider;

/**
 * The platform node provider PinnedListStore's kind 9 hands out: each call goes to the wrapped
 * provider, and a compat node it returns is unwrapped (null stays null).
 */
public final class NodeProviderAdapter extends AccessibilityNodeProvider {
    private final NodeInfoProvider provider;

    public NodeProviderAdapter(NodeInfoProvider provider) {
        this.provider = provider;
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        AccessibilityNodeInfoCompat info = provider.findSlot(virtualViewId);
        return info == null ? null : info.unwrap();
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return provider.performAction(virtualViewId, action, arguments);
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focus) {
        AccessibilityNodeInfoCompat info = provider.findEntry(focus);
        return info == null ? null : info.unwrap();
    }
}
