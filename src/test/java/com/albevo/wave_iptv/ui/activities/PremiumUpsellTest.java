/*
 * Walks an unpaid user through one premium gate from start to end. It seeds a user and playlist on
 * a worker, opens the EPG sources screen with their ids, and uses its add button to raise the
 * upsell twice, once for each of its exits. Each exit's started intent is read from the
 * Robolectric shadow and built into the next activity by hand, because Robolectric only records
 * started activities. Key presses, waits and whole-on-screen checks come from the shared test
 * support, and premium is only read, never granted, so nothing needs resetting afterwards.
 */
package com.albevo.wave_iptv.ui.activities;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.press;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.wholeOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.PremiumManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wavetvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.albevo.wave_iptv.AppSandboxRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Premium (jobs.md row 41), unpaid: a premium-gated action (adding an EPG source) shows its upsell; its Subscribe
 * opens the subscription screen in its unpaid state, where an access code is refused in a status on screen; its free access opens the
 * trial presentation, whose last page starts no trial. Premium stays off throughout.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PremiumUpsellTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void upsellSubscriptionAndTrialStayUnpaid() throws Exception {
        // The seed returns the user id first and the playlist id second, and they go into the
        // extras in that order.
        long[] ids = onWorker(() -> seedM3uUserAndPlaylist(AppDatabase.getInstance(app)));
        Intent open = new Intent(app, EpgSourcesAdvancedActivity.class)
                .putExtra("extra_user_id", ids[0]).putExtra("extra_playlist_id", ids[1]);
        EpgSourcesAdvancedActivity screen = Robolectric.buildActivity(EpgSourcesAdvancedActivity.class, open).setup().visible().get();
        // The add button is pressed only once the screen's saving flag is false, polled within the
        // helper's bound of 400.
        waitFor(400, () -> !screen.saving);

        Dialog paywall = upsell(screen);
        paywall.findViewById(R.id.btnSubscribe).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The upgrade title is the one the unpaid state shows, so a page opened in any other state
        // fails here.
        assertEquals(app.getString(R.string.premium_section_upgrade_title), subscription.premiumTitle.getText().toString());
        // The action strip shows each shown button's label whole; OK on its "I have a code" opens the code panel.
        View root = subscription.getWindow().getDecorView(), strip = subscription.findViewById(R.id.recyclerViewSubscriptionActions);
        String haveCode = subscription.fireRedeemTriggerButton.getText().toString();
        for (String label : new String[] {haveCode, subscription.pairQrButton.getText().toString(), subscription.toggleBenefitsButton.getText().toString()}) {
            assertTrue(label, wholeOnScreen(strip, label));
        }
        press(root, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
        for (int i = 0; i < 3 && !haveCode.contentEquals(((TextView) root.findFocus()).getText()); i++) press(root, KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT);
        assertTrue(strip.hasFocus() && haveCode.contentEquals(((TextView) root.findFocus()).getText()));
        // Direction 0 sends CENTER to the focused button, which acts as a click on it.
        press(root, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertTrue(subscription.findViewById(R.id.fireRedeemInputContainer).isShown());
        subscription.fireRedeemTriggerButton.performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) subscription.findViewById(R.id.editTextFireCode)).setText("ab12 cd34");
        subscription.fireRedeemButton.performClick();
        TextView status = subscription.findViewById(R.id.textFireRedeemStatus);
        // All three conditions must hold together, so the status is read only after the redeem
        // attempt has finished and its text is set.
        waitFor(() -> status.isShown() && !status.getText().toString().isEmpty() && !subscription.redeemInProgress);
        assertEquals(app.getString(R.string.fire_redeem_status_error_generic), status.getText().toString());
        // The refusal is readable: the status stands whole on screen, with its height.
        assertTrue(wholeOnScreen(status, app.getString(R.string.fire_redeem_status_error_generic)));
        assertFalse(PremiumManager.getInstance(app).isPremiumActive());
        // The remote's DOWN goes on to View benefits, then scrolls the page to its last line, whole on screen.
        for (int i = 0; i < 6; i++) {
            View below = subscription.getWindow().getDecorView().findFocus().focusSearch(View.FOCUS_DOWN);
            if (!subscription.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)) && below != null) {
                below.requestFocus(View.FOCUS_DOWN);
            }
            subscription.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            ShadowLooper.idleMainLooper();
        }
        assertTrue(subscription.findViewById(R.id.buttonTogglePremiumBenefits).isFocused());
        View last = subscription.findViewById(R.id.textPremiumPairingStatus);
        Rect seen = new Rect();
        // The visible height equals the full height only when no part of the last line is clipped
        // by the window.
        assertTrue("the page's end stays below the window", last.getHeight() > 0 && last.getGlobalVisibleRect(seen)
                && seen.height() == last.getHeight());
        // Pairing by QR needs the entitlement binding, which the unpaid stand-in lacks: refused, the button comes back.
        subscription.pairQrButton.performClick();
        // The button is disabled while the request runs. Waiting for it to be enabled again, with
        // nothing pending, means the refusal toast has already been shown.
        waitFor(() -> subscription.pairQrButton.isEnabled() && !subscription.isRequestPending());
        assertEquals(app.getString(R.string.premium_pair_qr_error), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wave_toast_text)).getText().toString());
        assertNull(subscription.pairingDialog);

        // The same add button raises the upsell again, and this time its free access button is
        // used.
        upsell(screen).findViewById(R.id.btnFreeAccess).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PremiumTrialPresentationActivity.class.getName(), next.getComponent().getClassName());
        PremiumTrialPresentationActivity trial = Robolectric.buildActivity(PremiumTrialPresentationActivity.class, next).setup().visible().get();
        // Three Next clicks take the presentation to its last page. The activity still running
        // afterwards shows that no trial was started and the screen did not close.
        for (int i = 0; i < 3; i++) {
            trial.nextButton.performClick();
            ShadowLooper.idleMainLooper();
        }
        assertFalse(trial.isFinishing());
        assertFalse(PremiumManager.getInstance(app).isPremiumActive());
    }

    /**
     * Clicks add and idles the looper so the dialog is showing, then requires the latest dialog to
     * hold the paywall title view before returning it.
     */
    private static Dialog upsell(EpgSourcesAdvancedActivity screen) {
        screen.findViewById(R.id.btnAddEpgSource).performClick();
        ShadowLooper.idleMainLooper();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("unpaid: the upsell shows", paywall.findViewById(R.id.tvPaywallTitle));
        return paywall;
    }
}
