/*
 * Runs one of three focus steps on a view for an EpgChannelAssignmentListFragment, chosen by the
 * mode given at construction. Mode 0 only requests focus, mode 1 hands the view to the fragment's
 * hideKeyboardAndFocus, and other modes focus the view and bring up the soft keyboard.
 */
package app.epg3;

import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

public final class AssignmentListFocusRunnable implements Runnable {
    public final int mode;
    public final EpgChannelAssignmentListFragment fragment;
    public final View view;

    public AssignmentListFocusRunnable(EpgChannelAssignmentListFragment epgChannelAssignmentListFragment, View view, int focusMode) {
        this.mode = focusMode;
        this.fragment = epgChannelAssignmentListFragment;
        this.view = view;
    }

    @Override
    public final void run() {
        View view = this.view;
        EpgChannelAssignmentListFragment epgChannelAssignmentListFragment = this.fragment;
        switch (this.mode) {
            case 0:
                // The fragment must be added and the view attached and focusable at run time; if
                // any check fails, nothing happens.
                if (epgChannelAssignmentListFragment.isAdded() && view.isAttachedToWindow() && view.isFocusable()) {
                    view.requestFocus();
                }
                break;
            case 1:
                // Skipped when the view already has focus, so hideKeyboardAndFocus is called only
                // when focus has to move, with false as its second argument.
                if (!view.isFocused()) {
                    epgChannelAssignmentListFragment.hideKeyboardAndFocus(view, false);
                }
                break;
            default:
                // A detached view gets neither focus nor keyboard. Focus is requested first, then
                // the keyboard is asked for through InputMethodManager and again through the
                // window's insets controller.
                if (view.isAttachedToWindow()) {
                    if (!view.isFocused()) {
                        view.requestFocus();
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(view, 0);
                    }
                    // The insets call needs the activity window, so it runs only while the
                    // fragment is added and its activity and window are non-null.
                    if (epgChannelAssignmentListFragment.isAdded() && epgChannelAssignmentListFragment.getActivity() != null && epgChannelAssignmentListFragment.getActivity().getWindow() != null) {
                        Window window = epgChannelAssignmentListFragment.getActivity().getWindow();
                        new androidx.core.view.WindowInsetsControllerCompat(window, view).show(8);
                    }
                }
                break;
        }
    }
}
