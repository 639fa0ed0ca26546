package com.albevo.wave_iptv.onboarding.slides;

import android.view.View;

/**
 * The connection menu's panel set-up once its view exists: each method card stands for one input
 * panel (QR, Xtream, Stalker, URL), and the panel shown is the one of the chosen card
 * (focusedCard). With no chosen card (the cloud panel is open) the panels stay as they are.
 */
final class PanelConfig {
    private PanelConfig() {
    }

    static void start(ConnectionMenuSlideFragment fragment) {
        View panel = panelOf(fragment, fragment.focusedCard);
        // showOnlyPanel leaves an already single visible panel as it is, without a fade.
        if (panel != null) {
            fragment.showOnlyPanel(panel);
        }
    }

    static View panelOf(ConnectionMenuSlideFragment fragment, View card) {
        if (card == null) {
            return null;
        }
        if (card == fragment.qrMethodCard) {
            return fragment.qrCodeView;
        }
        if (card == fragment.idMethodCard) {
            return fragment.xtreamInputView;
        }
        if (card == fragment.stalkerMethodCard) {
            return fragment.stalkerInputView;
        }
        return card == fragment.urlMethodCard ? fragment.urlInputView : null;
    }
}
