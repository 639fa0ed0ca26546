package androidx.appcompat.widget;

/**
 * Reaches AppCompatSpinner's package-private popup for the library copy in
 * app.callbacks2.KeyboardLayoutListener (kind 7, the spinner's re-show-after-layout listener),
 * which lives outside this package.
 */
public final class AppCompatSpinnerAccess {
    private AppCompatSpinnerAccess() {
    }

    /** Whether the spinner's own popup is showing. */
    public static boolean isPopupShowing(AppCompatSpinner spinner) {
        return spinner.getInternalPopup().isShowing();
    }

    /** Shows the spinner's own popup with the given text direction and alignment. */
    public static void showPopup(AppCompatSpinner spinner, int textDirection, int textAlignment) {
        spinner.getInternalPopup().show(textDirection, textAlignment);
    }
}
