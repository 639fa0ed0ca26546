/*
 * Provides an installation-wide EC signing identity: a public key in URL-safe Base64 together with
 * a SHA-256 fingerprint of its encoding. getInstallationIdentity prefers a key pair from
 * keySource; otherwise it reads, replaces or creates the P-256 entry in the Android Keystore, and
 * it caches the resulting identity in cachedIdentity. verifyInstallationSignature proves that the
 * private key still signs by running a sign-then-verify round trip, and it records the success
 * time in verifiedAtMillis, which key deletion or regeneration clears. The static helpers open the
 * Keystore, generate the key, check key shape and create a separate HMAC migration marker.
 */
package entitlement;

import android.content.Context;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.KeyGenerator;

import wave.epg.EpgRoomDao;

/**
 * Installation-bound signing identity for entitlement attestations.
 */
public final class InstallationKeys {

    /**
     * Elapsed-realtime moment of the last successful signature check; zero means none, and
     * deleting or regenerating the key resets it so the next check signs again.
     */
    public volatile long verifiedAtMillis = 0L;
    /**
     * Volatile so the unsynchronized fast path in getInstallationIdentity sees an identity
     * published inside the lock.
     */
    public volatile InstallationIdentity cachedIdentity;
    /**
     * Alternate key storage consulted before the Keystore: a key pair it loads takes precedence
     * for identity, for verification and for signing clock state.
     */
    public final EpgRoomDao keySource;

    public InstallationKeys(Context context) {
        keySource = new EpgRoomDao(context);
    }

    /**
     * Double-checked lookup: the first read skips the lock once an identity exists, and the field
     * is read again inside the lock so that only one thread builds it.
     */
    public final InstallationIdentity getInstallationIdentity() {
        InstallationIdentity cached = cachedIdentity;
        if (cached != null) return cached;
        synchronized (this) {
            if (cachedIdentity == null) {
                try {
                    // A stored key pair wins, and buildIdentity caches the identity derived from
                    // its public key.
                    KeyPair pair = keySource.loadKeyPair();
                    if (pair != null) {
                        InstallationIdentity identity = buildIdentity(pair.getPublic());
                        return identity;
                    }
                    KeyStore ks = openKeyStore();
                    Certificate cert = ks.getCertificate("waveo_fire_entitlement_installation_v1");
                    PublicKey pub = cert != null ? cert.getPublicKey() : null;
                    // A Keystore entry that is not a non-empty EC key is removed so that a fresh
                    // key is generated below.
                    if (pub != null && !isUsableEcKey(pub)) {
                        ks.deleteEntry("waveo_fire_entitlement_installation_v1");
                        verifiedAtMillis = 0L;
                        pub = null;
                    }

                    if (pub == null) {
                        // An alias can remain with no certificate, so it is cleared before
                        // generating and the new key alone occupies the alias.
                        if (ks.containsAlias("waveo_fire_entitlement_installation_v1")) {
                            ks.deleteEntry("waveo_fire_entitlement_installation_v1");
                        }
                        verifiedAtMillis = 0L;
                        generateInstallationKey();
                        // Reopens the Keystore so the certificate of the key just generated is
                        // read.
                        ks = openKeyStore();
                        cert = ks.getCertificate("waveo_fire_entitlement_installation_v1");
                        pub = cert != null ? cert.getPublicKey() : null;
                    }

                    // Throwing here routes into the recovery path below instead of returning null.
                    if (pub == null || !isUsableEcKey(pub)) {
                        throw new GeneralSecurityException("Installation public key unavailable");
                    }

                    byte[] encoded = pub.getEncoded();
                    if (encoded == null || encoded.length == 0) {
                        return null;
                    }

                    String pubBase64 = Base64.encodeToString(encoded, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    // The fingerprint is SHA-256 of the same DER bytes; its 32-byte digest encodes
                    // to 43 unpadded URL-safe characters.
                    String fingerprint = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(encoded), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    cachedIdentity = new InstallationIdentity(
                            pubBase64,
                            fingerprint,
                            20
                    );
                    // The Keystore key is also handed to keySource, whose loadPublicKey serves as
                    // a fallback when reading the Keystore throws.
                    keySource.savePublicKey(pub);
                    return cachedIdentity;
                } catch (Exception e) {
                    // Recovery order: the Keystore certificate first; the keySource public key
                    // only if opening or reading the Keystore throws; and a key pair that
                    // keySource gets or creates when neither yields a usable key.
                    try {
                        KeyStore ks = openKeyStore();
                        Certificate cert = ks.getCertificate("waveo_fire_entitlement_installation_v1");
                        PublicKey pub = cert != null ? cert.getPublicKey() : null;
                        if (pub != null && isUsableEcKey(pub)) {
                            keySource.savePublicKey(pub);
                            return buildIdentity(pub);
                        }
                    } catch (Exception ignored) {
                        PublicKey pub = keySource.loadPublicKey();
                        if (pub != null && isUsableEcKey(pub)) {
                            return buildIdentity(pub);
                        }
                    }
                    // Last resort: identity from the key source's key pair.
                    KeyPair fallback = keySource.getOrCreateKeyPair();
                    return fallback != null ? buildIdentity(fallback.getPublic()) : null;
                }
            }
            // Reached when another thread set the identity between the unlocked read and acquiring
            // the lock.
            return cachedIdentity;
        }
    }

    /**
     * Encodes pub the same way as getInstallationIdentity and caches the result, so later calls
     * take the fast path; any failure, including a null pub, returns null and leaves the cache
     * unchanged.
     */
    public final InstallationIdentity buildIdentity(PublicKey pub) {
        try {
            byte[] encoded = pub.getEncoded();
            cachedIdentity = new InstallationIdentity(
                    Base64.encodeToString(encoded, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(encoded), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    20
            );
            return cachedIdentity;
        } catch (Exception e) {
            return null;
        }
    }

    /** Signs and verifies a random challenge with the installation key; a success is cached for five minutes. */
    public final synchronized boolean verifyInstallationSignature() {
        long now = SystemClock.elapsedRealtime();
        // The now >= verifiedAtMillis guard rejects a stored time ahead of the current elapsed
        // realtime; with verifiedAtMillis 1,000,000, now 1,250,000 passes, but now 1,300,000 is
        // 300,000 ms old and fails.
        if (verifiedAtMillis > 0 && now >= verifiedAtMillis && now - verifiedAtMillis < 300_000L) {
            return true;
        }
        try {
            // Runs first so that a missing Keystore key is generated before the private key is
            // fetched.
            InstallationIdentity identity = getInstallationIdentity();
            if (identity == null) return false;

            // Mirrors the key choice of getInstallationIdentity: a keySource pair is used in
            // preference to the Keystore entry.
            KeyPair pair = keySource.loadKeyPair();
            KeyStore ks = null;
            PrivateKey privateKey;
            PublicKey verifyKey;
            if (pair != null) {
                privateKey = (PrivateKey) pair.getPrivate();
                verifyKey = pair.getPublic();
            } else {
                ks = openKeyStore();
                // The Keystore entry is read with no password, hence the null argument.
                privateKey = (PrivateKey) ks.getKey("waveo_fire_entitlement_installation_v1", null);
                Certificate cert = ks.getCertificate("waveo_fire_entitlement_installation_v1");
                verifyKey = cert != null ? cert.getPublicKey() : null;
            }
            if (privateKey == null || verifyKey == null || !isUsableEcKey(verifyKey)) {
                verifiedAtMillis = 0L;
                return false;
            }

            // A fresh random 32-byte challenge each time means the check exercises the private key
            // rather than a stored signature.
            byte[] challenge = new byte[32];
            new SecureRandom().nextBytes(challenge);
            Signature sign = Signature.getInstance("SHA256withECDSA");
            sign.initSign(privateKey);
            sign.update(challenge);
            byte[] sig = sign.sign();

            Signature verify = Signature.getInstance("SHA256withECDSA");
            verify.initVerify(verifyKey);
            verify.update(challenge);
            boolean ok = verify.verify(sig);
            if (!ok) {
                verifiedAtMillis = 0L;
                return false;
            }

            // Only a verified round trip starts the five-minute window; each failure path zeroes
            // it.
            verifiedAtMillis = now;
            return true;
        } catch (Exception ignored) {
            verifiedAtMillis = 0L;
            return false;
        }
    }

    /**
     * Creates a P-256 key pair under the installation alias inside the Android Keystore, limited
     * to SHA-256 signing and verifying without user authentication; the returned pair is discarded
     * because callers reread the key by alias.
     */
    public static void generateInstallationKey() throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(
                "waveo_fire_entitlement_installation_v1",
                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(false);
        kpg.initialize(spec.build());
        kpg.generateKeyPair();
    }

    /**
     * Accepts a key only when its algorithm is EC and its encoding is non-empty; a null pub throws
     * NullPointerException.
     */
    public static boolean isUsableEcKey(PublicKey pub) {
        byte[] encoded = pub.getEncoded();
        return "EC".equals(pub.getAlgorithm()) && encoded != null && encoded.length > 0;
    }

    /**
     * load(null) initializes the Android Keystore, which takes no stream or password; each call
     * returns a new handle.
     */
    public static KeyStore openKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        return ks;
    }

    /** Creates the HMAC key whose presence in the Keystore marks the migration as completed. */
    public static void ensureMigrationMarker() {
        boolean present = false;
        try {
            // Any failure to check counts as absent, so generation is attempted.
            present = openKeyStore().containsAlias("waveo_fire_entitlement_migration_completed_v1");
        } catch (Exception ignored) {
        }
        if (!present) {
            try {
                KeyGenerator kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, "AndroidKeyStore");
                kg.init(new KeyGenParameterSpec.Builder(
                        "waveo_fire_entitlement_migration_completed_v1",
                        KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setUserAuthenticationRequired(false)
                        .build());
                // Generation failures are ignored; the marker then stays missing and a later call
                // tries again.
                kg.generateKey();
            } catch (Exception ignored) {
            }
        }
    }
}
