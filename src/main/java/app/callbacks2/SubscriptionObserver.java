/*
 * Reacts to LiveData values for the subscription screen. Each value is cast according to the tag
 * given at construction, and the result is written straight into the activity's views and flags.
 * Premium-state updates redraw the status badge and renewal line from the premium manager's
 * SharedPreferences, then refresh the UI and let a pending restore finish. Message updates drop a
 * few cases before showing a toast. Redeem results drive the code-entry panel through
 * ActionCodes.classify and ActivationError ordinals. Revoke-lock updates set revokeInProgress,
 * which SubscriptionUiRunnable checks before moving focus.
 */
package app.callbacks2;

import account.PremiumManager;
import account.RedeemResult;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.Observer;
import app.content.ActivationError;
import app.core.AppUtils;
import app.core.PlaylistCloner;
import app.core.PlaylistUtils;
import app.sync3.NamedRevision;
import app.theme2.ThemeHelper;
import app.theme2.ThemeUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.viewmodels.SubscriptionViewModel;
import com.albevo.wavetvplayer.R;
import androidx.appcompat.app.AlertDialog;
import lastSession.ActionCodes;

/**
 * Observer for the subscription screen's live data streams.
 *
 * <p>{@code 0} = premium state, {@code 1} = status messages, {@code 2} = redeem results,
 * {@code 3} = revisions, otherwise = submit lock.
 */
public final class SubscriptionObserver implements Observer {
    public final int type;
    public final SubscriptionActivity activity;

    public SubscriptionObserver(SubscriptionActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        int type = this.type;
        SubscriptionActivity activity = this.activity;
        switch (type) {
            case 0: {
                Boolean premium = (Boolean) value;
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                // resolvePremium is applied twice, first to the raw Boolean and then to its own
                // result. resolved is what refreshUi receives, and premiumActive chooses the
                // badge.
                boolean resolved = activity.resolvePremium(premium);
                boolean premiumActive = activity.resolvePremium(resolved);
                TextView badge = activity.statusHeader;
                if (premiumActive) {
                    // The free trial and paid premium share the same badge background, and only
                    // the label differs.
                    badge.setText(activity.getString(activity.isFreeTrial() ? R.string.ui_essai_gratuit : R.string.ui_formule_premium));
                    activity.statusHeader.setTextColor(ThemeHelper.resolveColorResource(R.color.white, activity));
                    activity.statusHeader.setBackgroundResource(R.drawable.badge_premium_background);
                    TextView badgeView = activity.statusHeader;
                    // The color just set is replaced with ThemeUtils.readableColorFor the current
                    // background, so white is only the starting color passed in.
                    badgeView.setTextColor(ThemeUtils.readableColorFor(activity, badgeView.getBackground(), activity.statusHeader.getCurrentTextColor()));
                    PremiumManager premiumManager = activity.viewModel.premiumRepository;
                    SharedPreferences prefs = premiumManager.prefs;
                    // Lifetime premium never reads the stored expiry. The value stays -1, so no
                    // renewal date is formatted.
                    boolean lifetime = prefs.getBoolean("isLifetimePremium", false);
                    long expiryMillis = -1L;
                    if (!lifetime) {
                        expiryMillis = prefs.getLong("subscriptionExpiryDateMillis", -1L);
                    }
                    String renewalDate;
                    // Only positive expiry times are formatted, so -1 or 0 give no date. A
                    // formatting exception also gives no date instead of escaping the observer.
                    if (expiryMillis > 0L) {
                        try {
                            renewalDate = AppUtils.formatDateFromMillis(premiumManager.context, expiryMillis, 2);
                        } catch (Exception e) {
                            renewalDate = null;
                        }
                    } else {
                        renewalDate = null;
                    }
                    if (renewalDate != null) {
                        activity.renewalDateText.setText(activity.getString(R.string.ui_renouvellement_le) + " " + renewalDate);
                        activity.renewalDateText.setVisibility(View.VISIBLE);
                    } else {
                        // Without a date, the lifetime label shows only when the SKU alias equals
                        // the lifetime product id. Otherwise the renewal line is hidden.
                        boolean lifetimeProduct = "wave_iptv_lifetime_premium".equals((String) activity.viewModel.premiumRepository.subscriptionSkuAlias.getValue());
                        TextView renewalText = activity.renewalDateText;
                        if (lifetimeProduct) {
                            renewalText.setText(activity.getString(R.string.ui_abonnement_a_vie));
                            activity.renewalDateText.setVisibility(View.VISIBLE);
                        } else {
                            renewalText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    badge.setText(activity.getString(R.string.ui_formule_gratuite));
                    activity.statusHeader.setTextColor(ThemeHelper.resolveColorResource(R.color.text_secondary, activity));
                    activity.statusHeader.setBackgroundResource(R.drawable.badge_premium_background);
                    TextView badgeView = activity.statusHeader;
                    badgeView.setTextColor(ThemeUtils.readableColorFor(activity, badgeView.getBackground(), activity.statusHeader.getCurrentTextColor()));
                    activity.renewalDateText.setVisibility(View.GONE);
                }
                // After either badge branch, the last redeem code is cleared, the UI is refreshed
                // with resolved, and a running restore may finish.
                activity.updateLastRedeemCode(null);
                activity.refreshUi(resolved);
                activity.finishRestoreIfDone();
                return;
            }
            case 1: {
                String message = (String) value;
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                // Null or empty messages are ignored entirely, so neither restore state nor toasts
                // change.
                if (message != null && !message.isEmpty()) {
                    // A revoke-success message is suppressed while premium is still active.
                    if (message.equals(activity.getString(R.string.fire_revoke_device_success))) {
                        PremiumManager premiumRepository = activity.viewModel.premiumRepository;
                        if (premiumRepository != null && premiumRepository.isPremiumActive()) {
                            return;
                        }
                    }
                    // During a restore, the authentication-required message is dropped for a
                    // signed-in user who is not anonymous.
                    if (activity.restoreInProgress && message.equals(activity.getString(R.string.dialog_authentification_requise))) {
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        // A signed-in, non-anonymous user does not need this prompt
                        if (currentUser != null && !currentUser.isAnonymous()) {
                            return;
                        }
                    }
                    // Any message ends the restore wait except the billing-connection status
                    // during a restore. For example, with restoreInProgress true and that status,
                    // finishRestoreIfDone is skipped but the toast still shows.
                    if (!activity.restoreInProgress || !message.equals(activity.getString(R.string.status_connexion_service_facturation))) {
                        activity.finishRestoreIfDone();
                    }
                    PlaylistUtils.makeWaveToast(activity, message, 0).show();
                    // A message that contains the development-mode text also posts
                    // SubscriptionUiRunnable tag 3 to the UI thread.
                    if (message.contains(activity.getString(R.string.text_mode_dveloppement_actif))) {
                        activity.runOnUiThread(new SubscriptionUiRunnable(activity, 3));
                    }
                }
                return;
            }
            case 2: {
                RedeemResult result = (RedeemResult) value;
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                if (result != null) {
                    PlaylistCloner resultData = result.data;
                    // Results that arrive while the activity is paused are dropped without any UI
                    // change.
                    if (!activity.paused) {
                        // A restore counts as required only for code 4 with
                        // INSTALLATION_RESTORE_REQUIRED as the primary error. If the premium
                        // repository is not pending for that same data, the result becomes a plain
                        // failure and the restore flag is cleared.
                        boolean restoreRequired = result.code == 4 && resultData != null
                                && (ActivationError) resultData.primary == ActivationError.INSTALLATION_RESTORE_REQUIRED;
                        if (restoreRequired) {
                            SubscriptionViewModel viewModel = activity.viewModel;
                            if (viewModel == null || !viewModel.premiumRepository.isPendingFor(resultData)) {
                                result = RedeemResult.ofFailure();
                                restoreRequired = false;
                            }
                        }
                        int status = result.code;
                        PlaylistCloner data = result.data;
                        // The restore dialog stays open while a restore is required.
                        if (!restoreRequired) {
                            AlertDialog progressDialog = activity.activeDialog;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        // The restore dialog is shown whether or not the redeem panel is visible.
                        // Status handling runs only when the panel is visible.
                        View statusPanel = activity.fireRedeemLayout;
                        boolean panelVisible = statusPanel != null && statusPanel.getVisibility() == View.VISIBLE;
                        if (!panelVisible) {
                            if (restoreRequired) {
                                activity.showRestoreDialog(data);
                            }
                        } else {
                            if (restoreRequired) {
                                activity.showRestoreDialog(data);
                            }
                            if (panelVisible) {
                                // The state comes from ActionCodes.classify. State 0 hides the
                                // status, 1 shows loading, 2 handles success and 3 handles errors.
                                // Any other state only clears redeemInProgress.
                                int state = ActionCodes.classify(status);
                                if (state == 0) {
                                    activity.redeemInProgress = false;
                                    View codeHintView = activity.fireRedeemStatus;
                                    if (codeHintView != null) {
                                        codeHintView.setVisibility(View.GONE);
                                    }
                                } else if (state == 1) {
                                    activity.redeemInProgress = true;
                                    activity.showFireRedeemStatus(R.color.text_secondary, activity.getString(R.string.fire_redeem_loading));
                                } else if (state == 2) {
                                    activity.redeemInProgress = false;
                                    TextView codeInput = activity.fireCodeInput;
                                    if (codeInput != null) {
                                        codeInput.setText("");
                                    }
                                    activity.updateFireRedeemButtons();
                                    String accessCode = null;
                                    PremiumManager premiumManager = activity.premiumManager;
                                    if (premiumManager != null) {
                                        // The success text includes the resolved access code when
                                        // one is non-empty. That same code, or null, becomes the
                                        // last redeem code, and the UI is refreshed as premium.
                                        accessCode = premiumManager.resolveAccessCode(activity.lastRedeemCode);
                                    }
                                    if (accessCode != null && !accessCode.isEmpty()) {
                                        activity.showFireRedeemStatus(R.color.accent_color,
                                                activity.getString(R.string.fire_redeem_status_success_with_code, accessCode));
                                    } else {
                                        activity.showFireRedeemStatus(R.color.accent_color,
                                                activity.getString(R.string.fire_redeem_status_success));
                                    }
                                    Boolean premiumFlag = Boolean.TRUE;
                                    activity.updateLastRedeemCode(accessCode);
                                    activity.refreshUi(premiumFlag);
                                } else if (state == 3) {
                                    activity.redeemInProgress = false;
                                    activity.updateFireRedeemButtons();
                                    String errorMessage;
                                    if (data == null) {
                                        errorMessage = activity.getString(R.string.fire_redeem_status_error_generic);
                                    } else {
                                        // The message is chosen by the ActivationError ordinal, so
                                        // reordering that enum changes which text appears.
                                        // Ordinals above 7 use the generic text.
                                        switch (((ActivationError) data.primary).ordinal()) {
                                            case 0:
                                                errorMessage = activity.getString(R.string.fire_redeem_status_error_invalid);
                                                break;
                                            case 1:
                                                errorMessage = activity.getString(R.string.fire_redeem_status_error_not_found);
                                                break;
                                            case 2:
                                                errorMessage = activity.getString(R.string.fire_redeem_status_error_revoked);
                                                break;
                                            case 3:
                                                errorMessage = activity.getString(R.string.fire_restore_installation_message);
                                                break;
                                            case 4:
                                                errorMessage = activity.getString(R.string.fire_restore_installation_expired);
                                                break;
                                            case 5:
                                                errorMessage = activity.getString(R.string.fire_redeem_status_error_quota);
                                                break;
                                            case 6:
                                                errorMessage = activity.getString(R.string.fire_redeem_status_error_expired);
                                                break;
                                            case 7:
                                                errorMessage = activity.getString(R.string.fire_redeem_status_error_cooldown);
                                                break;
                                            default:
                                                errorMessage = activity.getString(R.string.fire_redeem_status_error_generic);
                                                break;
                                        }
                                    }
                                    activity.showFireRedeemStatus(R.color.error_color, errorMessage);
                                } else {
                                    activity.redeemInProgress = false;
                                }
                                // Runs after every state, so success and error update the buttons
                                // twice.
                                activity.updateFireRedeemButtons();
                            }
                        }
                    }
                }
                return;
            }
            case 3: {
                NamedRevision revision = (NamedRevision) value;
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                // The revision is passed unchanged to updatePairingStatus.
                activity.updatePairingStatus(revision);
                return;
            }
            default: {
                Boolean locked = (Boolean) value;
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                // Only an explicit TRUE locks the buttons. Null and FALSE both unlock them.
                activity.revokeInProgress = Boolean.TRUE.equals(locked);
                activity.updateFireRedeemButtons();
                return;
            }
        }
    }
}
