/*
 * Handles keys on the connection menu's text fields. Back, Escape and gamepad B are taken on key
 * down and hide the keyboard on key up, and Enter moves focus to the target view. When dpadEnabled
 * is set, left and right run onLeft or onRight only for a single press from a hardware device,
 * matched through the fragment's shared pollCount between key down and key up.
 */
package app.onboarding.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

/**
 * Listener de clavier des champs de saisie du menu de connexion : Retour/Échap/B ferme le
 * clavier, Entrée déplace le focus vers la vue cible, et, si dpadEnabled, les touches dpad
 * Gauche/Droite sont routées vers les callbacks onLeft/onRight (null = sans effet).
 */
public final class ConnectionMenuKeyListener implements View.OnKeyListener {
    public final ConnectionMenuSlideFragment fragment;
    /**
     * The view that Enter moves focus to.
     */
    public final View view;
    public final boolean dpadEnabled;
    public final Runnable onLeft;
    public final Runnable onRight;

    public ConnectionMenuKeyListener(ConnectionMenuSlideFragment fragment, View view, boolean dpadEnabled, Runnable onLeft, Runnable onRight) {
        this.fragment = fragment;
        this.view = view;
        this.dpadEnabled = dpadEnabled;
        this.onLeft = onLeft;
        this.onRight = onRight;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            // Taking the down event keeps the press from reaching other handlers, and the keyboard
            // is hidden only on the matching up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                ConnectionMenuSlideFragment.hideKeyboard(v);
                return true;
            } else {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // Enter is taken on both down and up but moves focus only on up, so one press moves it
            // once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ConnectionMenuSlideFragment.moveFocusIfPossible(v, this.view);
                return true;
            }
            return true;
        } else if (!this.dpadEnabled) {
            return false;
        } else {
            ConnectionMenuSlideFragment fragment = this.fragment;
            // Keys other than left and right reset pollCount on key up, so an old left or right
            // down cannot pair with a later up.
            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    fragment.pollCount = 0;
                    return false;
                }
                return false;
            }
            // Les évènements synthétiques ou sans périphérique réel sont ignorés.
            if ((event.getFlags() & 2) == 0 && event.getDeviceId() != -1) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the first down, with repeat count 0, records the key; repeats are still
                    // taken, so holding the key neither fires a callback nor moves focus.
                    if (event.getRepeatCount() == 0) {
                        fragment.pollCount = keyCode;
                        return true;
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Example: left down sets pollCount to 21, and left up finds 21 and runs
                    // onLeft; a right up (22) with pollCount 21 or 0 is passed on and runs
                    // nothing.
                    boolean isSingleRemotePress = fragment.pollCount == keyCode;
                    fragment.pollCount = 0;
                    if (!isSingleRemotePress) {
                        return false;
                    }
                    // The key is taken even when the matching callback is null.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (this.onLeft != null) {
                            this.onLeft.run();
                            return true;
                        }
                        return true;
                    } else if (this.onRight != null) {
                        this.onRight.run();
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    // Any other action on left or right is taken without effect.
                    return true;
                }
            } else {
                // Soft-keyboard or virtual-device events reset the pairing and are left to default
                // handling.
                fragment.pollCount = 0;
                return false;
            }
        }
    }
}
