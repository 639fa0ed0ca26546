package app.onboarding.listeners;

import android.widget.TextView;

import androidx.leanback.app.p_2;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

/**
 * Tâches du menu de connexion : le mode 0 relance l'écoute d'appairage ; le mode 1 affiche
 * la tentative de reconnexion en cours.
 */
public final class ConnectionMenuTask implements Runnable {
    public final int mode;
    public final p_2 presenter;

    /**
     * presenter.target must hold a ConnectionMenuSlideFragment, or the cast in run throws
     * ClassCastException.
     */
    public ConnectionMenuTask(p_2 presenter, int mode) {
        this.presenter = presenter;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                ConnectionMenuSlideFragment fragment = (ConnectionMenuSlideFragment) this.presenter.target;
                // The listener is always stopped before it is started again.
                fragment.stopPairingListener();
                fragment.startPairingListener();
                return;
            default:
                ConnectionMenuSlideFragment fragment2 = (ConnectionMenuSlideFragment) this.presenter.target;
                TextView statusText = fragment2.qrStatusText;
                if (statusText != null) {
                    // The total of 3 is a fixed text, for example "Reconnexion... (2/3)". Nothing
                    // is shown without the status view.
                    statusText.setText("Reconnexion... (" + fragment2.loadAttempt + "/3)");
                    return;
                }
                return;
        }
    }
}
