// Kinds 7, 11 and 12 of HolderFocusChangeListener, which nothing in this tree builds: HolderFocusChangeListener is built only as kinds 0, 2, 3, 4, 5, 6, 8, 9, 10 and 13 (`grep -rn "HolderFocusChangeListener(" src`); films.adapter.ButtonFocusAdapter, app.controls.ValueController and app.controls.CacheState exist nowhere. Set apart as they are, out of the build.
package app.epg3;

import android.view.View;

import com.google.android.material.button.MaterialButton;

import app.controls.CacheState;
import app.controls.ValueController;
import app.core.FontApplier;
import films.adapter.ButtonFocusAdapter;

public final class HolderFocusChangeListenerUnbuiltKinds implements View.OnFocusChangeListener {
    public final int mode;
    public final Object target;

    public HolderFocusChangeListenerUnbuiltKinds(Object vh, int mode) {
        this.mode = mode;
        this.target = vh;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            // MaterialButton: reapply font and refresh state
            case 7 -> {
                ButtonFocusAdapter self = (ButtonFocusAdapter) target;
                MaterialButton button = (MaterialButton) v;
                if (self.host != null) {
                    // The default font is reapplied only when the adapter has a host; the drawable
                    // state is refreshed in either case.
                    FontApplier.applyDefaultFont(button);
                }
                button.refreshDrawableState();
                button.invalidate();
            }
            // ValueController: refresh selected value
            case 11 -> {
                ValueController self = (ValueController) target;
                // Setting the current value again makes the controller refresh how that value is
                // shown.
                self.setValue(self.getValue());
            }
            // CacheState: focus tracking + cancel pending on blur
            case 12 -> {
                CacheState self = (CacheState) target;
                self.focused = hasFocus;
                // The refresh runs with the new focus flag, before any deactivation.
                self.refresh();
                if (!hasFocus) {
                    // Losing focus also deactivates the state and clears anything pending; gaining
                    // focus leaves both as they are.
                    self.setActive(false);
                    self.pending = false;
                }
            }
            default -> {
            }
        }
    }
}
