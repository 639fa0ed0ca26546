package app.onboarding.listeners;

import android.view.View;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

/**
 * Runnables du menu de connexion : focus différé du champ de code cloud (mode 0), fin des 15 minutes
 * d'un code QR (mode 1), retour vers la carte de méthode depuis les champs d'un panneau (modes 3 à 5),
 * déplacement entre les deux colonnes des champs Stalker (modes 6 à 9), focus initial sur la carte
 * choisie quand le slide est affiché (mode 10) et focus cloud en attente (mode 11).
 */
public final class ConnectionMenuRunnable implements Runnable {
    public final ConnectionMenuSlideFragment fragment;
    public final int mode;

    public ConnectionMenuRunnable(ConnectionMenuSlideFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    /** A target that is missing or can't take focus is skipped. */
    public static void focus(View target) {
        if (ConnectionMenuSlideFragment.isInteractable(target)) {
            target.requestFocus();
        }
    }

    @Override
    public void run() {
        ConnectionMenuSlideFragment fragment = this.fragment;
        switch (this.mode) {
            case 0:
                focus(fragment.cloudCodeInput);
                return;
            // The QR code's 15 minutes are over: same code, its node cleared and listened to again.
            case 1:
                fragment.resetQrPairing();
                return;
            // D-pad left from the fields of a panel goes back to that panel's method card.
            case 3:
                focus(fragment.idMethodCard);
                return;
            case 4:
                focus(fragment.urlMethodCard);
                return;
            case 5:
                focus(fragment.stalkerMethodCard);
                return;
            // The Stalker extra fields are two columns: username | password, serial | device id.
            case 6:
                focus(fragment.stalkerPasswordInput);
                return;
            case 7:
                focus(fragment.stalkerUsernameInput);
                return;
            case 8:
                focus(fragment.stalkerDeviceIdInput);
                return;
            case 9:
                focus(fragment.stalkerSerialInput);
                return;
            // Once the view is laid out, D-pad focus starts on the chosen method card; the pager
            // builds this slide while the one before it is shown, and that slide keeps the focus.
            case 10:
                if (fragment.isResumed()) {
                    focus(fragment.focusedCard);
                }
                return;
            case 11:
                fragment.maybeFocusCloudCode();
                return;
            default:
                return;
        }
    }
}
