/*
 * A runnable that moves focus to one Button, with the kind deciding which guards apply. Kinds 0 to
 * 4 and any value outside 0 to 10 request focus unconditionally. Kinds 5, 6, 9 and 10 act only
 * when the button does not already hold focus and is visible, and kinds 7 and 8 also require
 * AppUtils.overlayShown to be true.
 */
package app.callbacks;

import android.view.View;
import android.widget.Button;

import app.core.AppUtils;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class FocusRequester implements Runnable {
    public final int kind;
    public final Button view;

    public FocusRequester(Button button, int i) {
        this.kind = i;
        this.view = button;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Button button = this.view;
        switch (i) {
            case 0:
                button.requestFocus();
                return;
            case 1:
                button.requestFocus();
                return;
            case 2:
                button.requestFocus();
                return;
            case 3:
                Regex regex = EpgFragment.REGEX;
                button.requestFocus();
                return;
            case 4:
                Regex regex2 = EpgFragment.REGEX;
                button.requestFocus();
                return;
            case 5:
                // getVisibility() == 0 is View.VISIBLE, so INVISIBLE or GONE buttons are skipped,
                // and the hasFocus check avoids requesting focus the button already holds.
                if (!button.hasFocus() && button.getVisibility() == 0) {
                    button.requestFocus();
                    return;
                }
                return;
            case 6:
                if (!button.hasFocus() && button.getVisibility() == 0) {
                    button.requestFocus();
                    return;
                }
                return;
            case 7:
                // The static overlayShown flag is read when the runnable runs, so a post queued
                // while the overlay was up does nothing if the flag has since been cleared.
                if (!button.hasFocus() && AppUtils.overlayShown && button.getVisibility() == 0) {
                    button.requestFocus();
                    return;
                }
                return;
            case 8:
                if (!button.hasFocus() && AppUtils.overlayShown && button.getVisibility() == 0) {
                    button.requestFocus();
                    return;
                }
                return;
            case 9:
                if (!button.hasFocus() && button.getVisibility() == 0) {
                    button.requestFocus();
                    return;
                }
                return;
            case 10:
                if (!button.hasFocus() && button.getVisibility() == 0) {
                    button.requestFocus();
                    return;
                }
                return;
            default:
                button.requestFocus();
                return;
        }
    }
}
