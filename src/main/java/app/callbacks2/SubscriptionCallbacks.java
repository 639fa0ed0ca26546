/*
 * Collects the callbacks of the subscription screen in one class. onAction, onActivityResult and
 * onFailure ignore mode. Only onSuccess reads it: mode 2 reads price labels from a callable
 * function result, and any other mode treats the result as a PairingJournal and shows its pairing
 * QR dialog. The pairing success and failure paths both give up once the activity is finishing or
 * destroyed, then enable the pair button again and refresh the action items before showing their
 * outcome.
 */
package app.callbacks2;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.functions.HttpsCallableResult;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wavetvplayer.R;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import films.adapter.ActionItem;
import films.adapter.ActionListener;
import app.sports.DismissDispatcher;
import androidx.appcompat.app.AlertDialog;
import ui.DialogUtils;
import app.sync3.NamedRevision;
import app.sync3.PairingJournal;
import app.core.AppUtils;
import app.core.PlaylistUtils;

public final class SubscriptionCallbacks implements ActionListener, ActivityResultCallback, OnSuccessListener, OnFailureListener {
    public final int mode;
    public final SubscriptionActivity activity;

    public SubscriptionCallbacks(SubscriptionActivity subscriptionActivity, int i4) {
        this.mode = i4;
        this.activity = subscriptionActivity;
    }

    @Override // films.adapter.ActionListener
    public void onAction(ActionItem item) {
        // Action ids 1 to 6 map to fixed activity buttons. Any other id leaves the view null and
        // does nothing.
        long id = item.id;
        View viewResolvePrimaryButton = null;
        if (id == 1L) {
            viewResolvePrimaryButton = this.activity.fireRedeemTriggerButton;
        } else if (id == 2L) {
            viewResolvePrimaryButton = this.activity.pairQrButton;
        } else if (id == 3L) {
            viewResolvePrimaryButton = this.activity.restoreButton;
        } else if (id == 4L) {
            viewResolvePrimaryButton = this.activity.enterCodeButton;
        } else if (id == 5L) {
            viewResolvePrimaryButton = this.activity.manageButton;
        } else if (id == 6L) {
            viewResolvePrimaryButton = this.activity.toggleBenefitsButton;
        }
        // The action only goes ahead when the matching button is visible and enabled, so the
        // action list cannot start something the screen has turned off.
        if (viewResolvePrimaryButton == null || viewResolvePrimaryButton.getVisibility() != 0 || !viewResolvePrimaryButton.isEnabled()) {
            return;
        }
        viewResolvePrimaryButton.callOnClick();
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        SubscriptionActivity subscriptionActivity = this.activity;
        // With no data Intent there is no account to read. Result code 0 shows the cancelled
        // message and any other code shows the generic error.
        if (result.getData() == null) {
            PlaylistUtils.makeWaveToast(subscriptionActivity, subscriptionActivity.getString(result.getResultCode() == 0 ? R.string.cloud_sync_sign_in_cancelled : R.string.cloud_sync_sign_in_error_generic), 0).show();
            return;
        }
        try {
            // getResult rethrows a sign-in failure as ApiException. That exception is caught
            // below, and the status code is mapped to a message.
            subscriptionActivity.signInWithGoogle((GoogleSignInAccount) GoogleSignIn.getSignedInAccountFromIntent(result.getData()).getResult(ApiException.class), true);
        } catch (ApiException e) {
            int statusCode = e.getStatusCode();
            // Codes 12501 and 16 show the cancelled text, code 10 shows the configuration error
            // text, and every other code shows the generic error.
            PlaylistUtils.makeWaveToast(subscriptionActivity, subscriptionActivity.getString((statusCode == 12501 || statusCode == 16) ? R.string.cloud_sync_sign_in_cancelled : statusCode == 10 ? R.string.play_google_sign_in_configuration_error : R.string.cloud_sync_sign_in_error_generic), 1).show();
        }
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exception) {
        SubscriptionActivity subscriptionActivity = this.activity;
        if (subscriptionActivity.isFinishing() || subscriptionActivity.isDestroyed()) {
            return;
        }
        View view = subscriptionActivity.pairQrButton;
        if (view != null) {
            view.setEnabled(true);
        }
        subscriptionActivity.updateActionItems(true);
        PlaylistUtils.makeWaveToast(subscriptionActivity, subscriptionActivity.getString(R.string.premium_pair_qr_error), 1).show();
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        String string;
        String object;
        switch (this.mode) {
            case 2:
                HttpsCallableResult result = (HttpsCallableResult) obj;
                Object data = result.getData();
                if (data instanceof Map) {
                    Map map = (Map) data;
                    // A LinkedHashSet drops repeated labels and keeps the order of the first
                    // occurrences. For example, offers labelled " 4.99 ", "4.99" and "39.99" trim
                    // to the set {4.99, 39.99} and are joined as "4.99 / 39.99".
                    Set linkedHashSet = new LinkedHashSet();
                    Object obj2 = map.get("offers");
                    List list = obj2 instanceof List ? (List) obj2 : null;
                    if (list != null) {
                        for (Object obj3 : list) {
                            Map map2 = obj3 instanceof Map ? (Map) obj3 : null;
                            Object label;
                            // Offers that are not maps, have no amountLabel, or have only a blank
                            // label are skipped.
                            if (map2 == null || (label = map2.get("amountLabel")) == null) {
                                string = null;
                            } else {
                                string = label.toString().trim();
                            }
                            if (string != null && !TextUtils.isEmpty(string)) {
                                linkedHashSet.add(string);
                            }
                        }
                    }
                    if (!linkedHashSet.isEmpty()) {
                        string = TextUtils.join(" / ", linkedHashSet);
                    } else {
                        Object obj4 = map.get("amountLabel");
                        object = obj4 != null ? obj4.toString() : null;
                        string = (object == null || object.trim().isEmpty()) ? null : object.trim();
                    }
                    if (!TextUtils.isEmpty(string)) {
                        this.activity.premiumPrice.setText(string);
                        this.activity.premiumPrice.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                PairingJournal journal = (PairingJournal) obj;
                SubscriptionActivity subscriptionActivity = this.activity;
                if (subscriptionActivity.isFinishing() || subscriptionActivity.isDestroyed()) {
                    return;
                }
                View view = subscriptionActivity.pairQrButton;
                if (view != null) {
                    view.setEnabled(true);
                }
                subscriptionActivity.updateActionItems(true);
                // The QR payload is drawn at size 420. A null bitmap is reported with the same
                // error toast as a failed request, and no dialog is shown.
                Bitmap bitmapCreateQrCode = AppUtils.createQrCode(420, journal.qrPayload);
                if (bitmapCreateQrCode == null) {
                    PlaylistUtils.makeWaveToast(subscriptionActivity, subscriptionActivity.getString(R.string.premium_pair_qr_error), 1).show();
                    return;
                }
                View viewInflate = LayoutInflater.from(subscriptionActivity).inflate(R.layout.dialog_premium_pairing_qr, null, false);
                ImageView imageView = (ImageView) viewInflate.findViewById(R.id.imagePremiumPairingQr);
                Button button = (Button) viewInflate.findViewById(R.id.buttonPremiumPairingCancel);
                imageView.setImageBitmap(bitmapCreateQrCode);
                // The journal and the dialog are stored on the activity before the dialog is
                // shown, so the dismiss callback and updatePairingStatus can find them.
                subscriptionActivity.pairingJournal = journal;
                AlertDialog alertDialog = DialogUtils.buildDialog(DialogUtils.createBuilder(subscriptionActivity).setView(viewInflate), null);
                subscriptionActivity.pairingDialog = alertDialog;
                DialogUtils.setDismissCallback(alertDialog, new DismissDispatcher(subscriptionActivity, alertDialog, 1));
                button.setOnClickListener(new GroupScheduler(alertDialog, 1));
                alertDialog.show();
                // Focus is requested after show(), once the dialog's view is attached, so
                // remote-control users land on the cancel button.
                button.requestFocus();
                // The current purchase state is pushed to the dialog at once, so it does not wait
                // for the next LiveData change.
                subscriptionActivity.updatePairingStatus((NamedRevision) subscriptionActivity.viewModel.purchaseRepository.stateLiveData.getValue());
                break;
        }
    }
}
