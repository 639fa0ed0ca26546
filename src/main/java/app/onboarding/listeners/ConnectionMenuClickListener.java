/*
 * Turns each click in the onboarding connection menu into one action, chosen by the fixed mode
 * given at construction. Modes 0 and 1 switch the Stalker tab. Modes 2, 9, 10 and 11 show one
 * connection method panel. Mode 3 sends a cloud pairing code, and modes 4 and 5 handle the cloud
 * account state and the pairing help. Modes 6 to 8 check and submit the URL, Xtream and Stalker
 * forms, while mode 12 and the default pass cloud sync and local restore through a premium check.
 * Every branch reads inputs from the shared fragment and writes its state, so several listeners
 * built on one fragment act on the same fields.
 */
package app.onboarding.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.leanback.widget.TaggedIntValue;
import androidx.lifecycle.MutableLiveData;

import app.content.CloudFunctionsClient;
import app.content.FunctionResultMapper;
import app.playlist.CloudSyncResultListener;
import app.playlist.SyncStatusEvent;
import ui.DialogUtils;
import app.onboarding.callbacks.AppIntroTask;

import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.albevo.wavetvplayer.R;

import app.history.WatchHistorySync;

import l8.ValidationResult;

import stalker.StalkerConfigException;
import stalker.StalkerUtils;

import app.core.ServerUrls;


import java.util.ArrayList;
import java.util.HashMap;
import androidx.appcompat.app.AlertDialog;

/**
 * Listener de clic du menu de connexion : cartes des méthodes (code QR, Xtream Codes,
 * Stalker, URL, Cloud Sync, restauration locale), onglets Stalker, appairage Cloud Sync
 * et validation des formulaires. Le mode choisit l'action.
 */
public final class ConnectionMenuClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; 0 to 12 have their own cases, and any other value, negative
     * or above 12, falls to the local backup restore branch.
     */
    public final int mode;
    public final ConnectionMenuSlideFragment fragment;

    /**
     * One fragment usually backs several listeners, one per control, told apart only by mode.
     */
    public ConnectionMenuClickListener(ConnectionMenuSlideFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                // Passes false here and true in mode 1, so the two tab controls map to the two
                // states of selectStalkerTab.
                this.fragment.selectStalkerTab(false);
                return;
            case 1:
                this.fragment.selectStalkerTab(true);
                return;
            case 2:
                // Logs the choice, records the QR card as the focused card, then shows only its
                // panel before refreshing card focus; modes 9 to 11 and the focus listener repeat
                // this same three-step order.
                this.fragment.connectionTracker.logMethodSelected("qr");
                ConnectionMenuSlideFragment fragment = this.fragment;
                fragment.focusedCard = fragment.qrMethodCard;
                fragment.showOnlyPanel(fragment.qrCodeView);
                fragment.updateMethodCardFocus();
                return;
            case 3:
                // Without a cloud sync view model the click does nothing.
                if (this.fragment.cloudSyncViewModel != null) {
                    // Stays empty when the input view or its text is null, and so ends in the
                    // empty-code branch below.
                    String trim = "";
                    if (this.fragment.cloudCodeInput != null && this.fragment.cloudCodeInput.getText() != null) {
                        trim = this.fragment.cloudCodeInput.getText().toString().trim();
                    }
                    CloudSyncViewModel viewModel = this.fragment.cloudSyncViewModel;
                    WatchHistorySync device = this.fragment.dataRepository;
                    MutableLiveData pairingState = viewModel.ownerLiveData;
                    // trim is never null here; an empty or whitespace-only code posts status 4
                    // with a local error value and never calls the server.
                    if (trim != null && !trim.trim().isEmpty()) {
                        // With no dataRepository there is no device id or device info to send, so
                        // status 4 with an unknown error is posted instead.
                        if (device == null) {
                            pairingState.setValue(new SyncStatusEvent(4, null, TaggedIntValue.unknownError()));
                        } else {
                            // Example: input " ab12cd " is sent as "AB12CD".
                            String code = trim.trim().toUpperCase();
                            // Status 2 is posted before the remote call, so observers see the
                            // request as pending until a result listener replaces the state.
                            pairingState.setValue(new SyncStatusEvent(2, null, null));
                            CloudFunctionsClient client = viewModel.cloudApi;
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("code", code);
                            // device.owner is cast to String, and device.cache is shallow-copied
                            // into a new HashMap so the request does not hold the repository's own
                            // map.
                            params.put("targetDeviceId", (String) device.owner);
                            params.put("deviceInfo", new HashMap<>((HashMap) device.cache));
                            // Runs after the three payload entries are in place, so anything it
                            // adds goes into the same request map.
                            CloudFunctionsClient.addAuthParams(params);
                            // The confirmSyncPairing result passes through FunctionResultMapper
                            // mode 1; success reaches CloudSyncResultListener mode 6 and failure
                            // mode 7, both on the same view model.
                            client.callFunction("confirmSyncPairing", params).continueWith(new FunctionResultMapper(client, 1))
                                    .addOnSuccessListener(new CloudSyncResultListener(viewModel, 6))
                                    .addOnFailureListener(new CloudSyncResultListener(viewModel, 7));
                        }
                    } else {
                        pairingState.setValue(new SyncStatusEvent(4, null, new TaggedIntValue((byte) 0, 1, 3)));
                    }
                    return;
                }
                return;
            case 4:
                // getString needs an attached context, so the refresh is skipped when the fragment
                // has none.
                if (this.fragment.cloudSyncViewModel != null && this.fragment.getContext() != null) {
                    this.fragment.cloudSyncViewModel.refreshAccountState(this.fragment.getString(R.string.cloud_sync_sign_in_unavailable));
                    return;
                }
                return;
            case 5:
                Context context = this.fragment.getContext();
                // The OK button has no listener, so it only closes the help dialog.
                if (context != null) {
                    AlertDialog.Builder builder = DialogUtils.createBuilder(context);
                    builder.setTitle(R.string.cloud_sync_pairing_help_title);
                    builder.setMessage(R.string.cloud_sync_pairing_help_message);
                    DialogUtils.buildDialog(builder.setPositiveButton(R.string.ui_ok, null), null).show();
                    return;
                }
                return;
            case 6:
                // Errors from an earlier submit are cleared first, so only the current problems
                // stay shown.
                ConnectionMenuSlideFragment.clearFieldError(this.fragment.urlInput);
                ConnectionMenuSlideFragment.clearFieldError(this.fragment.urlEpgInput);
                // urlInput must be non-null here, while urlEpgInput is optional and null-checked
                // below.
                String urlInput = this.fragment.urlInput.getText() != null ? this.fragment.urlInput.getText().toString().trim() : "";
                if (urlInput.isEmpty()) {
                    ConnectionMenuSlideFragment.setFieldError(this.fragment.urlInput, this.fragment.getString(R.string.error_url_empty));
                    return;
                }
                // The validated value, not the raw text, is passed on once the check succeeds.
                ValidationResult urlValidation = ServerUrls.validateUrl(urlInput);
                if (!urlValidation.valid) {
                    ConnectionMenuSlideFragment.setFieldError(this.fragment.urlInput, (String) urlValidation.error);
                    return;
                }
                // Remains null when the EPG field is absent or blank, so an EPG URL is optional.
                String epgInput = null;
                if (this.fragment.urlEpgInput != null) {
                    String epgText = this.fragment.urlEpgInput.getText() != null ? this.fragment.urlEpgInput.getText().toString().trim() : "";
                    if (!epgText.isEmpty()) {
                        ValidationResult epgValidation = ServerUrls.validateUrl(epgText);
                        if (!epgValidation.valid) {
                            ConnectionMenuSlideFragment.setFieldError(this.fragment.urlEpgInput, (String) epgValidation.error);
                            return;
                        } else {
                            epgInput = (String) epgValidation.value;
                        }
                    }
                }
                // Without introActivity the form is still checked but nothing is submitted.
                if (this.fragment.introActivity != null) {
                    this.fragment.introActivity.processUrlInput((String) urlValidation.value, epgInput);
                    return;
                }
                return;
            case 7:
                ConnectionMenuSlideFragment.clearFieldError(this.fragment.serverInput);
                ConnectionMenuSlideFragment.clearFieldError(this.fragment.usernameInput);
                ConnectionMenuSlideFragment.clearFieldError(this.fragment.passwordInput);
                ConnectionMenuSlideFragment.clearFieldError(this.fragment.xtreamEpgInput);
                // serverInput, usernameInput and passwordInput are all required to be non-null
                // views.
                String server = this.fragment.serverInput.getText() != null ? this.fragment.serverInput.getText().toString().trim() : "";
                String username = this.fragment.usernameInput.getText() != null ? this.fragment.usernameInput.getText().toString().trim() : "";
                String password = this.fragment.passwordInput.getText() != null ? this.fragment.passwordInput.getText().toString().trim() : "";
                // Collects the labels of every empty required field so they are all reported in
                // one dialog.
                ArrayList<String> missing = new ArrayList<>();
                String error = null;
                if (server.isEmpty()) {
                    missing.add(this.fragment.getString(R.string.text_serveur));
                } else {
                    // The server is checked by building an M3U URL with the fixed username and
                    // password "test" and validating that, so the real credentials take no part in
                    // this check.
                    ValidationResult serverValidation = ServerUrls.validateUrl(ServerUrls.buildM3uUrl(server, "test", "test"));
                    if (!serverValidation.valid) {
                        error = (String) serverValidation.error;
                    }
                }
                if (username.isEmpty()) {
                    missing.add(this.fragment.getString(R.string.text_nom_utilisateur));
                }
                if (password.isEmpty()) {
                    missing.add(this.fragment.getString(R.string.text_mot_de_passe));
                }
                // Missing fields win over a bad server URL: with an empty username and an invalid
                // server only the required-field dialog shows. One label uses the singular
                // message; two or more are joined with ", " into the plural one.
                if (!missing.isEmpty()) {
                    this.fragment.showErrorDialog(missing.size() == 1 ? this.fragment.getString(R.string.error_field_required, missing.get(0)) : this.fragment.getString(R.string.error_fields_required, TextUtils.join(", ", missing)));
                    return;
                } else if (error != null) {
                    this.fragment.showErrorDialog(error);
                    return;
                } else {
                    // An EPG error is set on its field, unlike server and credential errors, which
                    // go to a dialog.
                    String epgInput2 = null;
                    if (this.fragment.xtreamEpgInput != null) {
                        String epgText2 = this.fragment.xtreamEpgInput.getText() != null ? this.fragment.xtreamEpgInput.getText().toString().trim() : "";
                        if (!epgText2.isEmpty()) {
                            ValidationResult epgValidation2 = ServerUrls.validateUrl(epgText2);
                            if (!epgValidation2.valid) {
                                ConnectionMenuSlideFragment.setFieldError(this.fragment.xtreamEpgInput, (String) epgValidation2.error);
                                return;
                            }
                            epgInput2 = (String) epgValidation2.value;
                        }
                    }
                    if (this.fragment.introActivity != null) {
                        // The trimmed server text is passed as typed, not the value built for the
                        // check above.
                        this.fragment.introActivity.startXtreamImport(server, username, password, epgInput2, false);
                    }
                    return;
                }
            case 8:
                ConnectionMenuSlideFragment.clearFieldError(this.fragment.stalkerPortalInput);
                ConnectionMenuSlideFragment.clearFieldError(this.fragment.stalkerMacInput);
                String portalUrl = ConnectionMenuSlideFragment.getTrimmedText(this.fragment.stalkerPortalInput);
                String mac = ConnectionMenuSlideFragment.getTrimmedText(this.fragment.stalkerMacInput);
                // Portal is checked before MAC, so only the first empty field is flagged and
                // focused.
                if (portalUrl.isEmpty()) {
                    this.fragment.setFieldErrorAndFocus(this.fragment.stalkerPortalInput, R.string.error_url_empty);
                } else if (mac.isEmpty()) {
                    this.fragment.setFieldErrorAndFocus(this.fragment.stalkerMacInput, R.string.stalker_mac_required);
                } else {
                    // The MAC is only normalized once the portal URL has passed; a portal failure
                    // flags the portal field through the outer catch and a MAC failure flags the
                    // MAC field through the inner one.
                    try {
                        String url = StalkerUtils.normalizePortalUrl(portalUrl);
                        try {
                            String normalizedMac = StalkerUtils.normalizeMac(mac);
                            if (this.fragment.introActivity != null) {
                                // Optional username, password, serial and device id become null
                                // when blank.
                                String username2 = ConnectionMenuSlideFragment.getTrimmedText(this.fragment.stalkerUsernameInput);
                                if (username2.isEmpty()) {
                                    username2 = null;
                                }
                                String password2 = ConnectionMenuSlideFragment.getTrimmedText(this.fragment.stalkerPasswordInput);
                                if (password2.isEmpty()) {
                                    password2 = null;
                                }
                                String serial = ConnectionMenuSlideFragment.getTrimmedText(this.fragment.stalkerSerialInput);
                                if (serial.isEmpty()) {
                                    serial = null;
                                }
                                String deviceId = ConnectionMenuSlideFragment.getTrimmedText(this.fragment.stalkerDeviceIdInput);
                                if (deviceId.isEmpty()) {
                                    deviceId = null;
                                }
                                // Defaults to true when the checkbox view is absent.
                                boolean sendDeviceId = this.fragment.stalkerSendDeviceId == null || this.fragment.stalkerSendDeviceId.isChecked();
                                StalkerConfigEntity stalkerEntity = new StalkerConfigEntity();
                                stalkerEntity.portalUrl = url;
                                stalkerEntity.macAddress = normalizedMac;
                                stalkerEntity.portalUsername = AppIntroActivity.nullIfEmpty(username2);
                                stalkerEntity.portalPassword = AppIntroActivity.nullIfEmpty(password2);
                                stalkerEntity.serialNumber = AppIntroActivity.nullIfEmpty(serial);
                                stalkerEntity.deviceId = AppIntroActivity.nullIfEmpty(deviceId);
                                stalkerEntity.sendDeviceId = sendDeviceId;
                                // The timezone is always set to Europe/London, and updatedAt takes
                                // the current wall-clock time in milliseconds.
                                stalkerEntity.timezone = "Europe/London";
                                stalkerEntity.updatedAt = System.currentTimeMillis();
                                this.fragment.introActivity.startStalkerImport(stalkerEntity, null);
                            }
                        } catch (StalkerConfigException e) {
                            this.fragment.setFieldErrorAndFocus(this.fragment.stalkerMacInput, R.string.stalker_invalid_mac_address);
                        }
                    } catch (StalkerConfigException e2) {
                        this.fragment.setFieldErrorAndFocus(this.fragment.stalkerPortalInput, R.string.stalker_invalid_portal_url);
                    }
                }
                return;
            case 9:
                // The Xtream choice maps to idMethodCard and xtreamInputView.
                this.fragment.connectionTracker.logMethodSelected("xtream");
                ConnectionMenuSlideFragment fragment2 = this.fragment;
                fragment2.focusedCard = fragment2.idMethodCard;
                fragment2.showOnlyPanel(fragment2.xtreamInputView);
                fragment2.updateMethodCardFocus();
                return;
            case 10:
                this.fragment.connectionTracker.logMethodSelected("stalker");
                ConnectionMenuSlideFragment fragment3 = this.fragment;
                fragment3.focusedCard = fragment3.stalkerMethodCard;
                fragment3.showOnlyPanel(fragment3.stalkerInputView);
                fragment3.updateMethodCardFocus();
                return;
            case 11:
                this.fragment.connectionTracker.logMethodSelected("url");
                ConnectionMenuSlideFragment fragment4 = this.fragment;
                fragment4.focusedCard = fragment4.urlMethodCard;
                fragment4.showOnlyPanel(fragment4.urlInputView);
                fragment4.updateMethodCardFocus();
                return;
            case 12:
                // The selection is logged before the premium check, so it is recorded whatever
                // requirePremiumThen then decides.
                this.fragment.connectionTracker.logMethodSelected("cloud_sync");
                if (this.fragment.introActivity != null) {
                    // Hands over AppIntroTask mode 2 with the cloud sync message and true; the
                    // default branch uses mode 3 with the restore message and false.
                    this.fragment.introActivity.requirePremiumThen(new AppIntroTask(this.fragment.introActivity, 2), R.string.cloud_sync_premium_required_message, true);
                    return;
                }
                return;
            default:
                // Reached for mode 13 and any other value without a case.
                this.fragment.connectionTracker.logMethodSelected("local_backup_restore");
                if (this.fragment.introActivity != null) {
                    this.fragment.introActivity.requirePremiumThen(new AppIntroTask(this.fragment.introActivity, 3), R.string.restore_premium_required_message, false);
                    return;
                }
                return;
        }
    }
}
