/*
 * Focus listener for the FilmsActivity side menu items. On each change it cancels the pending
 * label update. Focus gain runs a new update at once and focus loss schedules one 50 ms later. It
 * then marks the focused item, its indicator and its label as selected. The items, labels and
 * indicators arrays run in parallel by menu slot and need at least 11 entries. When a deferred
 * update or grid mode is active, it opens or collapses the menu instead.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsFocusListener implements View.OnFocusChangeListener {

    public final FilmsActivity activity;
    public final TextView[] labels;
    public final View anchor;
    public final View[] items;
    public final View[] indicators;

    public FilmsFocusListener(FilmsActivity activity, TextView[] labels, View anchor, View[] items, View[] indicators) {
        this.activity = activity;
        this.labels = labels;
        this.anchor = anchor;
        this.items = items;
        this.indicators = indicators;
    }

    @Override
    public final void onFocusChange(final View view, boolean hasFocus) {
        final FilmsActivity activity = this.activity;
        // While the activity is being destroyed, focus changes only clear selection and drop
        // focus, and all menu work is skipped.
        if (activity.isDestroying) {
            view.setSelected(false);
            if (hasFocus) {
                view.clearFocus();
                return;
            }
            return;
        }
        if (hasFocus) {
            activity.showStaticMenu();
        }
        // For the films content type, focusing the menu while the grid is active clears both
        // flags, so the normal update branch below runs.
        if (activity.gridActive && hasFocus) {
            if ("films".equalsIgnoreCase(activity.contentType)) {
                activity.deferredUpdate = false;
                activity.isGridMode = false;
            }
        }
        // Only one DeferredTask is held in dataController. The old one is removed from the handler
        // first, so a loss followed quickly by a gain runs a single update.
        final DeferredTask pending = activity.dataController;
        if (pending != null) {
            activity.mainHandler.removeCallbacks(pending);
            activity.dataController = null;
        }
        boolean deferredActive = activity.deferredUpdate;
        final TextView[] labels = this.labels;
        if (!deferredActive && !activity.isGridMode) {
            DeferredTask repeat = new DeferredTask(activity, anchor, labels, 8);
            if (hasFocus) {
                repeat.run();
            } else {
                this.activity.dataController = repeat;
                // If the next menu item gains focus within 50 ms, its gain removes this task above
                // and runs its own update at once.
                this.activity.mainHandler.postDelayed(repeat, 50L);
            }
            View[] items = this.items;
            View[] indicators = this.indicators;
            if (hasFocus) {
                view.setSelected(true);
                this.activity.contentPanel = view;
                // For each of the 11 slots, the indicator is shown only for the focused item, and
                // its label is selected only while the menu is open.
                for (int i = 0; i < 11; i++) {
                    View indicator = indicators[i];
                    if (indicator != null) {
                        indicator.setVisibility(items[i] == view ? View.VISIBLE : View.GONE);
                    }
                    TextView label = labels[i];
                    if (label != null) {
                        label.setSelected(this.activity.isMenuOpen && items[i] == view);
                    }
                }
            } else {
                view.setSelected(false);
                for (int i = 0; i < 11; i++) {
                    // Only the first matching slot that has a label is deselected, and the method
                    // returns there.
                    if (items[i] == view) {
                        TextView label = labels[i];
                        if (label != null) {
                            label.setSelected(false);
                            return;
                        }
                    }
                }
            }
        } else {
            // In grid mode, focus opens the menu at full width. Losing focus with no deferred
            // update collapses it.
            if (activity.isGridMode) {
                activity.applyMenuWidth();
                activity.isMenuOpen = true;
            }
            if (!hasFocus && !activity.deferredUpdate) {
                activity.animateMenu(false, labels, null);
                activity.isMenuOpen = false;
            }
        }
    }
}
