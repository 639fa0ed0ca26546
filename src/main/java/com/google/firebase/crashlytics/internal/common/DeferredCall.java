/*
 * Holds a target object and an integer kind, both fixed at construction, so that call() can later
 * run the task that kind selects. Kinds 5, 9 and 11 each cast the target to a different owner type
 * and read its context. Each then opens an EncryptedSharedPreferences file with its own name,
 * using the same key and value schemes under one AES-256-GCM master key alias. Kind 8 hands the
 * target to FilmsActivity.loadInBackground and returns what it produces.
 */
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.Preference;

import app.subtitles.SessionStore;


import com.google.firebase.installations.FirebaseInstallations;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;


import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import app.core.DeviceIdentity;
import app.core.ProfileAvatars;


import trakt.sync.TraktAuthStore;

/** Runs one of several background tasks on the target object, selected by {@code kind}. */
public final class DeferredCall implements Callable {
    /**
     * Cast in call() to the type that kind selects; a target of another type fails with
     * ClassCastException when call() runs, not at construction.
     */
    public final Object target;
    public final int kind;

    public DeferredCall(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object call() throws IOException, GeneralSecurityException {
        Object instance = target;
        // Every other kind falls through to the default branch; nothing builds those kinds.
        switch (kind) {
            case 5: {
                SessionStore sessionStore = (SessionStore) (this.target);
                // getOrCreate creates the Keystore key on first use and afterwards returns the
                // same alias, so all three encrypted-preference kinds share one master key.
                String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                // AES256_SIV encrypts preference names deterministically, so a given name always
                // maps to the same stored key, while AES256_GCM protects the values; the file name
                // keeps this store apart from those opened by kinds 9 and 11.
                return EncryptedSharedPreferences.create(
                        "open_subtitles_auth",
                        masterKeyAlias,
                        sessionStore.context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            }
            case 8:
                // Returns the loader's result unchanged.
                return FilmsActivity.loadInBackground((FilmsActivity) this.target);
            case 9: {
                DeviceIdentity deviceIdentity = (DeviceIdentity) target;
                // Same construction as kind 5, with the context read from the DeviceIdentity
                // target and a separate file name.
                return EncryptedSharedPreferences.create(
                        "device_identity_prefs",
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        deviceIdentity.appContext,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            }
            case 11: {
                TraktAuthStore authStore = (TraktAuthStore) target;
                // Same construction again for the TraktAuthStore target, stored under its own file
                // name.
                return EncryptedSharedPreferences.create(
                        "trakt_auth",
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        authStore.appContext,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            }
            default:
                // Kinds nothing builds (the GridLoader branch is in DeferredCallUnbuiltKinds).
                return null;
        }
    }
}
