/*
 * Accessibility delegate whose integer mode picks one change to make after the default node
 * initialization. Mode 0 reports the view as a Button, modes 1 and 3 drop the collection info, and
 * mode 2 marks the node as not scrollable. Any other mode does nothing at all, and does not even
 * run the default initialization.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * The mode fixes the behaviour. Modes 0–3 only adjust node info. Modes 4, 5 and the NestedScrollView
 * path are in AccessibilityDelegateAdapterUnbuiltKinds (nothing builds them).
 */
public final class AccessibilityDelegateAdapter extends AccessibilityDelegateCompat {
    public final int mode;

    public AccessibilityDelegateAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        int i = mode;
        // Each case calls the default first, so its change overrides whatever the base delegate
        // filled in.
        switch (i) {
            case 0:
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setClassName(Button.class.getName());
                return;
            case 1:
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setCollectionInfo(null);
                return;
            case 2:
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setScrollable(false);
                return;
            case 3:
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setCollectionInfo(null);
                return;
        }
    }
}
