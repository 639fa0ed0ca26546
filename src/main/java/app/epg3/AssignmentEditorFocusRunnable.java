/*
 * Runnable that carries a kind, the editor fragment and one view, and run() branches on the kind.
 * Each branch checks the view's and fragment's state at the moment it runs, not when it was
 * created, so an action that arrives after the view is detached or the fragment removed does
 * nothing. Kind 0 asks for the keyboard twice: through InputMethodManager, and through the window
 * insets controller when the activity's window is reachable.
 */
package app.epg3;

import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Posted focus actions for EpgChannelAssignmentEditorFragment. Kind 0 focuses the view and asks
 * for the keyboard, and kind 1 hides the keyboard for a view that is still unfocused. Kind 2 and
 * others request focus only while the fragment is added and the view attached.
 */
public final class AssignmentEditorFocusRunnable implements Runnable {
    /**
     * Selects the branch in run(); any value other than 0, 1 or 2 takes the default branch, which
     * adds an isEnabled check.
     */
    public final int kind;
    public final EpgChannelAssignmentEditorFragment fragment;
    public final View view;

    /**
     * The argument order (fragment, view, kind) differs from the field order; nothing is checked
     * here, and run() dereferences the view and fragment without null checks.
     */
    public AssignmentEditorFocusRunnable(EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment, View view, int kind) {
        this.kind = kind;
        this.fragment = epgChannelAssignmentEditorFragment;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                View view = this.view;
                // On a detached view the whole branch is skipped: no focus request and no
                // keyboard.
                if (view.isAttachedToWindow()) {
                    // Focus is requested only if missing, but showSoftInput below is called either
                    // way.
                    if (!view.isFocused()) {
                        view.requestFocus();
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                            .getSystemService("input_method");
                    // When the service lookup gives null, the keyboard is still requested through
                    // the insets controller further down.
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(view, 0);
                    }
                    EpgChannelAssignmentEditorFragment fragment = this.fragment;
                    // Guarded because getActivity() can be null once the fragment is detached; if
                    // any check fails, only the InputMethodManager request above is made.
                    if (fragment.isAdded() && fragment.getActivity() != null && fragment.getActivity().getWindow() != null) {
                        Window window = fragment.getActivity().getWindow();
                        // 8 is the IME insets type
                        new WindowInsetsControllerCompat(window, view).show(8);
                    }
                }
                return;
            }
            case 1: {
                View view = this.view;
                // If the view regained focus before this ran, its keyboard is left alone.
                if (!view.isFocused()) {
                    this.fragment.hideKeyboardFor(view, false);
                }
                return;
            }
            case 2:
                if (this.fragment.isAdded()) {
                    View view = this.view;
                    // Unlike the default branch, a disabled but focusable view still gets the
                    // focus request.
                    if (view.isAttachedToWindow() && view.isFocusable()) {
                        view.requestFocus();
                    }
                }
                return;
            default:
                if (this.fragment.isAdded()) {
                    View view = this.view;
                    // The default branch demands attached, focusable and enabled before requesting
                    // focus.
                    if (view.isAttachedToWindow() && view.isFocusable() && view.isEnabled()) {
                        view.requestFocus();
                    }
                }
                return;
        }
    }
}
