/*
 * Stores each profile's PrivaVia account in private preferences, with the token sealed by AES-GCM
 * under a key that lives in the Android key store. saveAccount writes the slug, name and token and
 * raises the profile's generation. getSession copies the slug and generation into a session, and
 * isCurrentSession later compares them with what is stored. getAccessToken decrypts the token only
 * for a session that still matches. The proxy's feature flags go to a second preferences file,
 * refreshed by fetchFeatures and read back by getFeatureStatus.
 */
package app.privavia.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import app.onboarding.callbacks.LatencyCache;
import app.ui3.PrivaViaSyncClient;
import integration.IntegrationStore;
import stalker.StalkerCallbackHandler;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The PrivaVia accounts of the profiles ("privavia_auth", keyed "&lt;profile&gt;:slug|generation|
 * name|token") and the proxy's last feature answer ("privavia_features"). A session is a
 * LatencyCache: maxSize the profile id, store the account slug, currentSize the generation.
 */
public final class AuthStore {
    /**
     * Alias of the single AES key in the Android key store; sessionKey creates it on first use and
     * reuses it afterwards.
     */
    private static final String KEY_ALIAS = "privavia_session";
    /**
     * Tag length given when decrypting; encryption uses the cipher's own parameters, and its IV is
     * saved with the ciphertext.
     */
    private static final int GCM_TAG_BITS = 128;

    public final Context context;
    public final SharedPreferences accounts;
    public final SharedPreferences features;

    public AuthStore(Context context) {
        // The application context is kept, so the store outlives any activity that built it.
        this.context = context.getApplicationContext();
        this.accounts = this.context.getSharedPreferences("privavia_auth", Context.MODE_PRIVATE);
        this.features = this.context.getSharedPreferences("privavia_features", Context.MODE_PRIVATE);
    }

    /**
     * Builds per-profile keys, e.g. profile 7 and "slug" give "7:slug".
     */
    private static String key(long profileId, String name) {
        return profileId + ":" + name;
    }

    public boolean hasAccount(long profileId) {
        // Both slug and token must be non-empty; a stored name or generation alone doesn't count
        // as an account.
        return !accounts.getString(key(profileId, "slug"), "").isEmpty()
                && !accounts.getString(key(profileId, "token"), "").isEmpty();
    }

    public String getUsername(long profileId) {
        return accounts.getString(key(profileId, "name"), "");
    }

    /** The profile's session as stored now; throws when the profile has no account. */
    public LatencyCache getSession(long profileId) throws PrivaViaException {
        if (!hasAccount(profileId)) {
            throw new PrivaViaException("session_changed");
        }
        LatencyCache session = new LatencyCache();
        session.maxSize = profileId;
        session.store = accounts.getString(key(profileId, "slug"), "");
        // A missing generation reads as 0, while the first saveAccount stores 1.
        session.currentSize = accounts.getLong(key(profileId, "generation"), 0L);
        return session;
    }

    /** The session still names the profile's stored account and generation. */
    public boolean isCurrentSession(LatencyCache session) {
        if (session == null) return false;
        long profileId = session.maxSize;
        // All three must hold: e.g. a session taken at generation 2 fails once saveAccount has
        // raised it to 3, even when the slug is unchanged.
        return hasAccount(profileId)
                && session.currentSize == accounts.getLong(key(profileId, "generation"), 0L)
                && accounts.getString(key(profileId, "slug"), "").equals(session.store);
    }

    /** Profiles with a stored account. */
    public ArrayList<Long> accountIds() {
        ArrayList<Long> ids = new ArrayList<>();
        // Only "<id>:slug" entries holding a non-empty string are considered, e.g. "12:slug" gives
        // 12; a prefix that isn't a number is skipped, and hasAccount also requires a token.
        for (Map.Entry<String, ?> entry : accounts.getAll().entrySet()) {
            String name = entry.getKey();
            if (!name.endsWith(":slug") || !(entry.getValue() instanceof String)
                    || ((String) entry.getValue()).isEmpty()) {
                continue;
            }
            try {
                long id = Long.parseLong(name.substring(0, name.length() - ":slug".length()));
                if (hasAccount(id)) ids.add(id);
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    /**
     * Stores the account of /api/user (slug, name) with the encrypted token; a new generation
     * makes every session of an older account stale.
     */
    public void saveAccount(long profileId, JSONObject user, String encryptedToken) {
        // The body may wrap the user under "user" or be the user object itself.
        JSONObject userObject = user.optJSONObject("user") != null ? user.optJSONObject("user") : user;
        JSONObject ids = userObject.optJSONObject("ids");
        // When an "ids" object exists, only its slug is read, not the top-level one; either way an
        // empty slug falls back to the username.
        String slug = ids != null ? ids.optString("slug", "") : userObject.optString("slug", "");
        if (slug.isEmpty()) slug = userObject.optString("username", "");
        if (slug.isEmpty()) {
            // With no slug, the failure is reported and nothing is written.
            StalkerCallbackHandler.throwFailure("account_missing");
            return;
        }
        String generationKey = key(profileId, "generation");
        // The new generation is the stored one plus one (e.g. 2 becomes 3); commit writes
        // synchronously, so a getSession right after sees it.
        accounts.edit()
                .putString(key(profileId, "slug"), slug)
                .putString(key(profileId, "name"), userObject.optString("name", userObject.optString("username", "")))
                .putString(key(profileId, "token"), encryptedToken)
                .putLong(generationKey, accounts.getLong(generationKey, 0L) + 1L)
                .commit();
        // The profile's revision in IntegrationStore is raised after the account is written.
        IntegrationStore.bumpRevision(context, profileId);
    }

    /** The access token of the current session; a stale session or unreadable token fails. */
    public String getAccessToken(LatencyCache session) {
        if (!isCurrentSession(session)) {
            StalkerCallbackHandler.throwFailure("session_changed");
            return null;
        }
        // The stored value is "iv:ciphertext"; split <= 0 catches both a missing colon and an
        // empty IV part.
        String stored = accounts.getString(key(session.maxSize, "token"), "");
        int split = stored.indexOf(':');
        if (split <= 0) {
            StalkerCallbackHandler.throwFailure("session_missing");
            return null;
        }
        String accessToken;
        try {
            byte[] iv = Base64.decode(stored.substring(0, split), Base64.NO_WRAP);
            byte[] sealed = Base64.decode(stored.substring(split + 1), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, sessionKey(), new GCMParameterSpec(GCM_TAG_BITS, iv));
            // The plaintext is the token JSON that encryptPayload sealed; only its access_token is
            // used here.
            JSONObject token = new JSONObject(new String(cipher.doFinal(sealed), StandardCharsets.UTF_8));
            accessToken = token.optString("access_token", "");
        } catch (Exception e) {
            StalkerCallbackHandler.throwFailure("session_unreadable");
            return null;
        }
        if (accessToken.isEmpty()) {
            StalkerCallbackHandler.throwFailure("session_missing");
            return null;
        }
        return accessToken;
    }

    /** AES-GCM under a key kept in the Android key store: "base64(iv):base64(ciphertext)". */
    public static String encryptPayload(JSONObject token) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is given, so the cipher makes a fresh one; getIV reads it back so it can be
            // stored in front of the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, sessionKey());
            byte[] sealed = cipher.doFinal(token.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (Exception e) {
            StalkerCallbackHandler.throwFailure("session_key_unavailable");
            return null;
        }
    }

    /**
     * Synchronized so that two first callers can't each generate a key under the same alias;
     * load(null) must come before the key store is read.
     */
    private static synchronized SecretKey sessionKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key existing = keyStore.getKey(KEY_ALIAS, null);
        if (existing instanceof SecretKey) {
            return (SecretKey) existing;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }

    /** The proxy's last feature answer; all off until one was stored. */
    public FeatureStatus getFeatureStatus() {
        // Each flag reads false until fetchFeatures has stored an answer.
        return new FeatureStatus(features.getBoolean("enabled", false),
                features.getBoolean("premium", false),
                features.getBoolean("hasTimestamp", false));
    }

    /** Asks the proxy again and stores its answer; a failed request leaves the stored one. */
    public FeatureStatus fetchFeatures(PrivaViaSyncClient client) {
        try {
            // A null body keeps the stored answer; hasTimestamp records only whether "timestamp"
            // is present, not its value.
            JSONObject body = (JSONObject) client.requestPrivaVia("GET", "/api/features", null, null).purchase;
            if (body != null) {
                features.edit()
                        .putBoolean("enabled", body.optBoolean("enabled", false))
                        .putBoolean("premium", body.optBoolean("premium", false))
                        .putBoolean("hasTimestamp", body.has("timestamp"))
                        .commit();
            }
        } catch (Exception ignored) {
        }
        // Any exception from the request is dropped above, so this always returns the stored
        // flags, fresh or not.
        return getFeatureStatus();
    }
}
