/*
 * Produces a device id, a registration payload and a remote activation token, and keeps them in
 * shared preferences so they survive restarts. The constructor picks a second, fallback
 * preferences source once; resolveDeviceId and getOrCreateActivationToken read the stable file
 * first and that fallback second, then copy any value found back into the stable file. When
 * nothing is stored, the device id is derived from a hardware fingerprint hashed with sha256Hex,
 * and the token is drawn at random. buildRegistration packages the id with device attributes and
 * hashed aliases into a WatchHistorySync. getInstance shares one instance process-wide, and the
 * two resolving methods are synchronized on it.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LogHelper;

import com.google.firebase.crashlytics.internal.common.DeferredCall;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.history.WatchHistorySync;

public final class DeviceIdentity {
    /**
     * The application context rather than the caller's, so the shared instance does not keep the
     * passed context.
     */
    public final Context appContext;
    /**
     * The stable file. Both device_id and remote_activation_token end up here whichever source
     * they were read from.
     */
    public final SharedPreferences deviceIdPrefs;
    /**
     * The fallback source chosen in the constructor. It may be the stable file itself, the legacy
     * file, or preferences returned by the deferred load.
     */
    public final SharedPreferences identityPrefs;
    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance.
     */
    public static volatile DeviceIdentity instance;

    public DeviceIdentity(Context ctx) {
        this.appContext = ctx.getApplicationContext();
        this.deviceIdPrefs = this.appContext.getSharedPreferences("device_identity_stable_v2", Context.MODE_PRIVATE);
        SharedPreferences legacyPrefs = this.appContext.getSharedPreferences("device_identity_prefs", Context.MODE_PRIVATE);
        SharedPreferences selectedPrefs = this.deviceIdPrefs;
        // The stable file is used alone only when it already holds both keys. If either key is
        // missing, the legacy file becomes the fallback.
        if (!this.deviceIdPrefs.contains("device_id") || !this.deviceIdPrefs.contains("remote_activation_token")) {
            selectedPrefs = legacyPrefs;
            boolean legacyHasIdentityKeys = legacyPrefs.contains("device_id") || legacyPrefs.contains("remote_activation_token");
            // The deferred load runs only when the legacy file has content but neither identity
            // key. A legacy file that is empty, or that holds an identity key, is used as is.
            if (!legacyHasIdentityKeys && !legacyPrefs.getAll().isEmpty()) {
                // Loaded on a worker thread with a short timeout; the legacy preferences are kept if that fails.
                DeferredCall deferredCall = new DeferredCall(this, 9);
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Future future = executor.submit(deferredCall);
                try {
                    // Waits at most 900 ms. A successful result replaces the legacy preferences as
                    // the fallback source.
                    selectedPrefs = (SharedPreferences) future.get(900L, TimeUnit.MILLISECONDS);
                    if (!future.isDone()) {
                        future.cancel(true);
                    }
                    // Each exit path cancels an unfinished task and shuts the executor down, so no
                    // worker thread stays behind.
                    executor.shutdownNow();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller; the legacy preferences stay
                    // selected.
                    Thread.currentThread().interrupt();
                    if (!future.isDone()) {
                        future.cancel(true);
                    }
                    executor.shutdownNow();
                } catch (ExecutionException e2) {
                    Throwable exceptionCause = e2.getCause();
                    if (exceptionCause instanceof GeneralSecurityException || (exceptionCause instanceof IOException)) {
                    }
                    if (!future.isDone()) {
                        future.cancel(true);
                    }
                    executor.shutdownNow();
                } catch (TimeoutException e4) {
                    if (!future.isDone()) {
                        future.cancel(true);
                    }
                    executor.shutdownNow();
                } catch (Throwable th) {
                    if (!future.isDone()) {
                        future.cancel(true);
                    }
                    executor.shutdownNow();
                    throw th;
                }
            }
        }
        this.identityPrefs = selectedPrefs;
    }

    /**
     * Lazy double-checked singleton. The context is used only by the call that actually creates
     * the instance; later arguments are ignored.
     */
    public static DeviceIdentity getInstance(Context ctx) {
        DeviceIdentity result = instance;
        if (result == null) {
            synchronized (DeviceIdentity.class) {
                result = instance;
                if (result == null) {
                    result = new DeviceIdentity(ctx);
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Returns 64 uppercase hex characters, two per digest byte. Returns null only if the platform
     * lacks SHA-256.
     */
    public static String sha256Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogHelper.logError("SHA-256 not available", e);
            return null;
        }
    }

    /**
     * Builds the registration payload for the given id from android_id, Build fields, Fire TV
     * detection and the MAC address. Any value that is unavailable becomes "unknown" or is left
     * out.
     */
    public final WatchHistorySync buildRegistration(@NonNull String deviceId) {
        String osVersion;
        String model;
        String manufacturer;
        Context ctx = this.appContext;
        String androidId = "unknown";
        try {
            // A lookup failure or an empty value leaves androidId as "unknown", which later
            // disables the aliases.
            String secureId = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
            if (!TextUtils.isEmpty(secureId)) {
                androidId = secureId;
            }
        } catch (Exception e) {
        }
        String androidId2 = androidId;
        if (Build.MANUFACTURER != null) {
            manufacturer = Build.MANUFACTURER;
        } else {
            manufacturer = "unknown";
        }
        String mfr = manufacturer;
        if (Build.MODEL != null) {
            model = Build.MODEL;
        } else {
            model = "unknown";
        }
        String modelName = model;
        if (Build.VERSION.RELEASE != null) {
            osVersion = Build.VERSION.RELEASE;
        } else {
            osVersion = "unknown";
        }
        String osVer = osVersion;
        Map<String, Object> attrs = new HashMap<>();
        String platform = "android";
        try {
            // A failure while reading the Fire TV flag keeps the platform as "android".
            if (StringUtils.isFireTv) {
                platform = "fire_tv";
            }
        } catch (Exception e2) {
        }
        attrs.put("platform", platform);
        attrs.put("clientApp", "tv");
        attrs.put("clientPackage", ctx.getPackageName());
        attrs.put("formFactor", "tv");
        attrs.put("manufacturer", mfr);
        attrs.put("model", modelName);
        attrs.put("osVersion", osVer);
        attrs.put("sdkInt", Build.VERSION.SDK_INT);
        attrs.put("appVersion", "2.2.4");
        String interfaceName = StringUtils.getInterfaceName(ctx);
        String macAddress = StringUtils.getMacAddress(interfaceName);
        // The MAC address is included only when the lookup returned a non-empty string.
        if (!TextUtils.isEmpty(macAddress)) {
            attrs.put("macAddress", macAddress);
        }
        List<String> aliases = new ArrayList<>();
        // Without a real android_id the alias list is sent empty.
        if (!"unknown".equals(androidId2)) {
            StringBuilder sb = new StringBuilder();
            sb.append(androidId2).append("|").append(mfr).append("|").append(modelName).append("|");
            String hwSerial = "unknown";
            try {
                // Without permission to read the serial, the literal "unknown" is used in its
                // place.
                hwSerial = Build.getSerial();
            } catch (SecurityException e3) {
            }
            String fingerprintInput = sb.append(hwSerial).append("|").toString();
            // One alias per SDK level, so identities from earlier OS versions still match.
            int currentSdk = Math.max(36, Build.VERSION.SDK_INT);
            int lowestSdk = Math.max(21, currentSdk - 31);
            for (int sdk = lowestSdk; sdk <= currentSdk; sdk++) {
                // The inner hash of the input for the current SDK equals computeFingerprint, so
                // that alias matches the id resolveDeviceId would generate for this device.
                aliases.add(sha256Hex(sha256Hex(fingerprintInput + sdk)));
            }
        }
        attrs.put("deviceIdentityAliases", aliases);
        return new WatchHistorySync(deviceId, attrs, 2);
    }

    /**
     * Hashes "androidId|manufacturer|model|serial|sdkInt", each falling back to "unknown". Returns
     * null only when SHA-256 is missing.
     */
    public final String computeFingerprint() {
        String androidId = "unknown";
        try {
            String secureId = Settings.Secure.getString(this.appContext.getContentResolver(), "android_id");
            if (!TextUtils.isEmpty(secureId)) {
                androidId = secureId;
            }
        } catch (Exception e) {
        }
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "unknown";
        String model = Build.MODEL != null ? Build.MODEL : "unknown";
        String hwSerial = "unknown";
        try {
            hwSerial = Build.getSerial();
        } catch (SecurityException e2) {
        }
        StringBuilder sb = new StringBuilder();
        sb.append(androidId).append("|").append(manufacturer).append("|").append(model).append("|").append(hwSerial).append("|").append(Build.VERSION.SDK_INT);
        return sha256Hex(sb.toString());
    }

    /**
     * Returns the stored id when present, searching the stable file and then the fallback.
     * Otherwise it generates one, stores it and builds the payload.
     */
    public final synchronized WatchHistorySync resolveDeviceId() {
        String fingerprint = computeFingerprint();
        String deviceId = this.deviceIdPrefs.getString("device_id", null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = this.identityPrefs.getString("device_id", null);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            // apply writes asynchronously, so a crash right after may lose this copy; the fallback
            // still holds the id.
            this.deviceIdPrefs.edit().putString("device_id", deviceId).apply();
            return buildRegistration(deviceId);
        }
        // The new id is the hash of the fingerprint, or of a random UUID when the fingerprint is
        // null or empty, in which case the id is not stable across reinstalls.
        String deviceId2 = sha256Hex(TextUtils.isEmpty(fingerprint) ? UUID.randomUUID().toString() : fingerprint);
        // Writes the id and the fingerprint to the fallback source and the id to the stable file;
        // these may be the same file.
        this.identityPrefs.edit().putString("device_id", deviceId2).putString("fingerprint", fingerprint).apply();
        this.deviceIdPrefs.edit().putString("device_id", deviceId2).apply();
        return buildRegistration(deviceId2);
    }

    /**
     * Returns the existing token from either source, or creates one and commits it synchronously.
     * Throws IOException when the new token cannot be saved.
     */
    public final synchronized String getOrCreateActivationToken() throws IOException {
        String token = this.deviceIdPrefs.getString("remote_activation_token", null);
        if (TextUtils.isEmpty(token)) {
            token = this.identityPrefs.getString("remote_activation_token", null);
        }
        if (!TextUtils.isEmpty(token)) {
            // The result of this copying commit is ignored; the token is returned either way.
            this.deviceIdPrefs.edit().putString("remote_activation_token", token).commit();
            return token;
        }
        byte[] randomBytes = new byte[32];
        new SecureRandom().nextBytes(randomBytes);
        // Flags 11 combine NO_PADDING, NO_WRAP and URL_SAFE, so 32 bytes become 43 URL-safe
        // characters.
        String newToken = Base64.encodeToString(randomBytes, 11);
        boolean committed = false;
        try {
            committed = this.deviceIdPrefs.edit().putString("remote_activation_token", newToken).commit();
        } catch (RuntimeException e) {
            throw new IOException("Unable to persist the remote activation token", e);
        }
        // A token that could not be saved is never returned, so the caller cannot hand out a token
        // that would change on the next call.
        if (!committed) {
            throw new IOException("Unable to persist the remote activation token");
        }
        return newToken;
    }
}
