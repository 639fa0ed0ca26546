/*
 * Exposes either an EpgFragment or a FilmsActivity through ExpandHost, casting host according to
 * kind in every method. A host whose type does not match its kind throws ClassCastException on the
 * first call. isFocusedView, getRecyclerView and getFocusedView read or delegate to the host's own
 * views, while isEnabled combines the host's lifecycle, overlay and loading state into a single
 * gate.
 */
package app.epg3;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.expand.ExpandHost;
import app.playback.OverlayHolder;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;

import kotlin.text.Regex;

/** ExpandHost de EpgFragment (kind 0) y de FilmsActivity (cualquier otro kind). */
public final class ListHost implements ExpandHost {
    public final int kind;
    /**
     * Its runtime type must match kind: an EpgFragment for 0 and a FilmsActivity otherwise.
     */
    public final Object host;

    public ListHost(Object host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final boolean isFocusedView(View view) {
        switch (kind) {
            case 0: {
                EpgFragment fragment = (EpgFragment) host;
                // Compares by identity against the two tracked views; only those exact instances
                // count as focused.
                return view == fragment.primaryFocusView || view == fragment.secondaryFocusView;
            }
            default: {
                FilmsActivity activity = (FilmsActivity) host;
                return view == activity.headerView2 || view == activity.errorView;
            }
        }
    }

    @Override
    public final RecyclerView getRecyclerView() {
        switch (kind) {
            case 0:
                return ((EpgFragment) host).listRecyclerView;
            default:
                return ((FilmsActivity) host).groupRecyclerView;
        }
    }

    @Override
    public final View getFocusedView() {
        int kind = this.kind;
        Object host = this.host;
        switch (kind) {
            case 0: {
                EpgFragment fragment = (EpgFragment) host;
                Regex regex = EpgFragment.REGEX;
                return fragment.findFocusView();
            }
            default: {
                FilmsActivity activity = (FilmsActivity) host;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                return activity.findVisibleFocusView();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        switch (kind) {
            case 0: {
                EpgFragment fragment = (EpgFragment) host;
                // The list is enabled only when the fragment is resumed, listEnabled is set, no
                // overlay is visible, input is not blocked, contentLoader is null, focusHelper is
                // inactive, and neither popup window is showing. Any one failing condition returns
                // false.
                if (fragment.isResumed() && fragment.listEnabled) {
                    OverlayHolder overlayHolder = fragment.overlayHolder;
                    boolean result = true;
                    if (overlayHolder != null && overlayHolder.visible) {
                        return false;
                    }
                    if (fragment.inputBlocked) {
                        return false;
                    }
                    if (fragment.contentLoader == null && !fragment.focusHelper.isActive()) {
                        PopupWindow window = fragment.popupWindow;
                        if (window == null || !window.isShowing()) {
                            PopupWindow secondaryWindow = fragment.secondaryPopupWindow;
                            if (secondaryWindow != null && secondaryWindow.isShowing()) {
                                return false;
                            }
                            return result;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            default: {
                FilmsActivity activity = (FilmsActivity) host;
                // All six conditions must hold together; any single failing one disables the list.
                if (activity.autoRestore && activity.isResumedAndFocused() && !activity.hasDetailsAnimation && !activity.isAnimating() && activity.contentLoader == null && !activity.focusHelper.isActive()) {
                    return true;
                }
                return false;
            }
        }
    }
}
