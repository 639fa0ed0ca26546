package com.albevo.wave_iptv;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.h_2;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.albevo.wavetvplayer.R;

import app.onboarding.callbacks.LatencyCache;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.util.ArrayUtils;

import app.core.AppUtils;

import java.security.SecureRandom;

import app.epg3.DispatchRunnable;
import app.epg3.EmptyMarker;
import app.epg3.FlipAnimationRunnable;
import app.epg3.QrCodeLoadTask;
import app.epg3.ThrowHelper;

/**
 * QRConnectionFragment - Displays QR code for remote playlist upload
 * Shows QR code, connection status, and instructions to the user
 */
public class QRConnectionFragment extends Fragment {
    /**
     * Requested width and height in pixels; the bitmap takes its actual size from the returned
     * matrix.
     */
    private static final int QR_CODE_SIZE = 512;
    /**
     * After this delay expiryRunnable fires unless stopListening has removed it.
     */
    private static final int CONNECTION_TIMEOUT_MS = 600000; // 10 minutes

    public ImageView qrOverlayImage;
    public TextView qrStatusText;
    public TextView instructionsText;
    public Button generateQrButton;
    public Button refreshQrButton;
    public CardView qrCodeCard;

    /**
     * Set in onCreateView and used by startListening, stopListening and deleteSession.
     */
    public DatabaseReference sessionsRef;
    public h_2 sessionListener;

    /**
     * Null until generateQrCode runs; stopListening and deleteSession skip the database while it
     * is null.
     */
    public String sessionId;
    public LatencyCache reporter;
    public EmptyMarker callbacks;
    
    // Handler for managing timeouts and delays on main thread
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public DispatchRunnable expiryRunnable;

    /**
     * Flip between two ImageViews with animation
     * @param outView The view to flip out (hide)
     * @param inView The view to flip in (show)
     */
    public static void flipCards(ImageView outView, ImageView inView) {
        // Set camera distance for 3D effect
        float scale = outView.getResources().getDisplayMetrics().density;
        // Camera distance scales with screen density so the perspective looks alike across
        // screens: density 2.0 gives 16000.
        float cameraDistance = 8000 * scale;
        outView.setCameraDistance(cameraDistance);
        inView.setCameraDistance(cameraDistance);

        // Make inView visible and hide outView
        inView.setVisibility(View.VISIBLE);
        inView.setAlpha(1f);
        // inView starts edge-on at -90°, so it shows no face until rotated back toward 0.
        inView.setRotationY(-90f);

        // Flip outView: 0° → 90° (disappears)
        outView.animate()
                .rotationY(90f)
                .setDuration(300)
                .withLayer()
                .withEndAction(new FlipAnimationRunnable(outView, inView, 1))
                .start();
    }

    /**
     * The views used below without null checks must exist in fragment_qr_integrated, or those
     * calls throw NullPointerException.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_integrated, container, false);

        // Initialize views
        androidx.cardview.widget.CardView qrExplanationCard = view.findViewById(R.id.qr_explanation_card);
        qrCodeCard = view.findViewById(R.id.qr_code_card);
        androidx.cardview.widget.CardView instructionsCard = view.findViewById(R.id.instructions_card);
        ImageView qrCodeImage = view.findViewById(R.id.qr_code_image);
        qrStatusText = view.findViewById(R.id.qr_status_text);
        instructionsText = view.findViewById(R.id.instructions_text);
        generateQrButton = view.findViewById(R.id.btn_generate_qr);
        refreshQrButton = view.findViewById(R.id.btn_refresh_qr);

        // Hide buttons completely
        if (generateQrButton != null) {
            generateQrButton.setVisibility(View.GONE);
        }
        if (refreshQrButton != null) {
            refreshQrButton.setVisibility(View.GONE);
        }

        // Get reference to the overlay ImageView in the Activity
        if (getActivity() != null) {
            // The overlay lives in the host activity's layout, so it is null when the activity
            // lacks that view.
            qrOverlayImage = getActivity().findViewById(R.id.ivQRCodeOverlay);
        }
        TextView explanationTextView = view.findViewById(R.id.explanation_title);
        TextView descriptionTextView = view.findViewById(R.id.explanation_text);

        explanationTextView.setText(R.string.qr_explanation_title);
        descriptionTextView.setText(R.string.qr_explanation_text);

        // Setze die Standard-Anleitung
        instructionsText.setText(R.string.qr_instructions_text);
        qrStatusText.setText(R.string.qr_status_waiting);

        qrCodeCard.setVisibility(View.GONE);

        refreshQrButton.setVisibility(View.GONE);

        // Initialize Firebase
        FirebaseDatabase database = FirebaseDatabase.getInstance("https://companion-db.example/");
        // One child per session id sits under "m3uLinks".
        sessionsRef = database.getReference().child("m3uLinks");

        return view;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // callbacks stays null unless the host implements EmptyMarker, and then error reporting to
        // the activity is skipped.
        if (context instanceof EmptyMarker) {
            callbacks = (EmptyMarker) context;
        }
        reporter = new LatencyCache(context);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public final void onDestroy() {
        // Stops the listener and timeout, then removes the session node; a null sessionId makes
        // the database calls no-ops.
        super.onDestroy();
        stopListening();
        deleteSession();
    }

    /**
     * Removes the session node by its id and always ends by stopping the listener and timeout.
     * sessionId is not cleared, so later calls target the same node.
     */
    public final void deleteSession() {
        if (sessionId != null) {
            sessionsRef.child(sessionId).removeValue()
                .addOnSuccessListener(new ThrowHelper(4))
                .addOnFailureListener(new ThrowHelper(5));
        }
        stopListening();
    }

    /**
     * Runs when the QR tab is selected. A code is generated only with premium access and only
     * while the code card is GONE, the same gate TabFocusRunnable applies before generateQrCode.
     */
    public final void refresh() {
        if (!isAdded() || qrCodeCard == null) {
            return;
        }
        if (AppUtils.hasPremiumAccessSafe(getContext()) && qrCodeCard.getVisibility() == View.GONE) {
            generateQrCode();
        }
    }

    /**
     * Generate QR code with session ID for remote upload
     */
    public final void generateQrCode() {
        // Log QR code method selection
        if (reporter != null) {
            reporter.logMethodSelected("qr");
        }

        if (qrStatusText != null) {
            qrStatusText.setText(R.string.qr_status_generating);
        }

        // Generate unique session ID
        stopListening();
        sessionId = "qr_" + System.currentTimeMillis() + "_" + randomSessionToken();

        // Erstelle URL
        String qrCodeUrl  = "https://companion.example/?id=" + sessionId;

        try {
            // Encoding failure throws WriterException, handled below by showing the error state and
            // re-enabling the load button.
            BitMatrix bitMatrix = ArrayUtils.encode(qrCodeUrl, QR_CODE_SIZE, QR_CODE_SIZE, null);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 uses 2 bytes per pixel and has no alpha, enough for a two-colour code: 512 ×
            // 512 takes 524,288 bytes.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            // Convert bit matrix to Bitmap
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Set modules are drawn opaque black, unset ones opaque white.
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }

            // Display QR code in overlay
            if (qrOverlayImage != null && getActivity() != null) {
                ImageView appLogo = getActivity().findViewById(R.id.ivAppLogo);

                // Set the QR code bitmap on overlay
                qrOverlayImage.setImageBitmap(bitmap);
                qrOverlayImage.setVisibility(View.VISIBLE);
                qrOverlayImage.setAlpha(0f);

                // Flip animation: App Logo out → QR Code in
                if (appLogo != null) {
                    float cameraDistance = appLogo.getResources().getDisplayMetrics().density * 8000;
                    appLogo.setCameraDistance(cameraDistance);
                    qrOverlayImage.setCameraDistance(cameraDistance);
                    appLogo.animate()
                            .rotationY(90f)
                            .setDuration(300)
                            .withLayer()
                            .withEndAction(new FlipAnimationRunnable(appLogo, qrOverlayImage, 0))
                            .start();
                } else {
                    // If no app logo found, rotate the QR code in
                    qrOverlayImage.setCameraDistance(8000 * qrOverlayImage.getResources().getDisplayMetrics().density);
                    // Without a logo the code turns in from -180° to 0 over 600 ms, twice the 300
                    // ms half-turn used above.
                    qrOverlayImage.setRotationY(-180f);
                    qrOverlayImage.setAlpha(1f);
                    qrOverlayImage.animate()
                            .rotationY(0f)
                            .setDuration(600)
                            .withLayer()
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                }
            }

            // Disable the "Jetzt laden" button
            if (getActivity() != null) {
                android.widget.Button btnLoad = getActivity().findViewById(R.id.btnLoad);
                if (btnLoad != null) {
                    // Stays disabled after success; only the error path below re-enables it.
                    btnLoad.setEnabled(false);
                    btnLoad.setAlpha(0.5f);
                }

                // Select the first tab and move focus to it
                TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
                if (tabLayout != null) {
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null) {
                        tab.select();

                        // Also set focus to the tab view itself
                        android.view.ViewGroup tabStrip = (android.view.ViewGroup) tabLayout.getChildAt(0);
                        if (tabStrip != null && tabStrip.getChildCount() > 0) {
                            View firstTab = tabStrip.getChildAt(0);
                            firstTab.requestFocus();
                    }
                    }
                }
            }

            // QR code is displayed, ready for connection
            if (qrStatusText != null) {
                qrStatusText.setText(R.string.qr_status_ready);
            }

            // Start listening for connection
            startListening();

            // Log QR code successfully generated
            if (reporter != null) {
                reporter.logQrGenerated(true);
            }

        } catch (WriterException e) {
            // Failed to generate QR code

            if (qrStatusText != null) {
                qrStatusText.setText(R.string.qr_status_error);
            }

            // Re-enable the button
            if (getActivity() != null) {
                android.widget.Button btnLoad = getActivity().findViewById(R.id.btnLoad);
                if (btnLoad != null) {
                    btnLoad.setEnabled(true);
                    btnLoad.setAlpha(1.0f);
                }
            }

            // Notify activity of error
            if (callbacks != null) {
                // The host must be an M3ULoadingActivity for this cast to succeed.
                M3ULoadingActivity activity = (M3ULoadingActivity) callbacks;

                // Log QR code generation error
                activity.dialogHelper.logConnectionFailure("qr","qr_error","QR Code generation failed");

                // Show error dialog on UI thread
                activity.runOnUiThread(new QrCodeLoadTask(activity,
                    "QR Code generation failed",
                    0));
            }
        }
    }


    /**
     * 16 bytes from SecureRandom become 32 lowercase hex digits, high nibble first. Masking with
     * 0xF keeps negative bytes in range: byte -1 (0xFF) gives "ff".
     */
    private static String randomSessionToken() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * Requires sessionId and sessionsRef to be set. An existing listener makes this call
     * stopListening first, which also cancels the pending timeout.
     */
    public final void startListening() {
        // Remove existing listener if any
        if (sessionListener != null) {
            stopListening();
        }

        sessionListener = new h_2(this);
        sessionsRef.child(sessionId).addValueEventListener(sessionListener);

        // Set timeout for connection
        expiryRunnable = new DispatchRunnable(this, 24);
        mainHandler.postDelayed(expiryRunnable, CONNECTION_TIMEOUT_MS);
    }

    /**
     * Each half checks for null and clears its field, so repeated calls do nothing further.
     */
    public final void stopListening() {
        if (sessionListener != null && sessionId != null) {
            sessionsRef.child(sessionId).removeEventListener(sessionListener);
            sessionListener = null;
        }

        // Remove timeout
        if (expiryRunnable != null) {
            mainHandler.removeCallbacks(expiryRunnable);
            expiryRunnable = null;
        }

    }

}
