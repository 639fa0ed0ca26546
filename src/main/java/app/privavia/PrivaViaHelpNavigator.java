/*
 * Click handler for the previous and next buttons of a step-by-step help dialog, sharing the
 * fragment's currentStep. Mode 0 steps back and stops at step 0. Mode 1 steps forward and
 * dismisses the dialog on the last step, whose index is the last index of titleIds. Both modes
 * call updateStep after changing the step.
 */
package app.privavia;

import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.privavia.ui.PrivaViaHelpDialogFragment;

import kotlin.collections.ArraysKt;

public final class PrivaViaHelpNavigator implements View.OnClickListener {
    public final int mode;
    public final PrivaViaHelpDialogFragment fragment;
    public final View view;
    public final Button previousButton;
    public final Button nextButton;

    /**
     * Creates the forward (mode 1) handler. The order of the constructor arguments, not a flag,
     * decides the mode.
     */
    public PrivaViaHelpNavigator(PrivaViaHelpDialogFragment fragment, View view, Button previousButton, Button nextButton) {
        this.mode = 1;
        this.fragment = fragment;
        this.view = view;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
    }

    @Override
    public final void onClick(View clickedView) {
        switch (mode) {
            case 0: {
                PrivaViaHelpDialogFragment fragment = this.fragment;
                int step = fragment.currentStep;
                if (step > 0) {
                    step--;
                    fragment.currentStep = step;
                    Button button = previousButton;
                    // Focus goes to the previous button only when step 0 is reached, and this
                    // happens before updateStep runs.
                    if (step == 0) {
                        button.requestFocus();
                    }
                    PrivaViaHelpDialogFragment.updateStep(fragment, view, nextButton, button);
                }
                return;
            }
            default: {
                PrivaViaHelpDialogFragment fragment = this.fragment;
                int step = fragment.currentStep;
                // The last step closes the dialog instead of advancing
                if (step == ArraysKt.getLastIndex(PrivaViaHelpDialogFragment.titleIds)) {
                    fragment.dismiss();
                } else {
                    int nextStep = step + 1;
                    fragment.currentStep = nextStep;
                    Button next = nextButton;
                    PrivaViaHelpDialogFragment.updateStep(fragment, view, previousButton, next);
                }
                return;
            }
        }
    }

    /**
     * Creates the backward (mode 0) handler, with previousButton placed before the view.
     */
    public PrivaViaHelpNavigator(PrivaViaHelpDialogFragment fragment, Button previousButton, View view, Button nextButton) {
        this.mode = 0;
        this.fragment = fragment;
        this.previousButton = previousButton;
        this.view = view;
        this.nextButton = nextButton;
    }
}
