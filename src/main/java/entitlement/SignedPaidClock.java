/*
 * Keeps a signed wall-clock time across restarts: a timestamp, together with the boot count and
 * elapsed realtime at which it was taken, is signed with the installation key and stored in a
 * JSON-backed holder. The constructor reloads that entry and verifies its ECDSA signature against
 * the installation public key. It then derives baseTime through AppUtils from the saved and
 * current clock snapshots, with delayMillis anchoring elapsed realtime. currentTime adds elapsed
 * realtime since that anchor to baseTime, and isActiveAndPersist signs and stores a fresh entry.
 */
package entitlement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.epg3.AppUtils;
import app.ui.CloneSyncTask;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.EpgFragment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import bootclock.ClockState;

import androidx.leanback.app.DelegatingHolder;

/**
 * Paid-clock state signed with the installation key; the current time advances
 * with elapsed realtime since the last snapshot.
 */
public final class SignedPaidClock {

    public final Object context;
    /**
     * Holds the InstallationKeys in the main constructor, while release and onFraction treat the
     * same field as a CloneSyncTask.
     */
    public Object callback;
    public final Object store;
    /**
     * Restored time at the moment delayMillis was taken; zero or less means no verified state, so
     * isActive returns false.
     */
    public long baseTime;
    public long delayMillis;

    public SignedPaidClock(Context context, InstallationKeys keys) {
        this.context = context;
        this.callback = keys;
        this.store = new DelegatingHolder(context, "waveo_paid_clock_v1.json");

        // When readState returns null, nothing is restored and baseTime stays 0.
        ClockEntry entry = ((DelegatingHolder) store).readState();

        if (entry != null) {

            byte[] signature = (byte[]) entry.hash;
            long elapsedAtSign = entry.elapsedMillis;
            int bootCountAtSign = entry.bootCount;

            // Rejects impossible values before any crypto work, including a signature longer than
            // a DER P-256 ECDSA signature can be (at most 72 bytes).
            if (entry.timestamp <= 0
                    || bootCountAtSign < -1
                    || elapsedAtSign < 0
                    || signature.length > 80) {
                entry = null;
            }

            if (entry != null) {

                byte[] payload = entry.toBytes();
                boolean signatureValid = false;

                try {
                    // Verification uses the identity key, decoded from URL-safe Base64 back to its
                    // X.509 encoding; any failure leaves signatureValid false and the entry
                    // ignored.
                    InstallationIdentity identity = keys.getInstallationIdentity();
                    if (identity != null) {
                        PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(
                                new X509EncodedKeySpec(Base64.getUrlDecoder().decode((String) identity.publicKey)));
                        Signature signer = Signature.getInstance("SHA256withECDSA");
                        signer.initVerify(publicKey);
                        signer.update(payload);
                        signatureValid = signer.verify(signature);
                    }
                } catch (Exception ignored) {
                }

                if (signatureValid) {

                    ClockState now = AppUtils.currentClockSnapshot(context);
                    long nextBaseTime = AppUtils.computeNextTimestamp(
                            entry.timestamp, entry.bootCount, entry.elapsedMillis, now);
                    // When AppUtils reports the saved snapshot as expired, the restored time is
                    // raised to at least the device clock.
                    if (AppUtils.isExpired(bootCountAtSign, elapsedAtSign, now)) {
                        nextBaseTime = Math.max(nextBaseTime, System.currentTimeMillis());
                    }

                    baseTime = nextBaseTime;
                    // Anchors the session so that currentTime measures elapsed realtime from this
                    // snapshot.
                    delayMillis = now.elapsedRealtime;
                }
            }
        }
    }

    public boolean isActive() {
        return this.baseTime > 0;
    }

    /**
     * Saturates instead of overflowing: with baseTime 1,000 and delayMillis 500, elapsed realtime
     * 2,500 gives 3,000, and a negative difference counts as 0.
     */
    public long currentTime() {
        long elapsedInSession = Math.max(0L, SystemClock.elapsedRealtime() - delayMillis);
        if (baseTime > Long.MAX_VALUE - elapsedInSession) return Long.MAX_VALUE;
        return baseTime + elapsedInSession;
    }

    /**
     * Does nothing while inactive, and stores nothing if no signature is produced.
     */
    public void isActiveAndPersist() {
        if (!isActive()) return;
        ClockState snapshot = AppUtils.currentClockSnapshot((Context) context);
        long timestamp = currentTime();
        int bootCount = snapshot.bootCount;
        long elapsed = snapshot.elapsedRealtime;
        InstallationKeys keys = (InstallationKeys) callback;
        byte[] payload;
        byte[] signature;
        try {
            // Payload: format version, timestamp, boot count, elapsed realtime.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(24);
            // The fields total 4 + 8 + 4 + 8 = 24 bytes, matching the buffer size, and
            // DataOutputStream writes them big-endian.
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(1);
            out.writeLong(timestamp);
            out.writeInt(bootCount);
            out.writeLong(elapsed);
            out.flush();
            payload = bytes.toByteArray();
            signature = null;
        } catch (IOException e) {
            ThrowHelper.rethrow(e);
            return;
        }
        try {
            // Uses the same key choice as verification: a keySource pair first, else the Keystore
            // entry.
            KeyPair pair = keys.keySource.loadKeyPair();
            Key key;
            if (pair != null) {
                key = pair.getPrivate();
            } else {
                key = InstallationKeys.openKeyStore().getKey("waveo_fire_entitlement_installation_v1", null);
            }
            if (key instanceof PrivateKey) {
                Signature signer = Signature.getInstance("SHA256withECDSA");
                signer.initSign((PrivateKey) key);
                signer.update(payload);
                signature = signer.sign();
            }
        } catch (Exception ignored) {
        }
        // A failed signature leaves the previously stored state in place.
        if (signature != null) {
            ((DelegatingHolder) store).writeState(
                    new ClockEntry(bootCount, signature, timestamp, elapsed));
        }
    }

    public void release() {
        // Cancels the held task and drops the reference, so onFraction becomes a no-op.
        if (callback != null) ((CloneSyncTask) callback).cancel();
        callback = null;
    }

    public void onFraction() {
        CloneSyncTask opt = (CloneSyncTask) callback;
        // Sets userId to current uptime plus the delayMillis of the SignedPaidClock held in the
        // task's extra field.
        if (opt != null) opt.userId = SystemClock.uptimeMillis() + ((SignedPaidClock) opt.extra).delayMillis;
    }

    /**
     * Alternate setup that stores the fragment in store and a main-looper Handler in context, with
     * fixed timing values; callback stays null.
     */
    public SignedPaidClock(EpgFragment fragment) {
        super();
        this.store = fragment;
        this.context = new Handler(Looper.getMainLooper());
        this.baseTime = 120;
        this.delayMillis = 5000;
    }
}
