/*
 * Shows a QR code for pairing an EPG source and waits at a Firebase Realtime Database node for
 * something to arrive. onViewCreated opens the "epgLinks" reference and gets a key, either a fresh
 * push key or the one restored from saved state. It encodes that key in a pairing address, draws
 * the QR, and unless already delivered it registers a value listener on that child and posts a
 * 15-minute timeout. clearPendingWork cancels both, and onDestroy also deletes the child node. Any
 * failure on the way shows the error status and stops setup.
 */
package com.albevo.wave_iptv.ui.dialogs;

import app.callbacks.FocusRequester;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.app.p_2;

import app.ui.TargetClickDispatcher;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.albevo.wavetvplayer.R;

import app.dispatch2.SwitchRunnable;

import app.ui2.KeyListener;
import app.ui2.Marker;
import ui.DialogUtils;

import app.core.AppUtils;

public class EpgSourceQrDialogFragment extends DialogFragment {
    /**
     * 15 * 60 * 1000 = 900000 ms, which is 15 minutes; used as the delay for the posted timeout
     * task.
     */
    private static final long WAIT_TIMEOUT_MS = 15 * 60 * 1000L;

    private static final String STATE_UNIQUE_ID = "state_unique_id";
    private static final String STATE_DELIVERED = "state_delivered";

    /**
     * Bound to the main looper, so the timeout runs on the UI thread and clearPendingWork can
     * cancel it with removeCallbacks on this same handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    public DatabaseReference databaseReference;
    @Nullable
    public p_2 valueListener;
    @Nullable
    public SwitchRunnable timeoutTask;
    @Nullable
    public ImageView qrImageView;
    @Nullable
    public TextView statusView;
    @Nullable
    public String uniqueId;
    @Nullable
    public Marker listener;

    /**
     * Restored from saved state; when true, onViewCreated shows the received status and registers
     * neither a listener nor a timeout.
     */
    public boolean delivered;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host that implements Marker is captured; otherwise any listener set through the
        // setter is kept.
        if (context instanceof Marker) {
            listener = (Marker) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.WaveDialogTheme);
        // Restoring the key means a recreated dialog shows the same QR and node instead of pushing
        // a new key.
        if (savedInstanceState != null) {
            uniqueId = savedInstanceState.getString(STATE_UNIQUE_ID);
            delivered = savedInstanceState.getBoolean(STATE_DELIVERED, false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context themed = DialogUtils.createThemedDialog(R.style.WaveDialogTheme, requireContext());
        Dialog dialog = new Dialog(themed, R.style.WaveDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogUtils.setupDialogWithListener(dialog, null, false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_epg_source_qr, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        qrImageView = view.findViewById(R.id.ivDialogQrCode);
        statusView = view.findViewById(R.id.tvDialogQrStatus);

        Button cancelButton = view.findViewById(R.id.btnDialogCancel);
        cancelButton.setOnClickListener(new TargetClickDispatcher(this, 10));
        // Posted so the focus request runs after the button is attached rather than during view
        // creation.
        cancelButton.post(new FocusRequester(cancelButton, 2));

        setStatus(R.string.qr_status_generating);

        // An existing reference is reused; if getInstance or goOnline throws, the error status
        // stays and no key or QR is made.
        if (databaseReference == null) {
            try {
                FirebaseDatabase database = FirebaseDatabase.getInstance();
                database.goOnline();
                databaseReference = database.getReference().child("epgLinks");
            } catch (Exception exception) {
                setStatus(R.string.qr_status_error);
                return;
            }
        }

        // push().getKey() makes a new unique key on the client without writing anything;
        // exceptions are swallowed here and caught by the blank check below.
        if (uniqueId == null || uniqueId.trim().isEmpty()) {
            try {
                if (databaseReference != null) {
                    uniqueId = databaseReference.push().getKey();
                }
            } catch (Exception exception) {
            }
        }

        if (uniqueId == null || uniqueId.trim().isEmpty()) {
            setStatus(R.string.qr_status_error);
            return;
        }

        // The key goes into the encoded address together with the epg mode; 600 is the size
        // argument given to createQrCode, and a null bitmap ends setup with the error status.
        String qrContent = "https://pairing.example/?id=" + uniqueId + "&mode=epg";
        Bitmap qrBitmap = AppUtils.createQrCode(600, qrContent);
        if (qrBitmap == null) {
            setStatus(R.string.qr_status_error);
            return;
        }

        if (qrImageView != null) {
            qrImageView.setImageBitmap(qrBitmap);
        }

        // When the result already arrived before recreation, the QR is still drawn but no new wait
        // is started.
        if (delivered) {
            setStatus(R.string.epg_sources_advanced_qr_received);
            return;
        }

        setStatus(R.string.qr_status_ready);

        if (databaseReference == null || uniqueId == null || delivered) {
            return;
        }

        // Removes any earlier listener and timeout first, so running onViewCreated again on a new
        // view never leaves two of either.
        clearPendingWork();

        valueListener = new p_2(this, 12);
        // The listener watches only the child for this key, not the whole epgLinks node.
        databaseReference.child(uniqueId).addValueEventListener(valueListener);

        timeoutTask = new SwitchRunnable(this, 13);
        handler.postDelayed(timeoutTask, WAIT_TIMEOUT_MS);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        View root = getView();

        if (dialog != null) {
            DialogUtils.styleDialog(dialog, root);
            dialog.setOnKeyListener(new KeyListener(this));
        }

        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 72% of the screen width, truncated; e.g. 1920 px wide gives 1382.4, so 1382 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.72f);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_UNIQUE_ID, uniqueId);
        outState.putBoolean(STATE_DELIVERED, delivered);
    }

    public void setOnEpgUrlReceivedListener(@Nullable Marker listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        DialogUtils.onDialogDismissed(dialog);
    }

    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        return super.onGetLayoutInflater(savedInstanceState)
                .cloneInContext(DialogUtils.createThemedDialog(R.style.WaveDialogTheme, requireContext()));
    }

    public void setStatus(int resId) {
        if (statusView != null) {
            statusView.setText(resId);
        }
    }

    /**
     * Removal needs the same child path and listener instance used when registering; valueListener
     * is nulled even when removal was skipped.
     */
    public void clearPendingWork() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        if (databaseReference != null && uniqueId != null && valueListener != null) {
            databaseReference.child(uniqueId).removeEventListener(valueListener);
        }
        valueListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the views nulled, a later setStatus call does nothing instead of touching a
        // detached view.
        qrImageView = null;
        statusView = null;
    }

    @Override
    public void onDestroy() {
        // Listening is stopped before the node is deleted; errors from removeValue are ignored so
        // super.onDestroy still runs.
        clearPendingWork();

        if (databaseReference != null && uniqueId != null) {
            try {
                databaseReference.child(uniqueId).removeValue();
            } catch (Exception ignored) {
            }
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;

    }

}
