/*
 * Performs deferred focus work for the server URL editor dialog, one job per mode. Mode 0 focuses
 * the field, puts the caret at the end and asks for the soft keyboard twice: once through
 * InputMethodManager and once through the window insets controller. Any other mode only requests
 * focus. Both give up silently if the fragment has lost its context or is no longer added, or if
 * the view is detached.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment;

import androidx.core.view.WindowInsetsControllerCompat;

public final class DialogFocusTask implements Runnable {
    public final int mode;
    public final ServerUrlEditorDialogFragment fragment;
    public final View view;

    public DialogFocusTask(ServerUrlEditorDialogFragment serverUrlEditorDialogFragment, View view, int mode) {
        this.mode = mode;
        this.fragment = serverUrlEditorDialogFragment;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ServerUrlEditorDialogFragment serverUrlEditorDialogFragment = fragment;
                Context context = serverUrlEditorDialogFragment.getContext();
                // A null context means the fragment is not attached, so there is no input method
                // service to reach.
                if (context == null) {
                    return;
                }
                View view = this.view;
                if (view.isAttachedToWindow()) {
                    if (!view.isFocused()) {
                        view.requestFocus();
                    }
                    if (view instanceof TextInputEditText) {
                        TextInputEditText textInputEditText = (TextInputEditText) view;
                        textInputEditText.setCursorVisible(true);
                        // getText can be null, in which case the caret is left where it is.
                        if (textInputEditText.getText() != null) {
                            textInputEditText.setSelection(textInputEditText.getText().length());
                        }
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(view, 0);
                    }
                    // The dialog or its window may already be gone; the insets request is then
                    // skipped, while the show request above still stands.
                    Window window = serverUrlEditorDialogFragment.getDialog() != null ? serverUrlEditorDialogFragment.getDialog().getWindow() : null;
                    if (window != null) {
                        // 8 is the IME insets type
                        new WindowInsetsControllerCompat(window, view).show(8);
                    }
                    return;
                }
                return;
            default:
                ServerUrlEditorDialogFragment hostFragment = fragment;
                if (!hostFragment.isAdded()) {
                    return;
                }
                View focusTarget = this.view;
                // Unlike mode 0, this path neither changes the cursor nor opens the keyboard.
                if (focusTarget.isAttachedToWindow() && focusTarget.isFocusable()) {
                    focusTarget.requestFocus();
                    return;
                }
                return;
        }
    }
}
