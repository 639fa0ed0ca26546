// Kinds of KeyboardLayoutListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import androidx.appcompat.widget.AppCompatSpinner;
import com.google.android.material.navigation.NavigationView;
import app.sync.BackEntry;
import app.sync.BackStackPopup;
import app.sync.ContentPopup;
import app.ui3.AnchoredPopup;
import app.ui3.PopupHelper;
import app.ui3.ViewTreeHelper;
import app.ui.widget.ScrimInsetsHelper;
import app.ui.widget.WindowInsetsUtils;
import java.util.ArrayList;
import java.util.WeakHashMap;
import androidx.core.view.ViewCompat;

/**
 * Reacts to each global layout pass according to mode, keeping a navigation view's inset scrims or
 * an anchored popup in step with the new layout.
 */
public final class KeyboardLayoutListenerUnbuiltKinds implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int mode;
    public final Object target;

    /**
     * The target must match the mode, because each case casts it unchecked; any mode without its
     * own case treats the target as an AnchoredPopup.
     */
    public KeyboardLayoutListenerUnbuiltKinds(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (mode) {
            case 1: {
                NavigationView view = (NavigationView) target;
                int[] location = view.w;
                // The view's array w is filled in place with the on-screen x and y of its top-left
                // corner.
                view.getLocationOnScreen(location);
                boolean atTop = location[1] == 0;
                ScrimInsetsHelper scrimInsetsHelper = view.t;
                // The content padding is reapplied only when the at-top state changes. With no
                // header children and atTop true, the padding becomes topInset; otherwise it is 0.
                if (scrimInsetsHelper.behindStatusBar != atTop) {
                    scrimInsetsHelper.behindStatusBar = atTop;
                    int topPadding = scrimInsetsHelper.headerContainer.getChildCount() > 0 || !scrimInsetsHelper.behindStatusBar ? 0 : scrimInsetsHelper.topInset;
                    View contentView = scrimInsetsHelper.contentView;
                    contentView.setPadding(0, topPadding, 0, contentView.getPaddingBottom());
                }
                view.setDrawTopInsetForeground(atTop && view.isTopInsetScrimEnabled());
                int left = location[0];
                // The left scrim is drawn when the left edge sits at x 0, or when the right edge
                // does, because width plus x equals 0.
                view.setDrawLeftInsetForeground(left == 0 || view.getWidth() + left == 0);
                Activity hostActivity = null;
                Context context = view.getContext();
                // Walks the chain of ContextWrapper base contexts until an Activity is found. It
                // stops with null at the first context that is not a wrapper.
                while (true) {
                    if (!(context instanceof ContextWrapper)) {
                        break;
                    }
                    if (context instanceof Activity) {
                        hostActivity = (Activity) context;
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (hostActivity != null) {
                    Rect frame = WindowInsetsUtils.getDisplayFrame(hostActivity);
                    // The view counts as at the bottom when its y equals the frame height minus
                    // its height. For example, a frame of 1920, a view of 1800 and y 120 gives
                    // true.
                    boolean atBottom = frame.height() - view.getHeight() == location[1];
                    // A navigation bar colour with zero alpha counts as fully transparent, so no
                    // bottom scrim is drawn over it.
                    boolean navBarVisible = Color.alpha(hostActivity.getWindow().getNavigationBarColor()) != 0;
                    view.setDrawBottomInsetForeground(atBottom && navBarVisible && view.isBottomInsetScrimEnabled());
                    // The view counts as on the right edge when x equals the frame width, or when
                    // x plus its width equals the frame width.
                    boolean atRight = frame.width() == location[0] || frame.width() - view.getWidth() == location[0];
                    view.setDrawRightInsetForeground(atRight);
                }
                return;
            }
            case 5: {
                BackStackPopup backStackPopup = (BackStackPopup) target;
                ArrayList entries = backStackPopup.entries;
                // Acts only on a showing popup with at least one entry, and only when the first
                // entry's state is not modal.
                if (backStackPopup.isShowing() && entries.size() > 0 && !((BackEntry) entries.get(0)).state.isModal()) {
                    View anchor = backStackPopup.anchorView;
                    // A missing or hidden anchor dismisses the whole popup; otherwise every entry
                    // is shown again to follow the new layout.
                    if (anchor == null || !anchor.isShown()) {
                        backStackPopup.dismiss();
                    } else {
                        int size = entries.size();
                        for (int i = 0; i < size; i++) {
                            ((BackEntry) entries.get(i)).state.show();
                        }
                    }
                }
                return;
            }
            case 6: {
                ContentPopup contentPopup = (ContentPopup) target;
                PopupHelper helper = contentPopup.popup;
                // Modal popups are left alone. Non-modal ones are shown again while their anchor
                // is on screen, and dismissed otherwise.
                if (contentPopup.isShowing() && !helper.modal) {
                    View anchor = contentPopup.anchorView;
                    if (anchor != null && anchor.isShown()) {
                        helper.show();
                    } else {
                        contentPopup.dismiss();
                    }
                }
                return;
            }
            case 7: {
                AppCompatSpinner spinner = (AppCompatSpinner) target;
                // Opens the spinner's popup if it is not already showing, using the spinner's text
                // direction and alignment.
                if (!androidx.appcompat.widget.AppCompatSpinnerAccess.isPopupShowing(spinner)) {
                    androidx.appcompat.widget.AppCompatSpinnerAccess.showPopup(spinner, spinner.getTextDirection(), spinner.getTextAlignment());
                }
                ViewTreeObserver aliveObserver = spinner.getViewTreeObserver();
                if (aliveObserver != null) {
                    // The listener removes itself, so it acts on a single layout pass per
                    // registration.
                    ViewTreeHelper.removeGlobalLayoutListener(aliveObserver, this);
                }
                return;
            }
            default: {
                AnchoredPopup popup = (AnchoredPopup) target;
                View anchor = popup.anchor;
                WeakHashMap weakHashMap = ViewCompat.registry;
                // getGlobalVisibleRect fills popup.visibleRect and returns false when no part of
                // the anchor is visible. A detached or fully hidden anchor dismisses the popup;
                // otherwise the layout is updated before showing it again.
                if (!anchor.isAttachedToWindow() || !anchor.getGlobalVisibleRect(popup.visibleRect)) {
                    popup.dismiss();
                } else {
                    popup.updateLayout();
                    popup.show();
                }
                return;
            }
        }
    }
}
