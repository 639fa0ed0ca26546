/*
 * Runs focus and keyboard steps for views on the custom group management screen, posted so they
 * run after the current layout pass. Every mode reads the activity and view fixed at construction.
 * Mode 0 and mode 1 check the view's current state first and do nothing when the step no longer
 * applies. The keyboard mode works only on attached views.
 */
package app.callbacks2;

import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Posted focus work for the custom group screen. Mode 0 hands an unfocused view to hideKeyboard,
 * mode 1 requests focus while that is still possible, and other modes open the keyboard for the
 * view. The two-argument constructor always uses mode 1.
 */
public final class ViewFocusTask implements Runnable {
    public final CustomGroupManagementActivity activity;
    public final View view;
    public final int mode;
    public ViewFocusTask(View view, CustomGroupManagementActivity customGroupManagementActivity, int mode) {
        this.mode = mode;
        this.view = view;
        this.activity = customGroupManagementActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                int i = CustomGroupManagementActivity.DEFAULT_FLAG;
                // A view that has focus again by the time the task runs keeps its keyboard, so an
                // earlier focus change does not close it.
                if (this.view.isFocused()) {
                    return;
                }
                this.activity.hideKeyboard(false, false, this.view);
                return;
            case 1:
                int i4 = CustomGroupManagementActivity.DEFAULT_FLAG;
                // The task may run after the screen has closed or the view has been removed. Both
                // cases are checked here, so focus is never requested on a view that is gone.
                if (this.activity.isFinishing() || this.activity.isDestroyed() || !this.view.isAttachedToWindow() || !this.view.isFocusable()) {
                    return;
                }
                this.view.requestFocus();
                return;
            default:
                int i5 = CustomGroupManagementActivity.DEFAULT_FLAG;
                // show the cursor, select the text and bring up the soft keyboard
                if (this.view.isAttachedToWindow()) {
                    if (this.view instanceof TextView) {
                        View view = this.view;
                        ((TextView) view).setCursorVisible(true);
                        // Selecting all text means the first key typed replaces the old value.
                        if (view instanceof TextInputEditText) {
                            // Any Throwable from selectAll is caught here and the failure result
                            // is thrown away, so the keyboard steps below still run.
                            try {
                                Result.Companion companion = Result.Companion;
                                ((TextInputEditText) view).selectAll();
                            } catch (Throwable th) {
                                Result.Companion companion2 = Result.Companion;
                                ResultKt.createFailure(th);
                            }
                        }
                    }
                    Object systemService = this.activity.getSystemService("input_method");
                    // If the input method service is not available, the cursor and the selection
                    // stay, but no keyboard is requested.
                    InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(this.view, 0);
                        Window window = this.activity.getWindow();
                        // Besides showSoftInput, the insets controller is also asked to show the
                        // keyboard for this window and view.
                        new WindowInsetsControllerCompat(window, this.view).show(8);
                    }
                }
                break;
        }
    }

    public ViewFocusTask(CustomGroupManagementActivity customGroupManagementActivity, View view) {
        this.mode = 1;
        this.activity = customGroupManagementActivity;
        this.view = view;
    }
}
