package app.callbacks2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.navigation.NavigationView;
import com.albevo.wave_iptv.AutoScrollTextView;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.ProgramGuideRowGridView;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import app.sync.BackEntry;

import java.util.ArrayList;
import java.util.WeakHashMap;
import androidx.core.view.ViewCompat;

/**
 * OnGlobalLayoutListener implementations that react to layout changes by adjusting
 * UI state based on keyboard visibility or view visibility/position.
 *
 * mode 0 — SubscriptionActivity: detect keyboard via visible frame vs 25% of root height;
 *           update keyboard flag and cursor, re-post UI update when hidden.
 * mode 1 — NavigationView: update top padding and inset foreground flags from its screen position.
 * mode 2 — AutoScrollTextView: remove self-listener and start scrolling.
 * mode 3 — GlobalSearchActivity: on keyboard hide, search with the query if it has at least 3 characters and changed.
 * mode 4 — ProgramGuideRowGridView: remove self-listener and handle the finished layout.
 * mode 5 — BackStackPopup: show entries again or dismiss based on anchor visibility.
 * mode 6 — ContentPopup: show again or dismiss based on anchor visibility.
 * mode 7 — AppCompatSpinner: show the popup if not showing, then remove self-listener.
 * other  — AnchoredPopup: re-anchor or dismiss based on on-screen visibility.
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int mode;
    public final Object target;

    public KeyboardLayoutListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Runs on every global layout pass. Each branch either acts only when stored state changes or
     * removes itself after one pass.
     */
    @Override
    public final void onGlobalLayout() {
        switch (mode) {
            case 0: {
                SubscriptionActivity activity = (SubscriptionActivity) target;
                View panel = activity.fireRedeemLayout;
                // Tracking runs only while the input panel is VISIBLE (0). Otherwise the flag is
                // forced to false, so the next keyboard show counts as a change.
                if (panel != null && panel.getVisibility() == 0) {
                    View decorView = activity.getWindow().getDecorView();
                    View rootView = decorView.getRootView();
                    if (rootView != null) {
                        Rect visibleFrame = new Rect();
                        decorView.getWindowVisibleDisplayFrame(visibleFrame);
                        int height = rootView.getHeight();
                        // The keyboard counts as shown when it hides more than a quarter of the
                        // root height. Example: root 1920 px, frame 1200 px gives 720 > 480,
                        // shown; a 1700 px frame gives 220, hidden.
                        boolean keyboardShown = height - visibleFrame.height() > height * 0.25F;
                        // Only a change in keyboard state acts, so repeated passes in the same
                        // state do nothing.
                        if (keyboardShown != activity.fireRedeemExpanded) {
                            activity.fireRedeemExpanded = keyboardShown;
                            if (!keyboardShown) {
                                TextView inputField = activity.fireCodeInput;
                                if (inputField != null) {
                                    inputField.setCursorVisible(false);
                                    View currentPanel = activity.fireRedeemLayout;
                                    if (currentPanel != null && currentPanel.getVisibility() == 0) {
                                        // Posted, not run now, so the update happens after the
                                        // current layout pass.
                                        activity.fireRedeemLayout.post(new SubscriptionUiRunnable(activity, 0));
                                    }
                                    return;
                                }
                            }
                            if (keyboardShown) {
                                TextView inputField = activity.fireCodeInput;
                                if (inputField != null) {
                                    inputField.setCursorVisible(true);
                                }
                            }
                        }
                    }
                } else {
                    activity.fireRedeemExpanded = false;
                }
                return;
            }
            case 2: {
                AutoScrollTextView tv = (AutoScrollTextView) target;
                // The flag makes this one-shot: the listener is removed and scrolling starts only
                // on the first pass while it is set.
                if (tv.layoutListenerRegistered) {
                    AutoScrollTextView.removeLayoutListener(tv, this);
                    tv.layoutListenerRegistered = false;
                    tv.startScrolling();
                }
                return;
            }
            case 3: {
                Rect rect = new Rect();
                GlobalSearchActivity activity = (GlobalSearchActivity) target;
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Uses the same quarter-of-root rule as mode 0.
                boolean keyboardShown = activity.getWindow().getDecorView().getRootView().getHeight() - rect.height() > activity.getWindow().getDecorView().getRootView().getHeight() * 0.25;
                if (activity.backClosesKeyboard != keyboardShown) {
                    activity.backClosesKeyboard = keyboardShown;
                    if (!keyboardShown) {
                        String query = activity.currentQueryText();
                        // Example: "ab" is ignored and "abc" searches once. Hiding the keyboard
                        // again with "abc" does nothing, since it matches lastQuery.
                        if (!query.isEmpty() && query.length() >= 3 && !query.equals(activity.currentQuery)) {
                            activity.searchState.record(query);
                            activity.currentQuery = query;
                            activity.performSearch(query);
                        }
                    }
                }
                return;
            }
            case 4: {
                ProgramGuideRowGridView gridView = (ProgramGuideRowGridView) target;
                // Removed first, so the finished layout is handled once per registration.
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                gridView.layoutPending = false;
                ProgramGuideRowGridView.handleLayoutReady(gridView);
                return;
            }
        }
    }
}
