/*
 * Lets a screen supply the list and its enabled state; by default there is no focused view, focus
 * restore and item animation are allowed, and focus retries are declined.
 */
package app.expand;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ExpandHost {
    RecyclerView getRecyclerView();
    boolean isEnabled();
    default View getFocusedView() { return null; }
    default boolean isFocusedView(View view) { return view == getFocusedView(); }
    default boolean canRestoreFocus() { return true; }
    default boolean canAnimateItems() { return true; }
    default boolean retryFocus(int direction, FocusRetryCheck check) {
        return false;
    }
}
