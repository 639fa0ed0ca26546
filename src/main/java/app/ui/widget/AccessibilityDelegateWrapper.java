/*
 * Adjusts accessibility events, node info and actions for several Material and drawer widgets in
 * one delegate class, choosing behaviour in each callback by the integer type set at construction.
 * Each branch casts target to the class that type expects, so type and target must be given as a
 * matching pair. Types 3 and 4 add action 1048576 to the node and mark it dismissable, and
 * performAccessibilityAction handles that same id. Type 6 comes from the DrawerLayout constructor
 * and uses either the case 6 branch or the default branch of each method.
 */
package app.ui.widget;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;
import com.albevo.wavetvplayer.R;

import java.util.WeakHashMap;

import app.dismiss.DismissibleSheet;
import app.navigation.NavigationMenuHost;
import app.navigation.NavigationMenuPresenter;
import useSystemLocale.BaseAccessibilityDelegate;
import voiceInputPending.ActionCompat;
import voiceInputPending.NodeInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityDelegateWrapper extends BaseAccessibilityDelegate {
    // Selects which kind of widget the target is and how it is described.
    public final int type;
    /**
     * Cast per type: CheckableImageButton for 0, NavigationMenuItemView for 1, MaterialCalendar
     * for 2, DismissibleSheet for 3, NavigationMenuHost for 4, MaterialButtonToggleGroup for 5 and
     * DrawerLayout for 6. A mismatched target throws ClassCastException when that branch runs.
     */
    public final Object target;

    /**
     * Nothing checks that type and target agree. A type outside 0 to 6 still gets the drawer-style
     * node info from the default branch of onInitializeAccessibilityNodeInfo, and base-class
     * behaviour in the other callbacks.
     */
    public AccessibilityDelegateWrapper(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Fixes type at 6, which selects the drawer branches in every callback.
     */
    public AccessibilityDelegateWrapper(DrawerLayout drawerLayout) {
        this.type = 6;
        this.target = drawerLayout;
        new Rect();
    }

    @Override // useSystemLocale.BaseAccessibilityDelegate
    public boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.type) {
            case 6:
                // Only event type 32 is intercepted. Every other event goes straight to the
                // wrapped platform delegate rather than to the base class.
                if (accessibilityEvent.getEventType() != 32) {
                    return this.delegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
                }
                accessibilityEvent.getText();
                DrawerLayout drawerLayout = (DrawerLayout) this.target;
                View drawerView = drawerLayout.g();
                if (drawerView != null) {
                    int drawerGravity = drawerLayout.j(drawerView);
                    WeakHashMap weakHashMap = ViewCompat.weakMap;
                    Gravity.getAbsoluteGravity(drawerGravity, drawerLayout.getLayoutDirection());
                }
                // Returns true for event type 32 without passing the event to the wrapped
                // delegate.
                return true;
            default:
                return super.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
        }
    }

    @Override // useSystemLocale.BaseAccessibilityDelegate
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.type) {
            case 0:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                // The target's field d is copied onto the event after the base class has filled
                // it.
                accessibilityEvent.setChecked(((CheckableImageButton) this.target).d);
                return;
            case 6:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                // The class name is set after the base class call, so it replaces anything that
                // call wrote.
                accessibilityEvent.setClassName("androidx.drawerlayout.widget.DrawerLayout");
                return;
            default:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                return;
        }
    }

    @Override // useSystemLocale.BaseAccessibilityDelegate
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoCompat nodeInfoCompat) {
        int buttonIndex;
        boolean dismissable;
        Object host = this.target;
        View.AccessibilityDelegate accessibilityDelegate = this.delegate;
        // Cases 0 to 5 first pass the raw platform node to the wrapped delegate and then adjust
        // it, so the later setters override what the delegate filled in.
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoCompat.info;
        switch (this.type) {
            case 0:
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                CheckableImageButton checkableImageButton = (CheckableImageButton) host;
                // Fields e and d of the button become the node's checkable and checked flags.
                accessibilityNodeInfo.setCheckable(checkableImageButton.e);
                accessibilityNodeInfo.setChecked(checkableImageButton.d);
                return;
            case 1:
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setCheckable(((NavigationMenuItemView) host).I);
                return;
            case 2:
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                MaterialCalendar materialCalendar = (MaterialCalendar) host;
                // The hint depends only on w's visibility: 0 picks the year-selection string
                // resource, and any other value picks the day-selection one.
                if (materialCalendar.w.getVisibility() == 0) {
                    accessibilityNodeInfo.setHintText(materialCalendar.getString(R.string.mtrl_picker_toggle_to_year_selection));
                    return;
                } else {
                    accessibilityNodeInfo.setHintText(materialCalendar.getString(R.string.mtrl_picker_toggle_to_day_selection));
                    return;
                }
            case 3:
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                // Action 1048576 is added only for a cancelable sheet. This matches
                // performAccessibilityAction, which acts on that id only when cancelable is true.
                if (((DismissibleSheet) host).cancelable) {
                    nodeInfoCompat.addAction(1048576);
                    dismissable = true;
                } else {
                    dismissable = false;
                }
                accessibilityNodeInfo.setDismissable(dismissable);
                return;
            case 4:
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                // Unlike type 3, type 4 always offers action 1048576, and
                // performAccessibilityAction always handles it.
                nodeInfoCompat.addAction(1048576);
                accessibilityNodeInfo.setDismissable(true);
                return;
            case 5:
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) host;
                int toggleGroupValue = MaterialButtonToggleGroup.v;
                // Index among the counted buttons that come before this one.
                if (view instanceof MaterialButton) {
                    buttonIndex = -1;
                    int countedButtons = 0;
                    // Example: children [button passing c, text view, button failing c, this view]
                    // give buttonIndex 1. The view itself is never counted, and if it is not a
                    // child, buttonIndex stays -1.
                    for (int childIndex = 0; childIndex < materialButtonToggleGroup.getChildCount(); childIndex++) {
                        if (materialButtonToggleGroup.getChildAt(childIndex) == view) {
                            buttonIndex = countedButtons;
                        } else if ((materialButtonToggleGroup.getChildAt(childIndex) instanceof MaterialButton) && materialButtonToggleGroup.c(childIndex)) {
                            countedButtons++;
                        }
                    }
                } else {
                    buttonIndex = -1;
                }
                // The node becomes a cell in row 0 with spans of 1, with buttonIndex as the column
                // index and the button's z field as the selected flag.
                nodeInfoCompat.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(0, 1, buttonIndex, 1, false, ((MaterialButton) view).z));
                return;
            default:
                int[] drawerAttrs = DrawerLayout.N;
                // Serves type 6 and any other unmatched type. The node is reported as the drawer
                // layout class, made neither focusable nor focused, and has the FOCUS and
                // CLEAR_FOCUS actions removed.
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                nodeInfoCompat.setClassName("androidx.drawerlayout.widget.DrawerLayout");
                accessibilityNodeInfo.setFocusable(false);
                accessibilityNodeInfo.setFocused(false);
                accessibilityNodeInfo.removeAction((AccessibilityNodeInfo.AccessibilityAction) ActionCompat.FOCUS.action);
                accessibilityNodeInfo.removeAction((AccessibilityNodeInfo.AccessibilityAction) ActionCompat.CLEAR_FOCUS.action);
                return;
        }
    }

    @Override // useSystemLocale.BaseAccessibilityDelegate
    public boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        switch (this.type) {
            case 6:
                int[] drawerAttrs = DrawerLayout.N;
                // Type 6 bypasses the base class and asks the wrapped platform delegate directly.
                return this.delegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
            default:
                return super.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
        }
    }

    @Override // useSystemLocale.BaseAccessibilityDelegate
    public boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        switch (this.type) {
            case 3:
                // Only action 1048576 on a cancelable sheet is consumed, by calling cancel(). A
                // sheet that is not cancelable, or any other action, falls through to the base
                // class.
                if (action == 1048576) {
                    DismissibleSheet dismissibleSheet = (DismissibleSheet) this.target;
                    if (dismissibleSheet.cancelable) {
                        dismissibleSheet.cancel();
                        return true;
                    }
                }
                return super.performAccessibilityAction(view, action, bundle);
            case 4:
                // For action 1048576, target is cast through NavigationMenuHost to
                // NavigationMenuPresenter before setState(3), so it must be a
                // NavigationMenuPresenter or the cast throws.
                if (action != 1048576) {
                    return super.performAccessibilityAction(view, action, bundle);
                }
                ((NavigationMenuPresenter) ((NavigationMenuHost) this.target)).setState(3);
                return true;
            default:
                return super.performAccessibilityAction(view, action, bundle);
        }
    }
}
