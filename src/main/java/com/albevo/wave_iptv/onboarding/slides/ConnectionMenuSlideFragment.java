/*
 * Presents the onboarding slide where the user chooses how to connect a playlist: a QR pairing
 * code, a server, username and password form, a portal form with two tabs, a direct URL form, or a
 * cloud sync import. onCreateView binds the views, styles the four method cards and wires numbered
 * listener and runnable objects that receive this fragment. It then builds a QR image from a fresh
 * realtime-database push key and starts listening on that key's node. showOnlyPanel swaps the
 * single visible input panel with a token-guarded fade, while focusedCard and
 * updateMethodCardFocus keep the card styling in step. The pairing state (databaseRef, sessionId,
 * valueListener, isListening, timeoutRunnable) is shared by the start, stop, end and reset
 * methods, and onDestroy uses them to delete the session node and stop listening.
 */
package com.albevo.wave_iptv.onboarding.slides;

import app.callbacks.BackPressCallback;
import app.callbacks.PostedTask;
import app.callbacks.ViewActionRunnable;
import app.callbacks2.DismissDialogClickListener;
import app.callbacks2.FocusEditTextRunnable;
import app.callbacks2.ForwardingCallback;
import app.core.DeviceIdentity;
import app.core.AppUtils;
import app.core.FontApplier;
import app.core.InputFormatWatcher;
import app.core.ServerUrls;
import app.core.StringUtils;
import app.epg3.ThrowHelper;
import app.history.WatchHistorySync;
import app.onboarding.callbacks.LatencyCache;
import app.onboarding.listeners.ConnectionMenuClickListener;
import app.onboarding.listeners.ConnectionMenuFocusListener;
import app.onboarding.listeners.ConnectionMenuKeyListener;
import app.onboarding.listeners.ConnectionMenuKeyModeListener;
import app.onboarding.listeners.ConnectionMenuRunnable;
import app.onboarding.listeners.LiveDataObserver;
import app.playlist.CloudSyncEvent;
import app.playlist.SyncStatusEvent;
import app.sports.EditorActionHandler;
import app.theme2.ThemeHelper;
import ui.DialogUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.p_2;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.albevo.wavetvplayer.R;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Fields are public, and most are filled from the inflated layout in onCreateView. Any of them may
 * be null where the layout lacks that view, which is why many methods check them before use.
 */
public class ConnectionMenuSlideFragment extends Fragment {

    public LinearLayout qrCodeView;
    public LinearLayout urlInputView;
    public LinearLayout xtreamInputView;
    public View stalkerInputView;
    public LinearLayout cloudSyncView;

    public CardView qrMethodCard;
    public CardView idMethodCard;
    public CardView stalkerMethodCard;
    public CardView urlMethodCard;
    public Button cloudImportButton;
    public Button restoreBackupButton;

    public ImageView qrCodeImage;
    public TextView qrStatusText;
    public Button urlLoadButton;
    public Button xtreamLoadButton;
    public Button stalkerLoadButton;

    public TextInputEditText urlInput;
    public TextInputEditText urlEpgInput;
    public TextInputEditText serverInput;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public TextInputEditText xtreamEpgInput;
    public TextInputEditText stalkerPortalInput;
    public TextInputEditText stalkerMacInput;
    public TextInputEditText stalkerUsernameInput;
    public TextInputEditText stalkerPasswordInput;
    public TextInputEditText stalkerSerialInput;
    public TextInputEditText stalkerDeviceIdInput;
    public CheckBox stalkerSendDeviceId;
    public TextView stalkerTabMacInfo;
    public TextView stalkerTabOtherInfo;
    public View stalkerMacInfoPanel;
    public View stalkerOtherInfoPanel;
    /**
     * Mirrors the last selectStalkerTab call: true while the second portal panel is visible, false
     * while the first (MAC) panel is.
     */
    public boolean otherInfoSelected;

    public CloudSyncViewModel cloudSyncViewModel;
    public View cloudAuthContainer;
    public View cloudContentContainer;
    public TextView cloudAuthError;
    public ProgressBar cloudAuthProgress;
    public Button googleSignInButton;
    public TextInputEditText cloudCodeInput;
    public Button cloudValidateButton;
    public ImageButton cloudSyncHelpButton;
    public ProgressBar cloudSyncProgress;
    public TextView cloudSyncStatus;

    /**
     * Card drawn as "selected" by styleMethodCard. It starts as the QR card, and
     * resetCloudSyncView sets it to null so that no card stays highlighted while the cloud panel
     * is shown.
     */
    public CardView focusedCard;
    /**
     * Incremented on every showOnlyPanel call. Each fade's end action receives the value captured
     * when that fade began, so any later swap leaves the earlier fade holding an outdated number.
     */
    public int animationToken;
    /**
     * When true, onCreateView posts a focus runnable after layout and maybeFocusCloudCode acts.
     * Both that method and resetCloudSyncView clear it before scheduling the delayed focus on the
     * code input.
     */
    public boolean pendingFocusRestore;

    public DatabaseReference databaseRef;
    public WatchHistorySync dataRepository;
    /**
     * Push key from databaseRef. It names the child node that is listened to and deleted, and it
     * is embedded in the QR content. It stays null while no database reference could be obtained.
     */
    public String sessionId;
    public p_2 valueListener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on each startPairingListener call and removed by stopPairingListener, so through
     * these methods at most one delayed callback is pending on mainHandler.
     */
    public ConnectionMenuRunnable timeoutRunnable;

    public boolean isLoading;
    /**
     * Reset to 0 when the QR code is first built and on resetQrPairing.
     */
    public int loadAttempt = 0;
    /**
     * True only between a successful addValueEventListener and its matching removal.
     * startPairingListener checks it so the same listener is not registered twice on the node.
     */
    public boolean isListening = false;
    public int pollCount = 0;

    public AppIntroActivity introActivity;
    public LatencyCache connectionTracker;

    public ConnectionMenuSlideFragment() {
        // Activity result launchers must be registered before the fragment is created, which is
        // why this is done in the constructor. Results are handed to ForwardingCallback with mode
        // 3.
        registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ForwardingCallback(this, 3));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance. It is later used to log the "qr" attempt and whether
        // QR generation succeeded.
        connectionTracker = new LatencyCache(getContext());
        Context context = getContext();
        // The application context, not the fragment's, goes into this static holder, so the static
        // reference does not keep the activity alive.
        ServerUrls.appContext = context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection_menu_slide, container, false);

        TextView titleText = view.findViewById(R.id.connection_menu_title);
        TextView subtitleText = view.findViewById(R.id.connection_menu_subtitle);
        cloudImportButton = view.findViewById(R.id.btn_cloud_sync_import);
        restoreBackupButton = view.findViewById(R.id.btn_restore_backup);

        qrMethodCard = view.findViewById(R.id.qr_method_card);
        idMethodCard = view.findViewById(R.id.id_method_card);
        stalkerMethodCard = view.findViewById(R.id.stalker_method_card);
        urlMethodCard = view.findViewById(R.id.url_method_card);
        // Only non-null cards are restyled. dp values are converted with the screen density; for
        // example, density 2.0 gives 4 px of elevation and a 24 px corner radius.
        for (CardView card : new CardView[] { qrMethodCard, idMethodCard, stalkerMethodCard, urlMethodCard }) {
            if (card != null) {
                card.setCardBackgroundColor(android.graphics.Color.TRANSPARENT);
                card.setCardElevation(2 * getResources().getDisplayMetrics().density);
                card.setRadius(12 * getResources().getDisplayMetrics().density);
            }
        }

        qrCodeImage = view.findViewById(R.id.qr_code_image);
        TextView qrInstructions = view.findViewById(R.id.qr_instructions);
        qrStatusText = view.findViewById(R.id.qr_status_text);
        qrCodeView = view.findViewById(R.id.qr_code_view);
        urlInputView = view.findViewById(R.id.url_input_view);
        xtreamInputView = view.findViewById(R.id.xtream_input_view);
        stalkerInputView = view.findViewById(R.id.stalker_input_view);
        cloudSyncView = view.findViewById(R.id.cloud_sync_view);
        cloudAuthContainer = view.findViewById(R.id.cloud_auth_container);
        cloudContentContainer = view.findViewById(R.id.cloud_content_container);
        cloudAuthError = view.findViewById(R.id.tv_cloud_auth_error);
        cloudAuthProgress = view.findViewById(R.id.progress_cloud_auth);
        googleSignInButton = view.findViewById(R.id.btn_cloud_google_sign_in);
        cloudCodeInput = view.findViewById(R.id.cloud_code_input);
        cloudValidateButton = view.findViewById(R.id.btn_cloud_validate);
        cloudSyncHelpButton = view.findViewById(R.id.btn_cloud_sync_help);
        cloudSyncProgress = view.findViewById(R.id.progress_cloud_sync);
        cloudSyncStatus = view.findViewById(R.id.tv_cloud_sync_status);
        urlInput = view.findViewById(R.id.url_input);
        urlEpgInput = view.findViewById(R.id.url_epg_input);
        serverInput = view.findViewById(R.id.server_input);
        usernameInput = view.findViewById(R.id.username_input);
        passwordInput = view.findViewById(R.id.password_input);
        xtreamEpgInput = view.findViewById(R.id.xtream_epg_input);
        stalkerPortalInput = view.findViewById(R.id.stalker_portal_input);
        stalkerMacInput = view.findViewById(R.id.stalker_mac_input);
        if (stalkerMacInput != null) {
            // Added before the prefill below, so the text set from the saved value also passes
            // through this watcher.
            stalkerMacInput.addTextChangedListener(new InputFormatWatcher(stalkerMacInput));
        }
        // Prefills only an empty field and only when a non-empty saved value exists. The value is
        // formatted first, and then the cursor is placed after its last character.
        if (stalkerMacInput != null && getTrimmedText(stalkerMacInput).isEmpty()) {
            Context context = getContext();
            if (context != null) {
                String savedMac = StringUtils.getSavedMacAddress(context.getApplicationContext());
                if (!TextUtils.isEmpty(savedMac)) {
                    String formattedMac = AppUtils.formatMacAddress(savedMac);
                    stalkerMacInput.setText(formattedMac);
                    stalkerMacInput.setSelection(formattedMac.length());
                }
            }
        }
        stalkerUsernameInput = view.findViewById(R.id.stalker_username_input);
        stalkerPasswordInput = view.findViewById(R.id.stalker_password_input);
        stalkerSerialInput = view.findViewById(R.id.stalker_serial_input);
        stalkerDeviceIdInput = view.findViewById(R.id.stalker_device_id_input);
        stalkerSendDeviceId = view.findViewById(R.id.stalker_send_device_id);
        stalkerTabMacInfo = view.findViewById(R.id.stalker_tab_mac_info);
        stalkerTabOtherInfo = view.findViewById(R.id.stalker_tab_other_info);
        stalkerMacInfoPanel = view.findViewById(R.id.stalker_mac_info_panel);
        stalkerOtherInfoPanel = view.findViewById(R.id.stalker_other_info_panel);
        // Resolved once and applied to all thirteen input cursors. tintCursor silently skips any
        // field the layout does not contain.
        int accentColor = ThemeHelper.resolveColorResource(R.color.colorAccent, requireContext());
        tintCursor(urlInput, accentColor);
        tintCursor(urlEpgInput, accentColor);
        tintCursor(serverInput, accentColor);
        tintCursor(usernameInput, accentColor);
        tintCursor(passwordInput, accentColor);
        tintCursor(xtreamEpgInput, accentColor);
        tintCursor(stalkerPortalInput, accentColor);
        tintCursor(stalkerMacInput, accentColor);
        tintCursor(stalkerUsernameInput, accentColor);
        tintCursor(stalkerPasswordInput, accentColor);
        tintCursor(stalkerSerialInput, accentColor);
        tintCursor(stalkerDeviceIdInput, accentColor);
        tintCursor(cloudCodeInput, accentColor);

        urlLoadButton = view.findViewById(R.id.url_load_button);
        xtreamLoadButton = view.findViewById(R.id.xtream_load_button);
        stalkerLoadButton = view.findViewById(R.id.stalker_load_button);

        // Title and subtitle texts
        titleText.setText(R.string.onboarding_connection_menu_title);
        subtitleText.setText(R.string.onboarding_connection_menu_subtitle);
        // The import button is forced visible whatever the layout declares.
        if (cloudImportButton != null) {
            cloudImportButton.setVisibility(View.VISIBLE);
        }

        // Method card texts (title/description/recommended)
        TextView qrTitle = qrMethodCard.findViewById(R.id.method_title);
        // Each card uses its own view ids for title, description and badge. Of the badges set
        // here, only the QR card's is made visible.
        TextView qrDescription = qrMethodCard.findViewById(R.id.method_description);
        TextView qrRecommended = qrMethodCard.findViewById(R.id.method_recommended);
        qrTitle.setText(R.string.onboarding_qr_method_title);
        qrDescription.setText(R.string.onboarding_qr_method_desc);
        qrRecommended.setVisibility(View.VISIBLE);

        TextView idTitle = idMethodCard.findViewById(R.id.id_method_title);
        TextView idDescription = idMethodCard.findViewById(R.id.id_method_description);
        TextView idRecommended = idMethodCard.findViewById(R.id.id_method_recommended);
        idTitle.setText(R.string.onboarding_id_method_title);
        idDescription.setText(R.string.onboarding_id_method_desc);
        idRecommended.setVisibility(View.GONE);

        TextView stalkerTitle = stalkerMethodCard.findViewById(R.id.stalker_method_title);
        TextView stalkerDescription = stalkerMethodCard.findViewById(R.id.stalker_method_description);
        stalkerTitle.setText(R.string.onboarding_stalker_method_title);
        stalkerDescription.setText(R.string.onboarding_stalker_method_desc);

        TextView urlTitle = urlMethodCard.findViewById(R.id.url_method_title);
        TextView urlDescription = urlMethodCard.findViewById(R.id.url_method_description);
        TextView urlRecommended = urlMethodCard.findViewById(R.id.url_method_recommended);
        urlTitle.setText(R.string.onboarding_url_method_title);
        urlDescription.setText(R.string.onboarding_url_method_desc);
        urlRecommended.setVisibility(View.GONE);

        // Method cards focus
        qrMethodCard.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 2));
        // The same listener class serves the cards with modes 2 to 5 and the two portal tabs with
        // modes 0 and 1.
        idMethodCard.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 3));
        stalkerMethodCard.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 4));
        urlMethodCard.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 5));

        // Firebase connect
        initFirebase();

        // Buttons
        urlLoadButton.setOnClickListener(new ConnectionMenuClickListener(this, 6));
        xtreamLoadButton.setOnClickListener(new ConnectionMenuClickListener(this, 7));
        stalkerLoadButton.setOnClickListener(new ConnectionMenuClickListener(this, 8));

        // Tabs are wired only when all four tab views exist, because selectStalkerTab dereferences
        // each of them, and stalkerLoadButton, without null checks.
        if (stalkerTabMacInfo != null && stalkerTabOtherInfo != null
                && stalkerMacInfoPanel != null && stalkerOtherInfoPanel != null) {
            stalkerTabMacInfo.setOnClickListener(new ConnectionMenuClickListener(this, 0));
            stalkerTabOtherInfo.setOnClickListener(new ConnectionMenuClickListener(this, 1));
            stalkerTabMacInfo.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 0));
            stalkerTabOtherInfo.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 1));
            // Starts on the first (MAC) tab, which also points the load button's up-focus at the
            // MAC field.
            selectStalkerTab(false);
        }

        // Les cards doivent pouvoir recevoir le focus.
        qrMethodCard.setFocusable(true);
        // With focusable-in-touch-mode set, a tap on an unfocused card first takes focus, and in
        // touch mode that tap does not also count as a click. The focus listeners above therefore
        // run on touch as well as on D-pad.
        qrMethodCard.setFocusableInTouchMode(true);
        idMethodCard.setFocusable(true);
        idMethodCard.setFocusableInTouchMode(true);
        stalkerMethodCard.setFocusable(true);
        stalkerMethodCard.setFocusableInTouchMode(true);
        urlMethodCard.setFocusable(true);
        urlMethodCard.setFocusableInTouchMode(true);

        // Key listener modes 0 to 6 cover the three non-QR cards, the three load buttons and,
        // further down, the checkbox.
        idMethodCard.setOnKeyListener(new ConnectionMenuKeyModeListener(this, 0));

        stalkerMethodCard.setOnKeyListener(new ConnectionMenuKeyModeListener(this, 1));

        urlMethodCard.setOnKeyListener(new ConnectionMenuKeyModeListener(this, 2));

        xtreamLoadButton.setOnKeyListener(new ConnectionMenuKeyModeListener(this, 3));

        stalkerLoadButton.setOnKeyListener(new ConnectionMenuKeyModeListener(this, 4));

        urlLoadButton.setOnKeyListener(new ConnectionMenuKeyModeListener(this, 5));

        // One shared D-pad-left handler per form, passed as onDpadLeft to every field of that form
        // below.
        Runnable xtreamLeftFocusRunnable = new ConnectionMenuRunnable(this, 3);

        Runnable urlLeftFocusRunnable = new ConnectionMenuRunnable(this, 4);

        Runnable stalkerLeftFocusRunnable = new ConnectionMenuRunnable(this, 5);

        // Field chain: server, then username, then password, then EPG, then load button. Only the
        // last field uses DONE, so the keyboard shows "next" on the earlier ones.
        bindImeNavigation(serverInput, usernameInput, EditorInfo.IME_ACTION_NEXT, xtreamLeftFocusRunnable, null, true);
        bindImeNavigation(usernameInput, passwordInput, EditorInfo.IME_ACTION_NEXT, xtreamLeftFocusRunnable, null, true);
        bindImeNavigation(passwordInput, xtreamEpgInput, EditorInfo.IME_ACTION_NEXT, xtreamLeftFocusRunnable, null, true);
        bindImeNavigation(xtreamEpgInput, xtreamLoadButton, EditorInfo.IME_ACTION_DONE, xtreamLeftFocusRunnable, null, true);

        bindImeNavigation(urlInput, urlEpgInput, EditorInfo.IME_ACTION_NEXT, urlLeftFocusRunnable, null, true);
        bindImeNavigation(urlEpgInput, urlLoadButton, EditorInfo.IME_ACTION_DONE, urlLeftFocusRunnable, null, true);

        // First portal tab: portal field, then MAC field, then straight to the load button.
        bindImeNavigation(stalkerPortalInput, stalkerMacInput, EditorInfo.IME_ACTION_NEXT, stalkerLeftFocusRunnable, null, true);
        bindImeNavigation(stalkerMacInput, stalkerLoadButton, EditorInfo.IME_ACTION_DONE, stalkerLeftFocusRunnable, null, true);
        // Second-tab fields get extra runnables (modes 6 to 9) for D-pad right or left, on top of
        // or instead of the shared left handler, because they sit in a layout that differs from
        // the first tab.
        bindImeNavigation(
                stalkerUsernameInput,
                stalkerSerialInput,
                EditorInfo.IME_ACTION_NEXT,
                stalkerLeftFocusRunnable,
                new ConnectionMenuRunnable(this, 6),
                true
        );
        bindImeNavigation(
                stalkerPasswordInput,
                stalkerDeviceIdInput,
                EditorInfo.IME_ACTION_NEXT,
                new ConnectionMenuRunnable(this, 7),
                null,
                true
        );
        bindImeNavigation(
                stalkerSerialInput,
                stalkerSendDeviceId,
                EditorInfo.IME_ACTION_NEXT,
                stalkerLeftFocusRunnable,
                new ConnectionMenuRunnable(this, 8),
                true
        );
        bindImeNavigation(
                stalkerDeviceIdInput,
                stalkerSendDeviceId,
                EditorInfo.IME_ACTION_DONE,
                new ConnectionMenuRunnable(this, 9),
                null,
                true
        );
        // The code field uses DONE to reach the validate button. It has no side-handlers, and
        // routeDpadToNext is false, so D-pad keys are not routed to the button.
        bindImeNavigation(cloudCodeInput, cloudValidateButton, EditorInfo.IME_ACTION_DONE, null, null, false);

        if (stalkerSendDeviceId != null) {
            stalkerSendDeviceId.setOnKeyListener(new ConnectionMenuKeyModeListener(this, 6));
        }

        // Initial state: QR card selected and QR panel shown. If the QR panel is already the only
        // visible panel, showOnlyPanel skips the fade.
        focusedCard = qrMethodCard;
        showOnlyPanel(qrCodeView);
        updateMethodCardFocus();

        // Posted so that it runs after the first layout pass of the new view.
        view.post(new ConnectionMenuRunnable(this, 10));

        // --- QR initial ---
        loadAttempt = 0;
        // Enregistre une tentative QR et passe le statut à "en cours de génération"
        if (connectionTracker != null) {
            // Logged before any generation, so an attempt is recorded even when the QR build fails
            // below.
            connectionTracker.logConnectionAttempt("qr");
        }
        if (qrStatusText != null) {
            qrStatusText.setText(R.string.qr_status_generating);
        }
        // The call to initFirebase above may have returned early while offline, so this is one
        // more attempt. If it still fails, the QR panel shows an error and the tracker logs the
        // QR event with false.
        if (databaseRef == null) {
            initFirebase();
            // Failure path: the image is cleared and made INVISIBLE rather than GONE, so its space
            // in the layout stays reserved.
            if (databaseRef == null) {
                if (qrStatusText != null) qrStatusText.setText(R.string.qr_status_error);
                if (qrCodeImage != null) {
                    qrCodeImage.setImageDrawable(null);
                    qrCodeImage.setVisibility(View.INVISIBLE);
                }
                if (connectionTracker != null) {
                    connectionTracker.logQrGenerated(false);
                }
                // getString needs an attached fragment, hence the isAdded check. The activity
                // reference is null after onDetach.
                if (introActivity != null && isAdded()) {
                    String msg = getString(R.string.toast_erreur_de_connexion_a_la_base_de_donnees, getString(R.string.qr_status_error));
                    introActivity.showMessage(msg);
                }
            }
        }
        if (databaseRef != null) {
            if (sessionId == null) {
                if (sessionId != null) {
                    if (valueListener != null) databaseRef.child(sessionId).removeEventListener(valueListener);
                }
                // push() only creates a unique key on the client and writes nothing. A key is made
                // only while sessionId is null, so a recreated view in the same fragment instance
                // reuses the existing session.
                sessionId = databaseRef.push().getKey();
            }
            // The content is a fixed prefix plus the session key. The pairing listener watches the
            // node with that same key.
            String qrContent = "https://pairing-portal.example/?id=" + sessionId;
            try {
                // Requests a 600 by 600 matrix with no encoding hints. The bitmap below takes
                // whatever width and height the matrix reports.
                com.google.zxing.common.BitMatrix bitMatrix = app.util.ArrayUtils.encode(
                        qrContent, 600, 600, null);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 uses 2 bytes per pixel, which is enough for pure black and white. At 600
                // by 600 that is 720,000 bytes, against 1,440,000 bytes with ARGB_8888.
                android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Pixels are written one at a time on the calling thread; at 600 by 600
                        // that is 360,000 setPixel calls.
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
                    }
                }
                if (qrCodeImage != null) {
                    qrCodeImage.setImageBitmap(bmp);
                    qrCodeImage.setVisibility(View.VISIBLE);
                }
                if (qrStatusText != null) qrStatusText.setText(R.string.qr_status_ready);
                // The pairing listener starts only after the QR code is on screen. The tracker then
                // logs the QR event with true.
                if (sessionId != null) startPairingListener();
                if (connectionTracker != null) {
                    connectionTracker.logQrGenerated(true);
                }
            } catch (com.google.zxing.WriterException e) {
                // On an encoding failure only the status text changes. No listener starts and no
                // QR result is logged.
                if (qrStatusText != null) qrStatusText.setText(R.string.qr_status_error);
            }
        }

        // Animation d'entrée (titre + sous-titre + méthodes)
        CardView fqr = qrMethodCard;
        CardView fid = idMethodCard;
        CardView fstalker = stalkerMethodCard;
        CardView furl = urlMethodCard;

        titleText.setAlpha(0f);
        titleText.setTranslationY(30f);
        // Staggered entrance: title at 80 ms and subtitle at 130 ms, then the cards at 180, 230,
        // 280 and 330 ms. Each lasts 220 ms, so the last card settles at about 550 ms.
        titleText.animate().alpha(1f).translationY(0f).setDuration(220).setStartDelay(80).start();

        subtitleText.setAlpha(0f);
        subtitleText.setTranslationY(30f);
        subtitleText.animate().alpha(1f).translationY(0f).setDuration(220).setStartDelay(130).start();

        animateCardIn(fqr, 180);
        animateCardIn(fid, 230);
        animateCardIn(fstalker, 280);
        animateCardIn(furl, 330);

        // Runs after every text above has been set and applies the chosen font to the whole
        // inflated tree.
        FontApplier.applyFontRecursively(
                AppUtils.getTextFontId(requireContext()),
                view
        );
        if (pendingFocusRestore) {
            // Posted so the focus attempt happens after layout, when the target views can actually
            // accept focus.
            view.post(new ConnectionMenuRunnable(this, 11));
        }

        // Card click modes are 2, 9, 10 and 11. The other modes of the same class are used by the
        // load buttons, the tabs and the cloud buttons.
        qrMethodCard.setOnClickListener(new ConnectionMenuClickListener(this, 2));
        idMethodCard.setOnClickListener(new ConnectionMenuClickListener(this, 9));
        stalkerMethodCard.setOnClickListener(new ConnectionMenuClickListener(this, 10));
        urlMethodCard.setOnClickListener(new ConnectionMenuClickListener(this, 11));

        if (cloudImportButton != null) {
            cloudImportButton.setOnClickListener(new ConnectionMenuClickListener(this, 12));
        }
        if (restoreBackupButton != null) {
            restoreBackupButton.setOnClickListener(new ConnectionMenuClickListener(this, 13));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // The listener and timeout are cleared first. endPairingSession then deletes the session
        // node and calls stopPairingListener again, which is harmless because the timeout
        // reference is already null.
        super.onDestroy();
        // Nettoyer le listener et timeout si la session est toujours active
        stopPairingListener();
        endPairingSession();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later callbacks skip activity messages through their null check.
        introActivity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so the callback is removed with the view and does not pile
        // up when the view is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new BackPressCallback(3, this, false));
        TextView titleText = view.findViewById(R.id.connection_menu_title);
        TextView subtitleText = view.findViewById(R.id.connection_menu_subtitle);
        if (titleText != null) {
            titleText.setTranslationY(30f);
        }
        if (subtitleText != null) {
            subtitleText.setTranslationY(30f);
        }
        // The cloud section is set up only when its panel exists. Any exception here is swallowed
        // so that the rest of the slide still works, and PanelConfig.start still runs.
        if (cloudSyncView != null) {
            try {
                dataRepository = DeviceIdentity.getInstance(requireContext().getApplicationContext()).resolveDeviceId();
                // Scoped to the activity, so the same instance outlives this fragment's views.
                // Observers are bound to the view lifecycle and stop when the view is destroyed.
                cloudSyncViewModel = new ViewModelProvider(requireActivity()).get(CloudSyncViewModel.class);
                cloudSyncViewModel.codeLiveData.observe(getViewLifecycleOwner(), new LiveDataObserver(this, 0));
                cloudSyncViewModel.ownerLiveData.observe(getViewLifecycleOwner(), new LiveDataObserver(this, 1));
                // The code-entry content is shown from the start, while the sign-in button, the
                // error text and the auth progress are hidden.
                if (cloudAuthContainer != null) {
                    cloudAuthContainer.setVisibility(View.GONE);
                }
                if (cloudContentContainer != null) {
                    cloudContentContainer.setVisibility(View.VISIBLE);
                }
                if (googleSignInButton != null) {
                    googleSignInButton.setVisibility(View.GONE);
                }
                if (cloudAuthError != null) {
                    cloudAuthError.setVisibility(View.GONE);
                }
                if (cloudAuthProgress != null) {
                    cloudAuthProgress.setVisibility(View.GONE);
                }
                if (cloudValidateButton != null) {
                    cloudValidateButton.setOnClickListener(new ConnectionMenuClickListener(this, 3));
                }
                if (googleSignInButton != null) {
                    googleSignInButton.setOnClickListener(new ConnectionMenuClickListener(this, 4));
                }
                if (cloudSyncHelpButton != null) {
                    cloudSyncHelpButton.setOnClickListener(new ConnectionMenuClickListener(this, 5));
                }
            } catch (Exception ignored) {}
        }
        PanelConfig.start(this);
    }

    /**
     * Starts the card 16 dp below its place, fully transparent, then fades and slides it in over
     * 220 ms after the given delay. For example, density 3 gives a 48 px start offset.
     */
    public final void animateCardIn(CardView card, long startDelayMs) {
        card.setAlpha(0f);
        card.setTranslationY(16f * getResources().getDisplayMetrics().density);
        card.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(220)
                .setStartDelay(startDelayMs)
                .start();
    }

    /**
     * While offline it returns before touching the database, so databaseRef keeps its previous
     * value, which is null on the first call. Enabling persistence throws once the database has
     * already been used, as on this method's second call, and that exception is ignored. Any other
     * failure also leaves databaseRef unchanged.
     */
    public final void initFirebase() {
        try {
            // Check network connectivity first
            if (!isNetworkAvailable()) {
                return;
            }
            
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            // Enable Firebase persistence if not already enabled
            try { db.setPersistenceEnabled(true); } catch (Exception ignored) {}
            // Force connection attempts
            db.goOnline();
            databaseRef = db.getReference().child("m3uLinks");
        } catch (Exception e) {
            // Ignore Firebase errors
        }
    }

    /**
     * The panel must be non-null. Example: with only QR showing, asking for QR just restores alpha
     * 1; switching from QR to the URL panel hides QR and fades the URL panel from 0 to 1 over 160
     * ms.
     */
    public final void showOnlyPanel(View panel) {
        View[] panels = { qrCodeView, urlInputView, xtreamInputView, stalkerInputView, cloudSyncView };
        // Read before any visibility change below, since those changes would make both checks
        // pass.
        boolean panelAlreadyVisible = panel.getVisibility() == View.VISIBLE;
        boolean alreadySingleVisible = true;
        for (View p : panels) {
            if (p != null && p != panel && p.getVisibility() == View.VISIBLE) {
                alreadySingleVisible = false;
                break;
            }
        }

        // Bumped even when the method returns early without a fade, so a fade begun by an earlier
        // call is always left with an outdated token.
        animationToken++;
        final int token = animationToken;

        for (View p : panels) {
            if (p != null) {
                // Stops half-done fades so that they cannot overwrite the alpha set below. A
                // cancelled ViewPropertyAnimator does not run its end action.
                p.animate().cancel();
                p.clearAnimation();
            }
        }

        for (View p : panels) {
            if (p == null) continue;
            if (p == panel) {
                p.setVisibility(View.VISIBLE);
            } else {
                p.setVisibility(View.GONE);
                // Hidden panels get alpha 1 back, so a panel hidden mid-fade is not left partly
                // transparent.
                p.setAlpha(1f);
            }
        }

        if (panelAlreadyVisible && alreadySingleVisible) {
            panel.setAlpha(1f);
            return;
        }

        panel.setAlpha(0f);
        panel.animate().alpha(1f).setDuration(160).withEndAction(new PostedTask(
                this, token, panel, 10)).start();
    }

    public final void bindImeNavigation(
            TextInputEditText editText,
            View nextTarget,
            int actionId,
            Runnable onDpadLeft,
            Runnable onDpadRight,
            boolean routeDpadToNext
    ) {
        if (editText == null) {
            return;
        }

        int imeOptions = editText.getImeOptions();
        // Only the action bits are replaced and the other flags are kept. For example, options of
        // NO_EXTRACT_UI plus NEXT, passed DONE, become NO_EXTRACT_UI plus DONE.
        editText.setImeOptions((imeOptions & ~EditorInfo.IME_MASK_ACTION) | actionId);
        editText.setOnEditorActionListener(new EditorActionHandler(this, nextTarget));
        editText.setOnKeyListener(new ConnectionMenuKeyListener(this, nextTarget, routeDpadToNext, onDpadLeft, onDpadRight));
    }

    /**
     * Dereferences all four cards. Call it after changing focusedCard or after focus moves, so
     * that elevation and colours match the current state.
     */
    public final void updateMethodCardFocus() {
        styleMethodCard(qrMethodCard, qrMethodCard.hasFocus(), qrMethodCard == focusedCard);
        styleMethodCard(idMethodCard, idMethodCard.hasFocus(), idMethodCard == focusedCard);
        styleMethodCard(stalkerMethodCard, stalkerMethodCard.hasFocus(), stalkerMethodCard == focusedCard);
        styleMethodCard(urlMethodCard, urlMethodCard.hasFocus(), urlMethodCard == focusedCard);
    }

    /**
     * A card outside the four method cards still gets its activated, selected, alpha and elevation
     * settings, but returns before any colouring.
     */
    public final void styleMethodCard(CardView card, boolean focused, boolean selected) {
        if (card == null) return;

        card.setActivated(selected);
        card.setSelected(selected);
        card.setAlpha(card.isEnabled() ? 1.0f : 0.55f);

        // Focus outranks selection. For example, a focused card at density 2.75 gets 13.75 px, a
        // selected but unfocused one 8.25 px, and any other card 5.5 px.
        int elevationDp = focused ? 5 : (selected ? 3 : 2);
        card.setCardElevation(elevationDp * getResources().getDisplayMetrics().density);

        int titleId;
        int descriptionId;
        int iconId;
        if (card == qrMethodCard) {
            titleId = R.id.method_title;
            descriptionId = R.id.method_description;
            iconId = R.id.qr_method_icon;
        } else if (card == idMethodCard) {
            titleId = R.id.id_method_title;
            descriptionId = R.id.id_method_description;
            iconId = R.id.id_method_icon;
        } else if (card == stalkerMethodCard) {
            titleId = R.id.stalker_method_title;
            descriptionId = R.id.stalker_method_description;
            iconId = R.id.stalker_method_icon;
        } else if (card == urlMethodCard) {
            titleId = R.id.url_method_title;
            descriptionId = R.id.url_method_description;
            iconId = R.id.url_method_icon;
        } else {
            return;
        }

        int accentColor = ThemeHelper.resolveColorResource(R.color.colorAccent, requireContext());
        int primaryColor = ThemeHelper.resolveColorResource(R.color.colorPrimary, requireContext());
        int primaryText = ThemeHelper.resolveColorResource(R.color.text_primary, requireContext());
        int secondaryText = ThemeHelper.resolveColorResource(R.color.text_secondary, requireContext());
        // Picks whichever of the primary colour and the primary text colour contrasts more with
        // the accent. A tie goes to the primary colour.
        int badgeTextColor = ColorUtils.calculateContrast(primaryColor, accentColor) >= ColorUtils.calculateContrast(primaryText, accentColor)
                ? primaryColor
                : primaryText;

        TextView title = card.findViewById(titleId);
        TextView description = card.findViewById(descriptionId);
        ImageView icon = card.findViewById(iconId);

        if (title != null) title.setTextColor(primaryText);
        if (description != null) description.setTextColor(focused ? primaryText : secondaryText);

        if (icon != null) {
            // Same priority as elevation: focused uses the primary text colour, selected uses the
            // accent, and anything else uses the secondary text colour.
            int tint = focused ? primaryText : (selected ? accentColor : secondaryText);
            icon.setImageTintList(ColorStateList.valueOf(tint));
        }

        if (card == qrMethodCard) {
            TextView recommended = card.findViewById(R.id.method_recommended);
            if (recommended != null) {
                recommended.setBackgroundResource(R.drawable.recommended_badge_background);
                recommended.setTextColor(badgeTextColor);
            }
        }
    }

    /**
     * The listener object is created once and reused. Registration needs a session key, a
     * reference and a network. The timeout is re-armed even when registration is skipped or
     * throws, and in that case isListening stays false.
     */
    public final void startPairingListener() {
        // initialise/écoute le nœud Firebase Realtime
        if (valueListener == null) {
            valueListener = new p_2(this, 10);
        }
        if (sessionId != null && databaseRef != null && isNetworkAvailable()) {
            try {
                if (isListening) {
                    // Removes the earlier registration first, so calling this twice does not stack
                    // two listeners on the node.
                    databaseRef.child(sessionId).removeEventListener(valueListener);
                    isListening = false;
                }
                databaseRef.child(sessionId).addValueEventListener(valueListener);
                isListening = true;
            } catch (Exception ignored) {}
        }
        // timeout de 15 min pour ce QR code
        if (timeoutRunnable != null) mainHandler.removeCallbacks(timeoutRunnable);
        timeoutRunnable = new ConnectionMenuRunnable(this, 1);
        // 15 * 60 * 1000 = 900,000 ms. Any earlier pending timeout was removed just above.
        mainHandler.postDelayed(timeoutRunnable, 15 * 60 * 1000);
    }

    /**
     * The listener is removed and dropped only while it is registered and both the key and the
     * reference exist; otherwise the object is kept for reuse. The timeout is cleared in every
     * case.
     */
    public final void stopPairingListener() {
        if (valueListener != null && sessionId != null) {
            if (isListening && databaseRef != null) {
                databaseRef.child(sessionId).removeEventListener(valueListener);
                isListening = false;
                valueListener = null;
            }
        }
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    /**
     * Deletion is asynchronous, and its outcome goes to the ThrowHelper listeners. Listening is
     * stopped right after the request is issued, without waiting for the result.
     */
    public final void endPairingSession() {
        if (sessionId != null && databaseRef != null) {
            databaseRef.child(sessionId).removeValue()
                    .addOnSuccessListener(new ThrowHelper(4))
                    .addOnFailureListener(new ThrowHelper(5));
        }
        stopPairingListener();
    }

    /**
     * Returns false only when the connectivity service reports no active or no connected network.
     * A missing service, or an exception such as requireContext on a detached fragment, yields
     * true.
     */
    public final boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) requireContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }
        } catch (Exception ignored) {}
        return true;
    }

    /**
     * Switches to the first portal tab before showing the error. Focus is posted so that it runs
     * after the panel visibility change is laid out.
     */
    public final void setFieldErrorAndFocus(TextInputEditText input, int messageRes) {
        selectStalkerTab(false);
        setFieldError(input, getString(messageRes));
        input.post(new FocusEditTextRunnable(input, 2));
    }

    /**
     * mutate() gives this field its own drawable state, so tinting does not change other users of
     * the same cursor resource. Below Android Q there is no public setter, so private TextView
     * fields are set by reflection. Any failure there leaves the default cursor.
     */
    public static void tintCursor(@Nullable TextInputEditText editText, int color) {
        if (editText == null) return;

        Context context = editText.getContext();
        Drawable baseCursor = ContextCompat.getDrawable(context, R.drawable.onboarding_input_cursor);
        if (baseCursor == null) return;

        Drawable cursor = baseCursor.mutate();
        cursor.setTint(color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(cursor);
            return;
        }

        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            if (editor != null) {
                Field drawableField = editor.getClass().getDeclaredField("mCursorDrawable");
                drawableField.setAccessible(true);
                // Two entries are supplied, one for each cursor slot held in that field.
                drawableField.set(editor, new Drawable[] { cursor, cursor });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A TextInputEditText sits inside a frame that belongs to the TextInputLayout, hence the
     * grandparent lookup. If the grandparent is some other view, nothing happens.
     */
    public static void setFieldError(@Nullable TextInputEditText input, @Nullable String message) {
        if (input == null || input.getParent() == null || input.getParent().getParent() == null) return;
        View parent = (View) input.getParent().getParent();
        if (parent instanceof TextInputLayout) {
            ((TextInputLayout) parent).setError(message);
            ((TextInputLayout) parent).setErrorEnabled(true);
        }
    }

    /**
     * Mirrors setFieldError, clearing the message and then turning the error area off.
     */
    public static void clearFieldError(@Nullable TextInputEditText input) {
        if (input == null || input.getParent() == null || input.getParent().getParent() == null) return;
        View parent = (View) input.getParent().getParent();
        if (parent instanceof TextInputLayout) {
            ((TextInputLayout) parent).setError(null);
            ((TextInputLayout) parent).setErrorEnabled(false);
        }
    }

    /**
     * Covers only the URL and server form fields; the portal and cloud fields keep any error they
     * have.
     */
    public final void clearAllErrors() {
        try {
            if (serverInput != null) clearFieldError(serverInput);
            if (usernameInput != null) clearFieldError(usernameInput);
            if (passwordInput != null) clearFieldError(passwordInput);
            if (urlInput != null) clearFieldError(urlInput);
            if (urlEpgInput != null) clearFieldError(urlEpgInput);
            if (xtreamEpgInput != null) clearFieldError(xtreamEpgInput);
        } catch (Exception ignored) {}
    }

    /**
     * Null input or missing text gives an empty string. Surrounding whitespace is trimmed, so "
     * abc " becomes "abc".
     */
    public static String getTrimmedText(@Nullable TextInputEditText input) {
        if (input == null || input.getText() == null) return "";
        return input.getText().toString().trim();
    }

    /**
     * Requires both tab views, both panels and stalkerLoadButton to be non-null. The load button's
     * up-focus is pointed at a field in the visible panel: the checkbox for the second tab, the
     * MAC field for the first.
     */
    public final void selectStalkerTab(boolean otherInfoMode) {
        otherInfoSelected = otherInfoMode;
        stalkerTabMacInfo.setSelected(!otherInfoMode);
        stalkerTabOtherInfo.setSelected(otherInfoMode);
        stalkerMacInfoPanel.setVisibility(otherInfoMode ? View.GONE : View.VISIBLE);
        stalkerOtherInfoPanel.setVisibility(otherInfoMode ? View.VISIBLE : View.GONE);
        int nextFocusId = otherInfoMode ? R.id.stalker_send_device_id : R.id.stalker_mac_input;
        stalkerLoadButton.setNextFocusUpId(nextFocusId);
    }

    /**
     * Tries the target first. If the target is not usable or refuses focus, focus goes back to the
     * source, but only when the source does not already hold it.
     */
    public static void moveFocusIfPossible(@NonNull View from, @Nullable View to) {
        if (isInteractable(to) && to.requestFocus()) {
            return;
        }
        if (!from.hasFocus() && isInteractable(from)) {
            from.requestFocus();
        }
    }

    public static boolean isInteractable(@Nullable View v) {
        // isShown also requires every ancestor to be visible, so a view inside a hidden panel
        // fails this check.
        return v != null && v.isAttachedToWindow() && v.isShown() && v.isEnabled() && v.isFocusable();
    }

    /**
     * Returns whether the IME reported closing the keyboard. The posted ViewActionRunnable runs
     * whether or not an input method manager was found.
     */
    public static boolean hideKeyboard(@Nullable View sourceView) {
        if (sourceView == null) return false;
        Context context = sourceView.getContext();
        if (context == null) return false;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            sourceView.post(new ViewActionRunnable(
                    sourceView, 12));
            return false;
        }

        boolean closed = imm.hideSoftInputFromWindow(sourceView.getWindowToken(), 0);
        sourceView.post(new ViewActionRunnable(sourceView, 12));
        return closed;
    }

    /**
     * Keeps the same session key and bitmap, so the QR code already on screen stays valid. The
     * node's contents are deleted and the listener is re-registered, which also restarts the
     * 15-minute timeout. Nothing happens without a session.
     */
    public final void resetQrPairing() {
        if (sessionId == null) return;

        loadAttempt = 0;

        if (qrStatusText != null) qrStatusText.setText(R.string.qr_status_ready);
        if (qrCodeImage != null) {
            // ne change pas le bitmap ici ; il a déjà été généré au démarrage
            qrCodeImage.setVisibility(View.VISIBLE);
        }

        // retire les éventuelles erreurs des champs de saisie
        clearAllErrors();

        // supprime la session dans Firebase et relance l'écoute
        if (databaseRef != null && sessionId != null) {
            databaseRef.child(sessionId).removeValue()
                    .addOnSuccessListener(new ThrowHelper(4))
                    .addOnFailureListener(new ThrowHelper(5));
        }

        if (databaseRef != null) {
            try {
                // Removes the registration explicitly before re-listening. startPairingListener
                // then registers again on the same node.
                if (isListening && valueListener != null) {
                    databaseRef.child(sessionId).removeEventListener(valueListener);
                    isListening = false;
                }
                startPairingListener();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Prefers "deviceName", then "model". Non-string or empty values are skipped. For example,
     * {"deviceName": "", "model": "X"} gives "X", and a null or empty map gives the unknown-device
     * string.
     */
    public final String resolveDeviceName(@Nullable Map<String, Object> device) {
        if (device == null || device.isEmpty()) return getString(R.string.cloud_sync_device_unknown);
        Object deviceName = device.get("deviceName");
        if (deviceName instanceof String && !((String) deviceName).isEmpty()) {
            return (String) deviceName;
        }
        Object modelName = device.get("model");
        if (modelName instanceof String && !((String) modelName).isEmpty()) {
            return (String) modelName;
        }
        return getString(R.string.cloud_sync_device_unknown);
    }

    /**
     * Hides the progress bar and resets the colour. Text priority: a non-empty given text first,
     * then the success string if the import ran, otherwise the generic error.
     */
    public final void showCloudSyncResult(@Nullable String statusText, boolean importExecuted) {
        if (cloudSyncProgress != null) {
            cloudSyncProgress.setVisibility(View.GONE);
        }
        if (cloudSyncStatus != null) {
            setStatusColor(R.color.text_secondary);
            if (!TextUtils.isEmpty(statusText)) {
                cloudSyncStatus.setText(statusText);
            } else if (importExecuted) {
                cloudSyncStatus.setText(R.string.cloud_sync_import_success);
            } else {
                cloudSyncStatus.setText(R.string.cloud_sync_error_generic);
            }
        }
    }

    /**
     * Returns early without a cloud panel. Otherwise it clears the card selection, shows the cloud
     * panel and resets both LiveData values; setValue must run on the main thread. It then focuses
     * the code input after 120 ms if the content is visible, or the sign-in button if not.
     */
    public final void resetCloudSyncView() {
        if (cloudSyncView == null) {
            return;
        }

        focusedCard = null;
        showOnlyPanel(cloudSyncView);
        updateMethodCardFocus();

        if (cloudSyncViewModel != null) {
            cloudSyncViewModel.codeLiveData.setValue(new CloudSyncEvent(1, null, null));
            cloudSyncViewModel.ownerLiveData.setValue(new SyncStatusEvent(1, null, null));
        }
        if (cloudCodeInput != null) {
            cloudCodeInput.setText(null);
        }
        if (cloudSyncStatus != null) {
            setStatusColor(R.color.text_secondary);
            cloudSyncStatus.setText(R.string.cloud_sync_description);
        }
        if (cloudSyncProgress != null) {
            cloudSyncProgress.setVisibility(View.GONE);
        }

        if (cloudContentContainer != null && cloudContentContainer.getVisibility() == View.VISIBLE) {
            pendingFocusRestore = false;
            if (cloudCodeInput != null) {
                cloudCodeInput.postDelayed(new ConnectionMenuRunnable(this, 0),
                        120L);
            }
        } else if (googleSignInButton != null) {
            googleSignInButton.requestFocus();
        }
    }

    /**
     * Acts at most once per raised flag: the cloud panel and its content must both be visible, and
     * the flag is cleared before the delayed focus is scheduled.
     */
    public final void maybeFocusCloudCode() {
        if (!pendingFocusRestore || cloudSyncView == null || cloudSyncView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (cloudContentContainer == null || cloudContentContainer.getVisibility() != View.VISIBLE) {
            return;
        }

        pendingFocusRestore = false;
        if (cloudCodeInput != null) {
            cloudCodeInput.postDelayed(new ConnectionMenuRunnable(this, 0),
                    120L);
        }
    }

    /**
     * Skipped when the fragment is detached, because no context is then available to resolve the
     * colour.
     */
    public final void setStatusColor(int colorRes) {
        if (cloudSyncStatus == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        cloudSyncStatus.setTextColor(
                ThemeHelper.resolveColorResource(colorRes, context));
    }

    /**
     * Skipped when detached. The dialog is passed through DialogUtils.setupDialog before it is
     * shown.
     */
    public final void showErrorDialog(String message) {
        if (getContext() == null) return;
        
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.text_erreur)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, new DismissDialogClickListener(
                        3))
                .setCancelable(true)
                .create();

        DialogUtils.setupDialog(alertDialog, null);
        alertDialog.show();
    }

    /**
     * Told by the intro (PlaylistImportTask mode 0) once a playlist is connected: the QR pairing
     * session is no longer needed, so it is ended (node deleted, listener and timeout cleared).
     */
    public final void onPlaylistConnected() {
        endPairingSession();
    }
}
