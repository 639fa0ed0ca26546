/*
 * Runs the method-card and Stalker-tab actions when a control gains focus, so moving the dpad over
 * a card shows its panel without a click. Modes 0 and 1 select a Stalker tab, modes 2, 3 and 4
 * show the QR, Xtream and Stalker panels, and every other mode shows the URL panel. These numbers
 * differ from the click listener's (Xtream is 3 here but 9 there), so a mode must be matched to
 * the right listener class.
 */
package app.onboarding.listeners;

import android.view.View;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

/**
 * Listener de focus du menu de connexion : sélectionne l'onglet Stalker (modes 0 et 1)
 * ou affiche le panneau de la carte de méthode qui prend le focus.
 */
public final class ConnectionMenuFocusListener implements View.OnFocusChangeListener {
    /**
     * Set once at construction; any value above 4, or below 0, falls to the URL branch.
     */
    public final int mode;
    public final ConnectionMenuSlideFragment fragment;

    public ConnectionMenuFocusListener(ConnectionMenuSlideFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                // Losing focus on a tab changes nothing.
                if (hasFocus) {
                    this.fragment.selectStalkerTab(false);
                    return;
                }
                return;
            case 1:
                if (hasFocus) {
                    this.fragment.selectStalkerTab(true);
                    return;
                }
                return;
            case 2:
                if (hasFocus) {
                    // Logged on every focus gain, so moving back and forth over a card logs it
                    // each time.
                    this.fragment.connectionTracker.logMethodSelected("qr");
                    ConnectionMenuSlideFragment fragment = this.fragment;
                    fragment.focusedCard = fragment.qrMethodCard;
                    fragment.showOnlyPanel(fragment.qrCodeView);
                    fragment.updateMethodCardFocus();
                    return;
                }
                // On focus loss only the card focus display is refreshed; focusedCard and the
                // visible panel stay as they were.
                this.fragment.updateMethodCardFocus();
                return;
            case 3:
                if (hasFocus) {
                    this.fragment.connectionTracker.logMethodSelected("xtream");
                    ConnectionMenuSlideFragment fragment2 = this.fragment;
                    fragment2.focusedCard = fragment2.idMethodCard;
                    fragment2.showOnlyPanel(fragment2.xtreamInputView);
                    fragment2.updateMethodCardFocus();
                    return;
                }
                this.fragment.updateMethodCardFocus();
                return;
            case 4:
                if (hasFocus) {
                    this.fragment.connectionTracker.logMethodSelected("stalker");
                    ConnectionMenuSlideFragment fragment3 = this.fragment;
                    fragment3.focusedCard = fragment3.stalkerMethodCard;
                    fragment3.showOnlyPanel(fragment3.stalkerInputView);
                    fragment3.updateMethodCardFocus();
                    return;
                }
                this.fragment.updateMethodCardFocus();
                return;
            default:
                if (hasFocus) {
                    this.fragment.connectionTracker.logMethodSelected("url");
                    ConnectionMenuSlideFragment fragment4 = this.fragment;
                    fragment4.focusedCard = fragment4.urlMethodCard;
                    fragment4.showOnlyPanel(fragment4.urlInputView);
                    fragment4.updateMethodCardFocus();
                    return;
                }
                this.fragment.updateMethodCardFocus();
                return;
        }
    }
}
