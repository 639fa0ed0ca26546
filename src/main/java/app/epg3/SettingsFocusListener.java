/*
 * Global focus listener that keeps the settings menu selection and the split between navigation
 * menu and content in step. Each focus change first selects the menu entry that matches the newly
 * focused view. Unless content focus or navigation is already pending, it then does one of two
 * things. While menu focus mode is on, it sends focus that entered the content back to a menu
 * item. Otherwise it records the focused item, expands the navigation when focus enters it,
 * remembers the last content view, and posts a DelayedFocusTask for a content view when focus
 * moves from content into the open navigation.
 */
package app.epg3;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.navigation.NavigationView;
import com.albevo.wave_iptv.SettingsActivity;

public final class SettingsFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final SettingsActivity activity;

    public SettingsFocusListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        SettingsActivity activity = this.activity;
        int menuId = activity.menuIdForView(newFocus);
        // -1 means the view maps to no menu item; the menu is refreshed only when the selection
        // actually changes.
        if (menuId != -1 && menuId != activity.selectedMenuId) {
            activity.selectedMenuId = menuId;
            activity.refreshMenuSelection();
        }
        // Both flags are set by this listener before it posts follow-up work, so further focus
        // changes are ignored while either stays set.
        if (!activity.contentFocusPending && !activity.pendingNavigation) {
            View content = activity.contentContainer;
            NavigationView navigation = activity.navigationView;
            if (content != null && navigation != null) {
                if (activity.menuFocusMode && newFocus != null && SettingsActivity.isDescendant(newFocus, content)) {
                    if (activity.navigationView != null && !activity.isDrawerAnimating()) {
                        // Send focus back to a menu item instead of the content area
                        activity.pendingNavigation = true;
                        // Prefers the menu item focus came from, then the stored selection if it
                        // is still selectable, then the first menu item.
                        int targetId = activity.menuIdForView(oldFocus);
                        if (targetId == -1) {
                            if (SettingsActivity.isSelectable(activity.navigationView.getMenu().findItem(activity.selectedMenuId))) {
                                targetId = activity.selectedMenuId;
                            } else {
                                targetId = activity.firstMenuId();
                            }
                        }
                        if (targetId != -1) {
                            int firstId = activity.firstMenuId();
                            if (firstId != -1) {
                                activity.clearMenuItem(firstId);
                            }
                            activity.selectMenuItem(targetId);
                        } else {
                            // No menu item is available, so focus goes to the navigation view as a
                            // whole.
                            activity.focusNavigation();
                        }
                        // Posted after the selection calls; the return skips the rest of the
                        // handling for this change.
                        activity.navigationView.post(new SettingsActionRunner(activity, 6));
                        return;
                    }
                } else {
                    activity.menuFocusTracker.onItemFocused(activity.menuIdForView(newFocus));
                    // Expands when focus enters the navigation from anywhere but content, or from
                    // content while the navigation is closed.
                    if (newFocus != null && SettingsActivity.isDescendant(newFocus, navigation)
                            && (!SettingsActivity.isDescendant(oldFocus, content) || !SettingsActivity.isNavigationOpen(activity))) {
                        activity.expandNavigation();
                    }
                    if (newFocus != null && SettingsActivity.isDescendant(newFocus, content)) {
                        // Remembered so a later return from the navigation can restore focus to
                        // this view.
                        activity.lastContentFocus = newFocus;
                        return;
                    }
                    if (oldFocus != null && newFocus != null && SettingsActivity.isDescendant(oldFocus, content)
                            && SettingsActivity.isDescendant(newFocus, navigation) && SettingsActivity.isNavigationOpen(activity)) {
                        activity.lastNavigationFocusTime = 0L;
                        // Pick the content view that should get focus back
                        if (!SettingsActivity.canTakeFocus(oldFocus)) {
                            // When the view focus left can't take focus, lastContentFocus is
                            // tried, then the default content view, and null if neither can.
                            if (SettingsActivity.canTakeFocus(activity.lastContentFocus)) {
                                oldFocus = activity.lastContentFocus;
                            } else {
                                oldFocus = activity.findDefaultContentFocus();
                                if (!SettingsActivity.canTakeFocus(oldFocus)) {
                                    oldFocus = null;
                                }
                            }
                        }
                        if (oldFocus != null) {
                            activity.contentFocusPending = true;
                            // Set before posting so the focus change made by the posted task is
                            // ignored by this listener.
                            oldFocus.post(new DelayedFocusTask(this, oldFocus, 13));
                        }
                    }
                }
            }
        }
    }
}
