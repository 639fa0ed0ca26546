package app.onboarding.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

/**
 * Touches des cartes de méthode et des boutons de chargement : dpad Droite depuis une carte
 * (modes 0 à 2) va au premier champ de son panneau, dpad Gauche depuis un bouton de chargement
 * (modes 3 à 5) revient à la carte de sa méthode. Les autres touches gardent le traitement par
 * défaut.
 */
public final class ConnectionMenuKeyModeListener implements View.OnKeyListener {
    public final ConnectionMenuSlideFragment fragment;
    public final int mode;

    public ConnectionMenuKeyModeListener(ConnectionMenuSlideFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        ConnectionMenuSlideFragment fragment = this.fragment;
        View target;
        int expectedKey;
        switch (this.mode) {
            case 0:
                target = fragment.serverInput;
                expectedKey = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case 1:
                target = fragment.stalkerPortalInput;
                expectedKey = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case 2:
                target = fragment.urlInput;
                expectedKey = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case 3:
                target = fragment.idMethodCard;
                expectedKey = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            case 4:
                target = fragment.stalkerMethodCard;
                expectedKey = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            case 5:
                target = fragment.urlMethodCard;
                expectedKey = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            default:
                return false;
        }
        if (keyCode != expectedKey || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // When the target can't take focus the key keeps its default handling.
        if (!ConnectionMenuSlideFragment.isInteractable(target)) {
            return false;
        }
        return target.requestFocus();
    }
}
