/*
 * Runs the premium screen: onCreate finds the views, builds the horizontal action strip, renders
 * two QR images, asks a Firebase callable for checkout data, hides the store-billing views and
 * observes five view-model LiveData streams. refreshUi is the shared redraw path, running
 * updateTitle, setupFireRedeemViews, updateFireRedeem and the strip rebuild in that order.
 * inUpdate and pendingEnabled merge nested strip rebuilds into one, and changeCounter tags each
 * rebuild. Redeem, restore and pairing state lives in PremiumManager and is changed under its
 * lock. onDestroy releases a pending redeem only when the activity is not being recreated.
 */
package com.albevo.wave_iptv.ui.activities;

import app.callbacks.DelayedAction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.exoplayer.audio.TargetFlagRunnable;
import androidx.media3.ui.MultiDialogClickListener;
import androidx.recyclerview.widget.RecyclerView;

import app.sports.EditorActionHandler;
import app.sports.OptionClickListener;
import app.sports.DialogFocusListener;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.appcheck.internal.b_2;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.SubscriptionViewModel;
import com.albevo.wavetvplayer.R;

import app.callbacks2.SubscriptionCallbacks;
import app.callbacks2.SubscriptionKeyListener;
import app.callbacks2.SubscriptionObserver;
import app.callbacks2.SubscriptionClickListener;
import app.callbacks2.GroupLockRunnable;
import app.callbacks2.SubscriptionUiRunnable;
import app.callbacks2.DismissHandler;
import app.callbacks2.FocusRecyclerItemRunnable;
import app.callbacks2.CloudSyncTaskListener;
import app.callbacks2.KeyboardLayoutListener;
import app.callbacks2.ChildAttachListener;

import ui.DialogUtils;

import app.content.SyncExecutors;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import films.adapter.ActionItem;
import films.adapter.ActionAdapter;

import app.core.PlaylistCloner;
import app.core.PlaylistUtils;
import app.core.AppUtils;
import app.core.StringUtils;

import app.sync3.NamedRevision;
import app.sync3.PairingJournal;

import account.RedeemRequest;
import account.RedeemResult;
import account.PremiumManager;

import app.theme2.ThemeHelper;
import app.theme2.ThemeUtils;

import app.history.WatchHistorySync;

/**
 * The listener and runnable helpers used here are built with this activity and an integer kind, so
 * one helper class serves several controls; the fields are public and the helpers receive the
 * activity itself.
 */
public class SubscriptionActivity extends BaseActivity {

    /**
     * onCreate reads both extras and then removes them from the activity's intent.
     */
    public static final String EXTRA_AUTO_RESTORE_ON_START = "com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES";
    public static final String EXTRA_RESTORE_CLOSE_ON_SUCCESS = "com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS";
    public static final int REQUEST_CODE = 0;
    public static final int FLAGS = 0;

    public ScrollView scrollView;
    public RecyclerView productsRecycler;
    public RecyclerView plansRecycler;
    public RecyclerView actionsRecycler;
    public ActionAdapter actionsAdapter;
    public TextView statusHeader;
    public TextView renewalDateText;
    public TextView billingFallbackText;
    public TextView plansTitle;
    public TextView premiumTitle;
    public TextView premiumPrice;
    public Button restoreButton;
    public Button enterCodeButton;
    public Button manageButton;
    public ProgressBar loadingIndicator;
    public LinearLayout fireRedeemLayout;
    public EditText fireCodeInput;
    public Button fireRedeemButton;
    public Button fireRedeemTriggerButton;
    public Button fireRevokeButton;
    public Button pairQrButton;
    public View fireRedeemContainer;
    public ProgressBar fireRedeemProgress;
    public TextView fireRedeemStatus;
    public TextView lastRedeemCodeText;
    public MaterialCardView benefitsCard;
    public Button toggleBenefitsButton;
    public LinearLayout externalCheckoutLayout;
    public ImageView qrCheckoutImage;
    public ImageView companionQrImage;
    /** The view that holds focus while no action has it; GroupLockRunnable moves focus off it into the rebuilt action list. Nothing in this screen sets one, so it stays null. */
    public View focusAnchor;
    /**
     * Redeem and revoke busy flags; updateFireRedeemButtons reads them to show the progress bar
     * and to disable controls.
     */
    public boolean redeemInProgress = false;
    public boolean revokeInProgress = false;
    /**
     * True while the code input is expanded for typing; onBackPressed checks it first so Back
     * hides the keyboard instead of leaving the screen.
     */
    public boolean fireRedeemExpanded = false;
    /**
     * Tracks whether layoutListener is registered on the decor view's ViewTreeObserver, so
     * setupFireRedeemViews adds it once and onDestroy removes it once.
     */
    public boolean globalLayoutAttached = false;
    /**
     * Copy of updateFireRedeem's showInput; updateFocusChain and updateFireRedeemButtons use it to
     * decide whether the input and redeem button can take focus or be enabled.
     */
    public boolean fireInputVisible = false;
    /**
     * Copy of updateFireRedeem's premiumAnchor; it gates the revoke button's focusability and
     * enabled state.
     */
    public boolean revokeVisible = false;
    public boolean benefitsExpanded = false;
    /**
     * Set by the first refreshUi or updateFireRedeem; before that hideRunnable is scheduled after
     * 220 ms, afterwards it is reposted to run on the next message loop pass.
     */
    public boolean updateScheduled = false;
    public boolean fireSetupDone = false;
    /**
     * Set while refreshUi runs; updateActionItems then only records its preserveFocus flag in
     * pendingEnabled and returns.
     */
    public boolean inUpdate = false;
    public boolean pendingEnabled = true;
    /**
     * Incremented on every strip rebuild; its new value travels with the rebuilt list to
     * GroupLockRunnable as a token.
     */
    public long changeCounter = 0L;
    /**
     * The restore dialog currently built and the purchase it was built for; showRestoreDialog uses
     * the pair to avoid stacking a second dialog for the same purchase.
     */
    public AlertDialog activeDialog;
    public PlaylistCloner pendingPurchase;
    /**
     * Set at the start of onDestroy, so a restore dialog requested after teardown began is not
     * shown.
     */
    public boolean destroyed;
    // Set between onPause and onResume; redeem results that arrive meanwhile are dropped.
    public boolean paused;

    /**
     * Singleton fetched in onCreate; most methods null-check it because updateTitle and friends
     * can run before it exists.
     */
    public PremiumManager premiumManager;
    /**
     * Posted on fireRedeemLayout by scheduleHide, updateFireRedeem and updateFireRedeemButtons,
     * and removed in onDestroy so it cannot run after teardown.
     */
    public final DelayedAction hideRunnable = new DelayedAction(this, 9);
    // Main-thread handler that dialog callbacks post to, so their work runs after the callback returns.
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final KeyboardLayoutListener layoutListener = new KeyboardLayoutListener(this, 0);

    /**
     * Pairing dialog and its journal; updatePairingStatus only applies updates while both are set
     * and the dialog is showing, and onDestroy clears both.
     */
    public AlertDialog pairingDialog;
    public PairingJournal pairingJournal;
    /**
     * Assigned in onCreate only after the first updateLastRedeemCode and updateTitle calls, so
     * those run with premiumManager alone.
     */
    public SubscriptionViewModel viewModel;
    /**
     * The last code submitted by submitFireCode, already stripped of whitespace and uppercased.
     */
    public String lastRedeemCode = "";
    public boolean restoreInProgress = false;
    public boolean autoRestoreOnStart = false;
    /**
     * When true, finishRestoreIfDone closes the screen once a restore ends with premium active; it
     * is cleared after the first such close.
     */
    public boolean closeOnRestoreSuccess = false;

    public SubscriptionActivity() {
        // Registration is done during construction because the Activity Result API accepts
        // registrations only before the activity reaches STARTED; results go to
        // SubscriptionCallbacks kind 1.
        registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new SubscriptionCallbacks(this, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // Both flags default to false when the extras are missing; removing them and calling
        // setIntent means later getIntent calls in this instance no longer carry them.
        Intent incoming = getIntent();
        if (incoming != null) {
            autoRestoreOnStart = incoming.getBooleanExtra(EXTRA_AUTO_RESTORE_ON_START, false);
            closeOnRestoreSuccess = incoming.getBooleanExtra(EXTRA_RESTORE_CLOSE_ON_SUCCESS, false);
            incoming.removeExtra(EXTRA_AUTO_RESTORE_ON_START);
            incoming.removeExtra(EXTRA_RESTORE_CLOSE_ON_SUCCESS);
            setIntent(incoming);
        }

        // Any view may be absent from the layout, which is why most later code null-checks these
        // fields.
        scrollView = findViewById(R.id.subscriptionScroll);
        productsRecycler = findViewById(R.id.recyclerViewProducts);
        plansRecycler = findViewById(R.id.recyclerViewSubscriptionPlans);
        actionsRecycler = findViewById(R.id.recyclerViewSubscriptionActions);
        statusHeader = findViewById(R.id.textViewStatusHeader);
        renewalDateText = findViewById(R.id.textViewRenewalDate);
        billingFallbackText = findViewById(R.id.textViewBillingFallback);
        plansTitle = findViewById(R.id.textViewPlansTitle);
        premiumTitle = findViewById(R.id.textPremiumCheckoutOfferTitle);
        premiumPrice = findViewById(R.id.textPremiumCheckoutOfferPrice);
        restoreButton = findViewById(R.id.buttonRestorePurchases);
        enterCodeButton = findViewById(R.id.buttonEnterPremiumCode);
        manageButton = findViewById(R.id.buttonManageSubscriptions);
        loadingIndicator = findViewById(R.id.progressBarLoading);
        fireRedeemLayout = findViewById(R.id.layoutFireRedeem);
        fireCodeInput = findViewById(R.id.editTextFireCode);
        fireRedeemButton = findViewById(R.id.buttonFireRedeem);
        fireRedeemTriggerButton = findViewById(R.id.buttonFireRedeemTrigger);
        fireRevokeButton = findViewById(R.id.buttonFireRevokeDevice);
        pairQrButton = findViewById(R.id.buttonPairPremiumQr);
        fireRedeemContainer = findViewById(R.id.fireRedeemInputContainer);
        fireRedeemProgress = findViewById(R.id.progressFireRedeem);
        fireRedeemStatus = findViewById(R.id.textFireRedeemStatus);
        lastRedeemCodeText = findViewById(R.id.textViewLastRedeemCode);
        benefitsCard = findViewById(R.id.cardPremiumBenefits);
        toggleBenefitsButton = findViewById(R.id.buttonTogglePremiumBenefits);
        externalCheckoutLayout = findViewById(R.id.layoutExternalCheckout);
        qrCheckoutImage = findViewById(R.id.imageQrWaveoCheckout);
        companionQrImage = findViewById(R.id.imageQrWaveoCompanion);
        // The action strip uses StickyLinearLayoutManager with one sticky item and an anchor
        // fraction of 0.28; clearing the item animator makes list updates apply without change
        // animations, and the strip's key listener is attached through a child-attach listener.
        if (actionsRecycler != null) {
            StickyLinearLayoutManager actionsLayoutManager = new StickyLinearLayoutManager(0);
            actionsLayoutManager.setStickyCount(1);
            actionsLayoutManager.setAnchorFraction(0.28f);
            actionsRecycler.setLayoutManager(actionsLayoutManager);
            actionsRecycler.setHasFixedSize(false);
            actionsRecycler.setItemAnimator(null);
            actionsAdapter = new ActionAdapter(
                    new SubscriptionCallbacks(this, 0),
                    null,
                    R.layout.item_subscription_action_strip,
                    true
            );
            actionsRecycler.setAdapter(actionsAdapter);
            SubscriptionKeyListener actionKeyListener = new SubscriptionKeyListener(this, 1);
            actionsRecycler.addOnChildAttachStateChangeListener(new ChildAttachListener(actionKeyListener, 0));
        }

        premiumManager = PremiumManager.getInstance(this);
        if (billingFallbackText != null) {
            billingFallbackText.setVisibility(View.GONE);
        }
        // The external checkout block is always shown; it carries a QR code for a web checkout
        // page and one for a companion app download.
        if (externalCheckoutLayout != null) {
            externalCheckoutLayout.setVisibility(View.VISIBLE);
            // The page address is the site base, a language segment and the codes tab path. German
            // and French pass through the device language, the eleven other listed languages map
            // to themselves, and anything else uses "en"; for example a device language of "ja"
            // gives "en" and "fr" gives "fr".
            String checkoutUrl = androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(new StringBuilder("https://www.tvportal.example/"),
                    switch (Locale.getDefault().getLanguage()) {
                        case "de", "fr" -> Locale.getDefault().getLanguage();
                        case "it" -> "it";
                        case "nl" -> "nl";
                        case "pt" -> "pt";
                        case "es" -> "es";
                        case "ar" -> "ar";
                        case "pl" -> "pl";
                        case "fi" -> "fi";
                        case "tr" -> "tr";
                        case "el" -> "el";
                        case "hr" -> "hr";
                        default -> "en";
                    }, "/account?tab=codes");
            if (qrCheckoutImage != null && !TextUtils.isEmpty(checkoutUrl)) {
                // AppUtils.createQrCode receives 420 and the address; a null bitmap leaves the
                // image view as it was.
                Bitmap qrBitmap = AppUtils.createQrCode(420, checkoutUrl);
                if (qrBitmap != null) {
                    qrCheckoutImage.setImageBitmap(qrBitmap);
                }
            }
            String qrMobileUrl = "https://www.tvportal.example/api/download/latest-apk?" + "app=companion";
            if (companionQrImage != null && !TextUtils.isEmpty(qrMobileUrl)) {
                Bitmap mobileQr = AppUtils.createQrCode(420, qrMobileUrl);
                if (mobileQr != null) {
                    companionQrImage.setImageBitmap(mobileQr);
                }
            }
            // The price is cleared and hidden before the callable runs; the callable goes to the
            // "europe-west1" region with the device's BCP-47 language tag, success goes to
            // SubscriptionCallbacks kind 2 and failure to ThrowHelper(7).
            if (premiumPrice != null) {
                premiumPrice.setText(null);
                premiumPrice.setVisibility(View.GONE);
                Map<String, Object> data = new HashMap<>();
                data.put("locale", Locale.getDefault().toLanguageTag());
                FirebaseFunctions.getInstance("europe-west1")
                        .getHttpsCallable("getPremiumCheckoutConfig")
                        .call(data)
                        .addOnSuccessListener(new SubscriptionCallbacks(this, 2))
                        .addOnFailureListener(new ThrowHelper(7));
            }
        }
        // Store-billing views (products, plans, restore, manage, spinner, plans title) are hidden
        // and the code redeem layout is shown in their place.
        if (productsRecycler != null) {
            productsRecycler.setVisibility(View.GONE);
        }
        if (plansRecycler != null) {
            plansRecycler.setVisibility(View.GONE);
        }
        if (restoreButton != null) {
            restoreButton.setVisibility(View.GONE);
        }
        if (manageButton != null) {
            manageButton.setVisibility(View.GONE);
        }
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if (fireRedeemLayout != null) {
            fireRedeemLayout.setVisibility(View.VISIBLE);
        }
        if (plansTitle != null) {
            plansTitle.setVisibility(View.GONE);
        }
        // The benefits card's top margin is capped at 8 dp but never raised; at density 2.0 the
        // cap is 16 px, so a 24 px margin becomes 16 px while a 10 px margin stays.
        if (benefitsCard != null) {
            ViewGroup.LayoutParams lp = benefitsCard.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams mlp) {
                int desiredTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());
                if (mlp.topMargin > desiredTopMargin) {
                    mlp.topMargin = desiredTopMargin;
                    benefitsCard.setLayoutParams(mlp);
                }
            }
        }

        if (viewModel != null) {
            Boolean premiumObj = (Boolean) viewModel.premiumRepository.purchaseStatus.getValue();
        }
        // Runs before viewModel exists, so the shown code depends only on premiumManager.
        updateLastRedeemCode(null);
        if (StringUtils.hideProducts && productsRecycler != null) {
            productsRecycler.setVisibility(View.GONE);
        }
        updateTitle(null);
        // The ViewModel survives configuration changes, so the repositories and their LiveData
        // outlive a recreated activity; each observer is tied to this activity's lifecycle and
        // stops at destruction.
        viewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);
        viewModel.premiumRepository.purchaseStatus.observe(this, new SubscriptionObserver(this, 0));
        viewModel.premiumRepository.messageEvent.observe(this, new SubscriptionObserver(this, 1));
        viewModel.premiumRepository.redeemStatus.observe(this, new SubscriptionObserver(this, 2));
        viewModel.purchaseRepository.stateLiveData.observe(this, new SubscriptionObserver(this, 3));
        viewModel.premiumRepository.premiumActive.observe(this, new SubscriptionObserver(this, 4));

        // restoreButton is hidden above, yet keeps a click listener (kind 0); the other buttons
        // get listeners only when present.
        restoreButton.setOnClickListener(new SubscriptionClickListener(this, 0));
        if (enterCodeButton != null) {
            enterCodeButton.setOnClickListener(new OptionClickListener(this, 1));
        }
        if (toggleBenefitsButton != null) {
            toggleBenefitsButton.setOnClickListener(new SubscriptionClickListener(this, 1));
        }
        if (pairQrButton != null) {
            pairQrButton.setOnClickListener(new SubscriptionClickListener(this, 2));
        }

        // purchaseStatus may hold no value yet, giving null; resolvePremium then relies on
        // premiumManager alone.
        Boolean initialPremium = viewModel != null ? (Boolean) viewModel.premiumRepository.purchaseStatus.getValue() : null;
        refreshUi(initialPremium);

        if (autoRestoreOnStart) {
            autoRestoreOnStart = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Cleared before refreshing so redeem results arriving from now on are handled again.
        paused = false;
        refreshUi(viewModel != null ? (Boolean) viewModel.premiumRepository.purchaseStatus.getValue() : null);
        if (viewModel != null) {
            PremiumManager repository = viewModel.premiumRepository;
            // A status refresh is requested only while premium is inactive, no redeem result with
            // code 2 is pending and the result's installation is not the one the repository is
            // waiting on.
            if (!Boolean.TRUE.equals(repository.premiumActive.getValue())) {
                RedeemResult status = (RedeemResult) repository.redeemStatus.getValue();
                if (status != null) {
                    if (status.code == 2) {
                        return;
                    }
                    PlaylistCloner installation = status.data;
                    if (installation != null && repository.isPendingFor(installation)) {
                        return;
                    }
                }
                // Also skipped while pairing is at revision 1, which updatePairingStatus shows as
                // waiting; otherwise it needs a stored access code or a "remotePremiumOwnerUid"
                // preference, else there is nothing to refresh against.
                NamedRevision pairing = (NamedRevision) viewModel.purchaseRepository.stateLiveData.getValue();
                if ((pairing == null || pairing.revision != 1)
                        && (!TextUtils.isEmpty(repository.getAccessCode())
                        || !TextUtils.isEmpty(repository.preferences.getString("remotePremiumOwnerUid", null)))) {
                    repository.refreshPremiumStatus(null, false);
                }
            }
        }
    }

    @Override
    public final void onPause() {
        // Set before super.onPause so results arriving during the pause are already dropped.
        paused = true;
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Set first so any dialog request reached during the rest of teardown sees it.
        destroyed = true;
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        // On a configuration change the ViewModel and its repository survive, so the pending
        // redeem is kept for the recreated activity; only a real finish bumps redeemGeneration and
        // releases the pending redeem's response, both under the repository lock.
        if (!isChangingConfigurations() && viewModel != null) {
            PremiumManager repository = viewModel.premiumRepository;
            synchronized (repository.lock) {
                repository.redeemGeneration += 1L;
                RedeemRequest pending = repository.pendingRedeem;
                if (pending != null) {
                    repository.releasePending((PlaylistCloner) pending.response);
                }
            }
        }
        // ViewTreeObserver throws IllegalStateException when used after it is no longer alive, so
        // removal happens only on a live observer and the flag is cleared either way.
        if (globalLayoutAttached) {
            ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
            if (observer != null && observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(layoutListener);
            }
            globalLayoutAttached = false;
        }
        if (fireRedeemLayout != null) {
            fireRedeemLayout.removeCallbacks(hideRunnable);
        }
        if (pairingDialog != null) {
            pairingDialog.dismiss();
        }
        pairingJournal = null;
        pairingDialog = null;
        super.onDestroy();
    }

    /**
     * Clamps negative delays to 0 and removes any earlier posting first, so at most one
     * hideRunnable is pending; scheduleHide(-5) posts it with no delay.
     */
    private void scheduleHide(long ms) {
        View prompt = fireRedeemLayout;
        if (prompt == null) return;
        prompt.removeCallbacks(hideRunnable);
        prompt.postDelayed(hideRunnable, Math.max(0, ms));
    }

    /**
     * The outermost call sets pendingEnabled to true and inUpdate to true; nested
     * updateActionItems calls from updateFireRedeem, updateFireRedeemButtons and below only AND
     * their flag into pendingEnabled. The finally block restores inUpdate and, for the outermost
     * call alone, rebuilds the strip once with the merged flag. A nested refreshUi leaves both
     * flags to the outer call.
     */
    public final void refreshUi(@Nullable Boolean premiumHint) {
        // Nested refreshes defer the action strip update until the outermost call finishes.
        boolean wasInUpdate = inUpdate;
        if (!wasInUpdate) {
            pendingEnabled = true;
        }
        inUpdate = true;
        try {
            updateTitle(premiumHint);
            if (enterCodeButton != null) {
                enterCodeButton.setVisibility(View.GONE);
            }
            if (manageButton != null) {
                manageButton.setVisibility(View.GONE);
            }
            if (fireRedeemLayout != null) {
                // setupFireRedeemViews returns at once after its first run; the layout is forced
                // visible so updateFireRedeem, which returns early for a hidden layout, can decide
                // again whether to hide it.
                setupFireRedeemViews();
                fireRedeemLayout.setVisibility(View.VISIBLE);
            }
            updateFireRedeem(resolvePremium(premiumHint));
            updateLastRedeemCode(null);
            if (pairQrButton != null) {
                // The pairing button disappears once the account has premium by the
                // hasPremiumAccount rule.
                pairQrButton.setVisibility(hasPremiumAccount() ? View.GONE : View.VISIBLE);
                updateActionItems(true);
            }
            if (!updateScheduled) {
                updateScheduled = true;
                scheduleHide(220);
            }
        } finally {
            inUpdate = wasInUpdate;
            if (!wasInUpdate) {
                boolean preserveFocus = pendingEnabled;
                pendingEnabled = true;
                updateActionItems(preserveFocus);
            }
        }
    }

    /**
     * Adds an item only for a visible button with non-empty text; the item copies the button's
     * text and enabled state, so a disabled button gives a disabled item, and a hidden button
     * gives no item at all.
     */
    public static void addActionButton(
            @NonNull ArrayList<ActionItem> actions,
            long id,
            @Nullable Button button,
            int iconResId,
            boolean primaryAction,
            boolean selected
    ) {
        if (button == null || button.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = button.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        actions.add(new ActionItem(id, text.toString(), iconResId, button.isEnabled(), selected, primaryAction, false));
    }

    /**
     * Rebuilds the strip from the current buttons. Inside refreshUi it only records the flag;
     * without an adapter or recycler it does nothing.
     */
    public final void updateActionItems(boolean preserveFocus) {
        if (inUpdate) {
            pendingEnabled = pendingEnabled && preserveFocus;
            return;
        }
        if (actionsAdapter == null || actionsRecycler == null) {
            return;
        }
        // The focused action is found through the ActionItem stored as the focused view's tag; its
        // id lets the callback restore focus to the same action after the rebuild.
        Long focusedId = null;
        if (preserveFocus && actionsRecycler != null) {
            View focused = actionsRecycler.findFocus();
            Object tag = focused != null ? focused.getTag() : null;
            if (tag instanceof ActionItem) {
                focusedId = ((ActionItem) tag).id;
            }
        }
        // Read before submitList replaces the item views, which may drop the current focus.
        boolean hasFocus = preserveFocus && actionsRecycler.hasFocus();

        // Items keep a fixed order with stable ids 1 to 6; ids 1 and 4 are marked primary, and id
        // 6 is selected while the benefits card is open.
        final long token = ++changeCounter;
        ArrayList<ActionItem> actions = new ArrayList<>();
        addActionButton(actions, 1, fireRedeemTriggerButton, R.drawable.ic_key, true, false);
        addActionButton(actions, 2, pairQrButton, R.drawable.ic_qr_code, false, false);
        addActionButton(actions, 3, restoreButton, R.drawable.ic_refresh, false, false);
        addActionButton(actions, 4, enterCodeButton, R.drawable.ic_key, true, false);
        addActionButton(actions, 5, manageButton, R.drawable.ic_link_outline, false, false);
        addActionButton(actions, 6, toggleBenefitsButton, R.drawable.ic_info_outline, false, benefitsExpanded);

        // The callback gets the token, the new list and the focus state captured above; because
        // changeCounter grows on every rebuild, each submission carries a distinct token.
        actionsAdapter.submitList(actions, new GroupLockRunnable(
                this,
                token,
                actions,
                preserveFocus,
                hasFocus,
                focusedId
        ));
    }
    /**
     * Typed text is normalized the same way as in submitFireCode, so " ab 12 " counts as the code
     * "AB12". Candidates in order are the redeem button when a code is typed and the panel is
     * open, then the trigger, the redeem button, the revoke button and the input.
     */
    public final void focusFirstAction() {
        CharSequence typed = fireCodeInput != null ? fireCodeInput.getText() : null;
        String normalized = typed != null ? typed.toString().replaceAll("\\s+", "").toUpperCase(java.util.Locale.ROOT) : "";
        boolean hasCode = !normalized.isEmpty();

        View prioritaryFocus = null;
        if (hasCode
                && fireRedeemContainer != null
                && fireRedeemContainer.getVisibility() == View.VISIBLE
                && fireRedeemButton != null
                && fireRedeemButton.isShown()
                && fireRedeemButton.isEnabled()) {
            prioritaryFocus = fireRedeemButton;
        } else if (fireRedeemTriggerButton != null && fireRedeemTriggerButton.isShown() && fireRedeemTriggerButton.isEnabled()) {
            prioritaryFocus = fireRedeemTriggerButton;
        } else if (fireRedeemButton != null && fireRedeemButton.isShown() && fireRedeemButton.isEnabled()) {
            prioritaryFocus = fireRedeemButton;
        } else if (fireRevokeButton != null && fireRevokeButton.isShown() && fireRevokeButton.isEnabled()) {
            prioritaryFocus = fireRevokeButton;
        } else if (fireCodeInput != null && fireCodeInput.isShown() && fireCodeInput.isEnabled()) {
            prioritaryFocus = fireCodeInput;
        }

        // Only the first matching candidate is tried; isFocusableVisible also requires it to be
        // focusable, and if it is not, focus goes to the strip instead.
        if (prioritaryFocus != null && SubscriptionActivity.isFocusableVisible(prioritaryFocus)) {
            if (!prioritaryFocus.hasFocus()) {
                prioritaryFocus.requestFocus();
            }
            return;
        }

        focusAnyAction();
    }

    /**
     * Tries ids in the order 1, 4, 2, 6, 3, 5, so both primary key actions come first, then
     * pairing, benefits, restore and manage.
     */
    public final boolean focusAnyAction() {
        if (focusActionById(1) || focusActionById(4) || focusActionById(2) || focusActionById(6)
                || focusActionById(3) || focusActionById(5)) {
            return true;
        }
        return false;
    }

    /**
     * Picks the first enabled item with the id, scrolls it into place and posts the focus request
     * so it runs after the scroll has laid out the item. Returning true means the request was
     * posted, not that focus has already moved.
     */
    public final boolean focusActionById(long id) {
        if (actionsAdapter == null || actionsRecycler == null || actionsRecycler.getVisibility() != View.VISIBLE) {
            return false;
        }
        for (int i = 0; i < actionsAdapter.getItemCount(); i++) {
            ActionItem item = actionsAdapter.getItem(i);
            if (item != null && item.id == id && item.enabled) {
                RecyclerView.LayoutManager layoutManager = actionsRecycler.getLayoutManager();
                if (layoutManager instanceof StickyLinearLayoutManager) {
                    ((StickyLinearLayoutManager) layoutManager).scrollToPositionSticky(actionsRecycler, i);
                } else {
                    actionsRecycler.scrollToPosition(i);
                }
                actionsRecycler.post(new FocusRecyclerItemRunnable(this, i, 0));
                return true;
            }
        }
        return false;
    }

    /**
     * The manager's answer wins; the hint is used only when there is no manager or it throws. With
     * hint TRUE and a manager saying false, the result is false.
     */
    public final boolean resolvePremium(@Nullable Boolean premiumHint) {
        if (premiumManager == null) {
            return Boolean.TRUE.equals(premiumHint);
        }
        try {
            return premiumManager.isPremiumActive();
        } catch (Exception e) {
            return Boolean.TRUE.equals(premiumHint);
        }
    }

    /**
     * Expanding passes false to updateActionItems so the rebuild does not restore strip focus,
     * while collapsing passes true.
     */
    public final void setBenefitsExpanded(boolean expanded) {
        benefitsExpanded = expanded;
        if (benefitsCard != null) {
            benefitsCard.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        if (toggleBenefitsButton != null) {
            toggleBenefitsButton.setText(expanded
                    ? R.string.premium_checkout_hide_benefits
                    : R.string.premium_checkout_view_benefits);
        }
        boolean actionsEnabled = !expanded;
        updateActionItems(actionsEnabled);
        if (scrollView != null) {
            scrollView.post(new TargetFlagRunnable(4, this, expanded));
        }
    }


    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                && benefitsExpanded) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && benefitsCard != null) {
                View parent = currentFocus;
                while (parent != null) {
                    if (parent == benefitsCard) {
                        setBenefitsExpanded(false);
                        return true;
                    }
                    ViewParent p = parent.getParent();
                    if (p instanceof View) {
                        parent = (View) p;
                    } else {
                        break;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public final void onBackPressed() {
        if (fireRedeemContainer != null && fireRedeemContainer.getVisibility() == View.VISIBLE) {
            if (fireRedeemExpanded) {
                hideFireKeyboard();
                return;
            }
            if (fireCodeInput != null && fireCodeInput.hasFocus()) {
                hideFireKeyboard();
                return;
            }
        }
        if (benefitsExpanded) {
            setBenefitsExpanded(false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The first press reveals the code panel; once the panel is visible the focus routes are
     * refreshed and SubscriptionUiRunnable kind 1 is posted to the input. showFireRedeemPanel
     * calls back here only when the panel is already visible, so the two never loop. Without a
     * container the panel step is skipped.
     */
    public final void onFireRedeemTrigger() {
        if (fireCodeInput == null) {
            return;
        }
        if (fireRedeemContainer != null && fireRedeemContainer.getVisibility() != View.VISIBLE) {
            showFireRedeemPanel();
            return;
        }
        updateFocusChain();
        fireCodeInput.post(new SubscriptionUiRunnable(this, 1));
    }

    /**
     * A null message leaves the status view unchanged, including any earlier text.
     */
    public final void showFireRedeemStatus(int colorRes, @Nullable String message) {
        if (fireRedeemStatus == null || message == null) {
            return;
        }
        fireRedeemStatus.setVisibility(View.VISIBLE);
        fireRedeemStatus.setText(message);
        fireRedeemStatus.setTextColor(ThemeHelper.resolveColorResource(colorRes, this));
    }

    // The empty-code status that submitFireCode shows.
    public final void showNoCodeError() {
        showFireRedeemStatus(R.color.error_color, getString(R.string.fire_redeem_status_error_invalid));
    }

    // A redeem or a revoke is running (updateFireRedeemButtons' busy).
    public final boolean isBusy() {
        return redeemInProgress || revokeInProgress;
    }

    /**
     * Without an account or ID token nothing starts; the error toast is shown only for interactive
     * sign-ins. The listeners hold the activity through a WeakReference so the pending task does
     * not keep a destroyed activity alive.
     */
    public final void signInWithGoogle(@Nullable GoogleSignInAccount account, boolean interactive) {
        if (account == null || TextUtils.isEmpty(account.getIdToken())) {
            if (interactive) {
                PlaylistUtils.makeWaveToast(this, getString(R.string.cloud_sync_sign_in_error_generic), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        WeakReference<SubscriptionActivity> ref =
                new WeakReference<>(this);
        GoogleAuthProvider.getCredential(account.getIdToken(), null);
        ExecutorService executor = SyncExecutors.singleThreadExecutor;
        Task task;
        // The credential sign-in always fails with the "play_auth_required" marker.
        synchronized (SyncExecutors.class) {
            task = Tasks.forException(new IllegalStateException("play_auth_required"));
        }
        task.addOnSuccessListener(new CloudSyncTaskListener(ref, 0))
                .addOnFailureListener(new b_2(2, ref, interactive));
    }

    /**
     * Rebuilds D-pad routes from current visibility. The strip's down target is the input, else
     * the revoke button; the input's down target is redeem, else revoke; redeem and revoke point
     * left and right at each other. For an anchored premium account (revoke only), the strip goes
     * down to revoke and revoke goes up to the strip.
     */
    public final void updateFocusChain() {
        boolean fireVisible = fireRedeemContainer != null && fireRedeemContainer.getVisibility() == View.VISIBLE;
        boolean actionsVisible = actionsRecycler != null && actionsRecycler.getVisibility() == View.VISIBLE;
        boolean inputVisible = fireVisible && fireCodeInput != null && fireCodeInput.getVisibility() == View.VISIBLE;
        boolean redeemVisible = fireVisible && fireRedeemButton != null && fireRedeemButton.getVisibility() == View.VISIBLE;
        boolean revokeVisibleNow = fireVisible && fireRevokeButton != null && fireRevokeButton.getVisibility() == View.VISIBLE;
        if (actionsRecycler != null) {
            int firstRowTarget = inputVisible ? R.id.editTextFireCode
                : revokeVisibleNow ? R.id.buttonFireRevokeDevice
                : View.NO_ID;
            actionsRecycler.setNextFocusDownId(firstRowTarget);
        }
        if (fireCodeInput != null) {
            // Visibility alone is not enough: the input and redeem button also need
            // fireInputVisible and the revoke button needs revokeVisible, so controls
            // updateFireRedeem hid cannot take focus.
            fireCodeInput.setFocusable(inputVisible && fireInputVisible);
            fireCodeInput.setFocusableInTouchMode(inputVisible && fireInputVisible);
            fireCodeInput.setNextFocusUpId(actionsVisible ? R.id.recyclerViewSubscriptionActions : View.NO_ID);
            fireCodeInput.setNextFocusDownId(redeemVisible ? R.id.buttonFireRedeem : (revokeVisibleNow ? R.id.buttonFireRevokeDevice : View.NO_ID));
        }
        if (fireRedeemButton != null) {
            fireRedeemButton.setFocusable(redeemVisible && fireInputVisible);
            fireRedeemButton.setFocusableInTouchMode(redeemVisible && fireInputVisible);
            fireRedeemButton.setNextFocusUpId(inputVisible ? R.id.editTextFireCode : View.NO_ID);
            fireRedeemButton.setNextFocusDownId(View.NO_ID);
            fireRedeemButton.setNextFocusRightId(revokeVisibleNow ? R.id.buttonFireRevokeDevice : View.NO_ID);
            fireRedeemButton.setNextFocusLeftId(revokeVisibleNow ? R.id.buttonFireRevokeDevice : View.NO_ID);
        }
        if (fireRevokeButton != null) {
            fireRevokeButton.setFocusable(revokeVisibleNow && revokeVisible);
            fireRevokeButton.setFocusableInTouchMode(revokeVisibleNow && revokeVisible);
            fireRevokeButton.setNextFocusUpId(inputVisible ? R.id.editTextFireCode : (actionsVisible ? R.id.recyclerViewSubscriptionActions : View.NO_ID));
            fireRevokeButton.setNextFocusDownId(View.NO_ID);
            fireRevokeButton.setNextFocusRightId(redeemVisible ? R.id.buttonFireRedeem : View.NO_ID);
            fireRevokeButton.setNextFocusLeftId(redeemVisible ? R.id.buttonFireRedeem : View.NO_ID);
        }
     }

    /**
     * True when focus is on the screen's top row: the action strip is not shown, and the focused
     * view is the one the strip's down move would land on (the code input, else the revoke button;
     * updateFocusChain's firstRowTarget). Nothing focusable is above it, so DPAD_UP is held there.
     */
    public final boolean isOnFirstRow() {
        boolean actionsVisible = actionsRecycler != null && actionsRecycler.getVisibility() == View.VISIBLE;
        if (actionsVisible) {
            return false;
        }
        boolean fireVisible = fireRedeemContainer != null && fireRedeemContainer.getVisibility() == View.VISIBLE;
        boolean inputVisible = fireVisible && fireCodeInput != null && fireCodeInput.getVisibility() == View.VISIBLE;
        boolean revokeVisibleNow = fireVisible && fireRevokeButton != null && fireRevokeButton.getVisibility() == View.VISIBLE;
        View firstRow = inputVisible ? fireCodeInput : (revokeVisibleNow ? fireRevokeButton : null);
        return firstRow != null && firstRow.hasFocus();
    }

    /**
     * premiumAnchor holds when the device record has premium or a stored code is lifetime. The
     * input is shown when premium is inactive, or is an active non-lifetime free trial, and there
     * is no anchor. Inactive and unlinked shows the input, trigger and redeem; anchored shows only
     * revoke plus the "already linked" status; active, non-trial and unlinked hides the whole
     * layout.
     */
    public final void updateFireRedeem(boolean premiumActive) {
        if (fireRedeemLayout == null || fireRedeemLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        String storedCode = premiumManager != null ? premiumManager.getAccessCode() : null;
        boolean hasCode = !TextUtils.isEmpty(storedCode);
        boolean lifetime = premiumManager != null && premiumManager.isLifetime();
        WatchHistorySync device = premiumManager != null ? premiumManager.getDevice() : null;
        boolean premiumAnchor = (device != null && premiumManager.hasPremium(device)) || (hasCode && lifetime);
        boolean premiumSignalsCode = premiumActive && isFreeTrial() && !lifetime;
        boolean showInput = (!premiumActive || premiumSignalsCode) && !premiumAnchor;
        // Premium without an anchor: everything is hidden, including the layout, and the strip and
        // last code are still updated before returning.
        if (!showInput && !premiumAnchor) {
            fireInputVisible = false;
            revokeVisible = false;
            if (fireRedeemTriggerButton != null) {
                fireRedeemTriggerButton.setVisibility(View.GONE);
            }
            if (fireRedeemButton != null) {
                fireRedeemButton.setVisibility(View.GONE);
            }
            if (fireRevokeButton != null) {
                fireRevokeButton.setVisibility(View.GONE);
            }
            if (fireCodeInput != null) {
                fireCodeInput.clearFocus();
                fireCodeInput.setVisibility(View.GONE);
            }
            if (fireRedeemContainer != null) {
                fireRedeemContainer.setVisibility(View.GONE);
            }
            fireRedeemLayout.setVisibility(View.GONE);
            updateActionItems(true);
            updateLastRedeemCode(storedCode);
            return;
        }
        fireRedeemLayout.setVisibility(View.VISIBLE);
        // The container stays shown for an anchored account or if the user already opened it;
        // otherwise it stays hidden until the trigger opens it. It never takes focus itself.
        if (fireRedeemContainer != null) {
            boolean containerVisible = fireRedeemContainer.getVisibility() == View.VISIBLE;
            fireRedeemContainer.setVisibility((premiumAnchor || containerVisible) ? View.VISIBLE : View.GONE);
            fireRedeemContainer.setFocusable(false);
            fireRedeemContainer.setFocusableInTouchMode(false);
        }
        if (fireRedeemTriggerButton != null) {
            fireRedeemTriggerButton.setVisibility(showInput ? View.VISIBLE : View.GONE);
            fireRedeemTriggerButton.setFocusable(showInput);
            fireRedeemTriggerButton.setFocusableInTouchMode(showInput);
        }
        if (fireRedeemButton != null) {
            fireRedeemButton.setVisibility(showInput ? View.VISIBLE : View.GONE);
        }
        if (fireRevokeButton != null) {
            fireRevokeButton.setVisibility(premiumAnchor ? View.VISIBLE : View.GONE);
        }
        if (fireCodeInput != null) {
            fireCodeInput.setVisibility(showInput ? View.VISIBLE : View.GONE);
            if (!showInput) {
                fireCodeInput.clearFocus();
            }
        }
        if (fireRedeemStatus != null) {
            fireRedeemStatus.setFocusable(false);
            fireRedeemStatus.setFocusableInTouchMode(false);
        }
        if (lastRedeemCodeText != null) {
            lastRedeemCodeText.setFocusable(false);
            lastRedeemCodeText.setFocusableInTouchMode(false);
        }
        // These flags must be set before updateFocusChain and updateFireRedeemButtons, which read
        // them.
        fireInputVisible = showInput;
        revokeVisible = premiumAnchor;
        updateFocusChain();
        if (fireRedeemStatus != null) {
            if (premiumAnchor) {
                fireRedeemStatus.setVisibility(View.VISIBLE);
                fireRedeemStatus.setText(getString(R.string.fire_redeem_status_already_linked));
                fireRedeemStatus.setTextColor(ThemeHelper.resolveColorResource(R.color.white, this));
            } else {
                fireRedeemStatus.setVisibility(View.GONE);
            }
        }
        updateFireRedeemButtons();
        // Before the first schedule hideRunnable waits 220 ms; after that any pending run is
        // replaced by one on the next loop pass.
        long dur = 220;
        if (!updateScheduled) {
            updateScheduled = true;
            scheduleHide(dur);
        } else if (updateScheduled) {
            if (fireRedeemLayout != null) {
                fireRedeemLayout.removeCallbacks(hideRunnable);
                fireRedeemLayout.post(hideRunnable);
            }
        }

        updateLastRedeemCode(storedCode);
    }

    /**
     * The code is shown only for accounts hasPremiumAccount accepts, and only when
     * resolveAccessCode returns a non-empty code for the fallback; otherwise the view is cleared
     * and hidden.
     */
    public final void updateLastRedeemCode(@Nullable String fallbackCode) {
        if (lastRedeemCodeText == null) {
            return;
        }
        boolean showCode = hasPremiumAccount();
        if (!showCode) {
            lastRedeemCodeText.setText(null);
            lastRedeemCodeText.setVisibility(View.GONE);
            return;
        }
        String currentCode = premiumManager != null
                ? premiumManager.resolveAccessCode(fallbackCode)
                : null;
        if (currentCode == null || currentCode.isEmpty()) {
            lastRedeemCodeText.setText(null);
            lastRedeemCodeText.setVisibility(View.GONE);
            return;
        }
        String display = getString(R.string.fire_redeem_last_code, currentCode);
        lastRedeemCodeText.setText(display);
        lastRedeemCodeText.setVisibility(View.VISIBLE);
    }

    /**
     * Redeem controls (trigger, redeem button, input) need the input shown and no redeem or revoke
     * running; revoke needs the button shown and no revoke running, so a running redeem does not
     * disable it. Disabled controls drop focus so D-pad focus never sits on a dimmed view.
     */
    public final void updateFireRedeemButtons() {
        boolean busy = redeemInProgress || revokeInProgress;
        if (fireRedeemProgress != null) {
            fireRedeemProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
        boolean redeemEnabled = fireInputVisible && !redeemInProgress && !revokeInProgress;
        if (fireRedeemTriggerButton != null) {
            fireRedeemTriggerButton.setEnabled(redeemEnabled);
            fireRedeemTriggerButton.setAlpha(redeemEnabled ? 1f : 0.5f);
            if (!redeemEnabled && fireRedeemTriggerButton.hasFocus()) {
                fireRedeemTriggerButton.clearFocus();
            }
        }
        if (fireRedeemButton != null) {
            fireRedeemButton.setEnabled(redeemEnabled);
            fireRedeemButton.setAlpha(redeemEnabled ? 1f : 0.5f);
            if (!redeemEnabled && fireRedeemButton.hasFocus()) {
                fireRedeemButton.clearFocus();
            }
        }
        if (fireCodeInput != null) {
            fireCodeInput.setEnabled(redeemEnabled);
            fireCodeInput.setAlpha(redeemEnabled ? 1f : 0.5f);
            if (!redeemEnabled && fireCodeInput.hasFocus()) {
                fireCodeInput.clearFocus();
            }
        }
        boolean revokeEnabled = revokeVisible && !revokeInProgress;
        if (fireRevokeButton != null) {
            fireRevokeButton.setEnabled(revokeEnabled);
            fireRevokeButton.setAlpha(revokeEnabled ? 1f : 0.5f);
            if (!revokeEnabled && fireRevokeButton.hasFocus()) {
                fireRevokeButton.clearFocus();
            }
        }
        // Once both operations are idle and a hide was scheduled before, hideRunnable is reposted
        // to run on the next loop pass.
        if (!redeemInProgress && !revokeInProgress && updateScheduled && fireRedeemLayout != null) {
            fireRedeemLayout.removeCallbacks(hideRunnable);
            fireRedeemLayout.post(hideRunnable);
        }
        updateActionItems(true);
        if (enterCodeButton != null) {
            enterCodeButton.setVisibility(View.GONE);
        }

        Boolean premiumObj = viewModel != null ? (Boolean) viewModel.premiumRepository.purchaseStatus.getValue() : null;
        updateLastRedeemCode(null);
    }

    /**
     * After the inversion "trial" means the manage title applies: premium active and not a free
     * trial gives the manage title, while an active free trial or no premium gives the upgrade
     * title. The same string also becomes the activity title.
     */
    public final void updateTitle(@Nullable Boolean premiumHint) {
        boolean premiumActive = resolvePremium(premiumHint);
        boolean trial = false;
        if (premiumActive) {
            try {
                PremiumManager pm = premiumManager;
                trial = pm != null
                        ? !pm.isLifetime() && pm.hasFreeAccess()
                        : isFreeTrial();
            } catch (Exception ignore) {
                trial = isFreeTrial();
            }
            trial = !trial;
        }
        int titleRes = trial ? R.string.premium_section_manage_title : R.string.premium_section_upgrade_title;
        if (premiumTitle != null) {
            premiumTitle.setText(titleRes);
        }
        setTitle(titleRes);
    }

    /**
     * Updates apply only to the dialog of the pairing whose id matches the job's name. Revision 1
     * shows the spinner and the waiting text, 2 success, 3 expired, and any other value the
     * waiting text without the spinner.
     */
    public final void updatePairingStatus(@Nullable NamedRevision job) {
        AlertDialog localDlg = pairingDialog;
        PairingJournal localJournal = pairingJournal;
        if (job == null || localJournal == null || localDlg == null || !localDlg.isShowing()) return;
        if (isFinishing() || isDestroyed()) return;
        if (!localJournal.pairingId.equals(job.name)) return;
        final int status = job.revision;
        final boolean waiting = (status == 1);
        ProgressBar progressHost = (ProgressBar) localDlg.findViewById(R.id.progressPremiumPairing);
        TextView statusView = (TextView) localDlg.findViewById(R.id.textPremiumPairingStatus);
        if (progressHost != null) {
            progressHost.setVisibility(waiting ? View.VISIBLE : View.GONE);
        }
        if (statusView != null) {
            int messageId;
            if (status == 2) {
                messageId = R.string.premium_pair_qr_success;
            } else if (status == 3) {
                messageId = R.string.premium_pair_qr_expired;
            } else {
                messageId = R.string.premium_pair_qr_waiting;
            }
            statusView.setText(messageId);
        }
    }


    /**
     * Acts once per restore: the flag is cleared first, so a second call does nothing. The screen
     * closes only if the caller asked for it and premium is active, and the request is dropped
     * after that close.
     */
    public final void finishRestoreIfDone() {
        if (!restoreInProgress) {
            return;
        }
        restoreInProgress = false;
        if (restoreButton != null) {
            restoreButton.setEnabled(true);
        }
        updateActionItems(true);
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if (closeOnRestoreSuccess) {
            PremiumManager pm = premiumManager;
            if (pm != null && pm.isPremiumActive()) {
                closeOnRestoreSuccess = false;
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }
        }
    }

    /**
     * A non-lifetime account with free access counts as a trial; otherwise the tier string is read
     * from the view model's repository, falling back to the manager, and must equal "free_trial".
     * Any exception yields false.
     */
    public final boolean isFreeTrial() {
        try {
            PremiumManager pm = premiumManager;
            if (pm != null) {
                boolean free = !pm.isLifetime() && pm.hasFreeAccess();
                if (free) return true;
            }
            String tier = viewModel != null ? viewModel.premiumRepository.getAccessTier() : null;
            if (tier == null && pm != null) tier = pm.getAccessTier();
            return "free_trial".equals(tier);
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Runs its body once; fireSetupDone becomes true even when the layout is missing, so a missing
     * layout is never retried.
     */
    public final void setupFireRedeemViews() {
        if (fireSetupDone) return;
        if (fireRedeemLayout != null) {
            PremiumManager pm = premiumManager != null ? premiumManager : PremiumManager.getInstance(this);
            // For active premium the header shows the trial or premium label on the badge
            // background, and the white text is then replaced by a colour
            // ThemeUtils.readableColorFor picks for that background.
            if (pm.isPremiumActive()) {
                statusHeader.setText(getString(isFreeTrial()
                        ? R.string.ui_essai_gratuit
                        : R.string.ui_formule_premium));
                statusHeader.setTextColor(ThemeHelper.resolveColorResource(R.color.white, this));
                statusHeader.setBackgroundResource(R.drawable.badge_premium_background);
                int legibleOnBackground = ThemeUtils.readableColorFor(this, statusHeader.getBackground(), statusHeader.getCurrentTextColor());
                statusHeader.setTextColor(legibleOnBackground);
                renewalDateText.setVisibility(View.GONE);
                updateLastRedeemCode(pm.getAccessCode());
            }
            // The layout itself never takes focus; FOCUS_AFTER_DESCENDANTS lets its children be
            // tried first.
            fireRedeemLayout.setFocusable(false);
            fireRedeemLayout.setFocusableInTouchMode(false);
            fireRedeemLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (!globalLayoutAttached) {
                ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
                if (observer != null && observer.isAlive()) {
                    observer.addOnGlobalLayoutListener(layoutListener);
                    globalLayoutAttached = true;
                }
            }
            if (fireRedeemContainer != null) {
                fireRedeemContainer.setVisibility(View.GONE);
                fireRedeemContainer.setAlpha(1f);
                fireRedeemContainer.animate().cancel();
            }
            fireRedeemExpanded = false;
            if (fireRedeemStatus != null) {
                fireRedeemStatus.setVisibility(View.GONE);
            }
            if (fireRedeemProgress != null) {
                fireRedeemProgress.setVisibility(View.GONE);
            }
            // Listener kinds 3 to 6 go to the trigger, redeem, revoke and input; the visibilities
            // set here are provisional because refreshUi calls updateFireRedeem right after.
            if (fireRedeemTriggerButton != null) {
                fireRedeemTriggerButton.setOnClickListener(new SubscriptionClickListener(this, 3));
                fireRedeemTriggerButton.setVisibility(View.GONE);
                fireRedeemTriggerButton.setFocusable(false);
                fireRedeemTriggerButton.setFocusableInTouchMode(false);
            }
            if (fireRedeemButton != null) {
                fireRedeemButton.setOnClickListener(new SubscriptionClickListener(this, 4));
                fireRedeemButton.setVisibility(View.VISIBLE);
            }
            if (fireRevokeButton != null) {
                fireRevokeButton.setOnClickListener(new SubscriptionClickListener(this, 5));
                fireRevokeButton.setOnKeyListener(new SubscriptionKeyListener(this, 2));
                fireRevokeButton.setVisibility(View.VISIBLE);
            }
            if (fireRedeemButton != null && fireRevokeButton != null) {
                fireRedeemButton.setNextFocusRightId(R.id.buttonFireRevokeDevice);
                fireRedeemButton.setNextFocusLeftId(R.id.buttonFireRevokeDevice);
                fireRevokeButton.setNextFocusRightId(R.id.buttonFireRedeem);
                fireRevokeButton.setNextFocusLeftId(R.id.buttonFireRedeem);
            }
            if (fireCodeInput != null) {
                fireCodeInput.setFocusable(true);
                fireCodeInput.setFocusableInTouchMode(true);
                fireCodeInput.setSelectAllOnFocus(true);
                fireCodeInput.setOnFocusChangeListener(new app.dispatch.FocusChangeListener(this, 7));
                fireCodeInput.setOnClickListener(new SubscriptionClickListener(this, 6));
                fireCodeInput.setOnEditorActionListener(new EditorActionHandler(this, 2));
                fireCodeInput.setOnKeyListener(new SubscriptionKeyListener(this, 0));
            }
            updateFocusChain();
            if (viewModel != null) {
                PremiumManager repository = viewModel.premiumRepository;
                // Reset the redeem status only when no redeem is running or queued.
                synchronized (repository.lock) {
                    if (repository.redeemJobId < 0L && repository.pendingRedeem == null) {
                        // postValue delivers the reset later on the main thread, so observers see
                        // it after this call returns.
                        repository.redeemStatusSource.postValue(RedeemResult.ofFailure());
                    }
                }
            }
        }
        fireSetupDone = true;
    }

    /**
     * An already visible panel forwards to onFireRedeemTrigger; otherwise the panel is made
     * visible at alpha 0, focus routes are refreshed, and CommonHelpers.fade runs with 1.0F and
     * 150L and then SubscriptionUiRunnable kind 2.
     */
    public final void showFireRedeemPanel() {
        if (fireRedeemContainer == null) {
            return;
        }
        if (fireRedeemContainer.getVisibility() == View.VISIBLE) {
            onFireRedeemTrigger();
            return;
        }
        fireRedeemContainer.setVisibility(View.VISIBLE);
        fireRedeemContainer.setAlpha(0f);
        updateFocusChain();
        kotlin.collections.unsigned.CommonHelpers.fade(fireRedeemContainer, 1.0F, 150L)
                .withEndAction(new SubscriptionUiRunnable(this, 2))
                .start();
    }

    /**
     * The soft keyboard is hidden by the input's window token, so the input must be attached for
     * this to take effect; the cursor is hidden and the expanded flag cleared before routes are
     * rebuilt.
     */
    public final void hideFireKeyboard() {
        if (fireCodeInput == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(fireCodeInput.getWindowToken(), 0);
        }
        fireCodeInput.setCursorVisible(false);
        fireRedeemExpanded = false;
        updateFocusChain();
        if (fireRedeemLayout != null && fireRedeemLayout.getVisibility() == View.VISIBLE) {
            fireRedeemLayout.post(new SubscriptionUiRunnable(this, 0));
        }
    }

    /**
     * Same rule as updateFireRedeem's premiumAnchor: a device record with premium, or a stored
     * access code on a lifetime account; keep the two in step.
     */
    public final boolean hasPremiumAccount() {
        PremiumManager pm = premiumManager;
        if (pm == null) {
            return false;
        }
        WatchHistorySync profile = pm.getDevice();
        if (profile != null && pm.hasPremium(profile)) {
            return true;
        }
        if (!TextUtils.isEmpty(premiumManager.getAccessCode()) && premiumManager.isLifetime()) {
            return true;
        }
        return false;
    }

    public final void submitFireCode() {
        if (viewModel == null || fireCodeInput == null) {
            return;
        }
        if (fireRedeemLayout == null || fireRedeemLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        String raw = fireCodeInput.getText() != null ? fireCodeInput.getText().toString() : "";
        // Whitespace anywhere is removed and letters are uppercased in the root locale, so "ab
        // 12\ncd" becomes "AB12CD".
        String normalized = raw != null ? raw.replaceAll("\\s+", "").toUpperCase(Locale.ROOT) : "";
        if (normalized.isEmpty()) {
            hideFireKeyboard();
            showFireRedeemStatus(R.color.error_color, getString(R.string.fire_redeem_status_error_invalid));
            return;
        }
        // The code is recorded even when a job is running; in that case no new redeem starts.
        lastRedeemCode = normalized;
        hideFireKeyboard();
        fireCodeInput.clearFocus();
        PremiumManager repository = viewModel.premiumRepository;
        String code = lastRedeemCode;
        // A new redeem starts only when none is running.
        synchronized (repository.lock) {
            if (repository.redeemJobId < 0L) {
                repository.pendingRedeem = null;
                repository.startRedeem(code);
            }
        }
    }

    /**
     * Shows nothing once the activity is finishing or destroyed, or when the repository is no
     * longer waiting on this purchase.
     */
    public final void showRestoreDialog(@NonNull PlaylistCloner purchase) {
        if (viewModel == null || isFinishing() || isDestroyed() || destroyed || !viewModel.premiumRepository.isPendingFor(purchase)) {
            return;
        }

        // A dialog already showing for the same purchase is kept; any other earlier dialog is
        // dismissed before the new one replaces it.
        if (activeDialog != null) {
            if (pendingPurchase == purchase && activeDialog.isShowing()) {
                return;
            }
            activeDialog.dismiss();
        }

        hideFireKeyboard();

        AlertDialog.Builder builder = DialogUtils.createBuilder(this);
        AlertDialog dialog;
        builder.setTitle(R.string.fire_restore_installation_title);
        builder.setMessage(R.string.fire_restore_installation_message);
        // The confirm button passes the purchase to MultiDialogClickListener kind 6; the cancel
        // button has no listener and only dismisses, and the dismiss callback receives both dialog
        // and purchase.
        dialog = DialogUtils.buildDialog(
                builder.setPositiveButton(R.string.fire_restore_installation_confirm, new MultiDialogClickListener(this, purchase, 6))
                        .setNegativeButton(R.string.btn_annuler, null),
                new DialogFocusListener(1));
        activeDialog = dialog;
        pendingPurchase = purchase;
        DialogUtils.setDismissCallback(dialog, new DismissHandler(this, dialog, purchase, 0));
        dialog.show();
    }

    /**
     * Lets callbacks that hold the activity check it before touching views.
     */
    public static boolean isActivityUsable(@Nullable SubscriptionActivity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }



    /**
     * isShown also requires every ancestor to be visible and the view attached to a window.
     */
    public static boolean isFocusableVisible(@Nullable View v) {
        return v != null && v.isShown() && v.isEnabled() && v.isFocusable();
    }

    // The pairing button's request state (SubscriptionClickListener kind 2).

    /** A premium pairing request is running: the shared request (EntitlementClient.pendingTask) has not completed yet. */
    public final boolean isRequestPending() {
        synchronized (app.sync3.EntitlementClient.cacheLock) {
            Task task = app.sync3.EntitlementClient.pendingTask;
            return task != null && !task.isComplete();
        }
    }
}
