package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.Preference;

import app.subtitles.SessionStore;

import app.sports.WatchSyncHelper;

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

import account.SessionManager;

import trakt.sync.GridLoader;
import trakt.sync.TraktAuthStore;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncUtils;

/** Runs one of several background tasks on the target object, selected by {@code kind}. */
public final class DeferredCall implements Callable {
    public final Object target;
    public final int kind;

    /**
     * The target must be the type that the branch for kind casts to. A mismatch is only caught
     * when call runs, as a ClassCastException.
     */
    public DeferredCall(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object call() throws IOException, GeneralSecurityException {
        Object instance = target;
        // Every kind from 12 upward falls through to the default branch, which treats the target
        // as a GridLoader.
        switch (kind) {
            case 5: {
                SessionStore sessionStore = (SessionStore) (this.target);
                // Kinds 5, 9 and 11 each open their own preferences file under the same master key
                // alias. Keys use AES256-SIV and values use AES256-GCM. Key or IO failures
                // propagate out of call.
                String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                return EncryptedSharedPreferences.create(
                        "open_subtitles_auth",
                        masterKeyAlias,
                        sessionStore.context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            }
            case 8:
                return FilmsActivity.loadInBackground((FilmsActivity) this.target);
            case 9: {
                DeviceIdentity deviceIdentity = (DeviceIdentity) target;
                return EncryptedSharedPreferences.create(
                        "device_identity_prefs",
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        deviceIdentity.appContext,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            }
            case 10: {
                WatchSyncHelper helper = (WatchSyncHelper) target;
                UserDao dao = (UserDao) helper.episodeDao;
                SessionManager sessionManager = (SessionManager) helper.context;
                long userId = sessionManager.getActiveUserId();
                SharedPreferences prefs = sessionManager.prefs;

                // A stored active user id returns at once without touching the database. The value
                // -1L means none is stored.
                if (userId != -1L) return userId;
                try {
                    // The fallback order is the current user, then the first of all users, then a
                    // newly created default user. Each path preloads the session with the stored
                    // activePlaylistId, or -1L when that is absent.
                    UserEntity activeUser = dao.findCurrentUser();
                    if (activeUser != null) {
                        sessionManager.preloadAsync(activeUser.getUserId(), SessionManager.getLongPref(-1L, prefs, "activePlaylistId"));
                        return activeUser.getUserId();
                    }

                    List users = dao.findAll();
                    if (!users.isEmpty()) {
                        UserEntity first = (UserEntity) users.get(0);
                        sessionManager.preloadAsync(first.getUserId(), SessionManager.getLongPref(-1L, prefs, "activePlaylistId"));
                        return first.getUserId();
                    }

                    // No user exists yet: create a default one.
                    UserEntity newUser = new UserEntity();
                    newUser.name = ((Context) helper.owner).getString(R.string.default_user_name);
                    List avatarIds = ProfileAvatars.avatarIds;
                    newUser.avatar = "profil55";
                    newUser.createdAt = new Date();
                    newUser.lastActiveAt = new Date();
                    // The id returned by the insert becomes the new active user id.
                    userId = dao.insertUser(newUser);
                    sessionManager.preloadAsync(userId, SessionManager.getLongPref(-1L, prefs, "activePlaylistId"));
                    return userId;
                } catch (Exception e) {
                    // Any failure in the lookup, insert or preload returns -1L, the same value
                    // used for "no active user".
                    return -1L;
                }
            }
            case 11: {
                TraktAuthStore authStore = (TraktAuthStore) target;
                return EncryptedSharedPreferences.create(
                        "trakt_auth",
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        authStore.appContext,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            }
            default: {
                GridLoader gridLoader = (GridLoader) target;
                TraktSyncManager ctx = gridLoader.syncContext;
                // This merges the stored section snapshot with the watchlist actions for the
                // loader's user. Both queries filter by the media type's enum name.
                return TraktSyncUtils.mergeWatchlistActions(
                        ctx.database.traktSectionSnapshotDao().findByType(gridLoader.userId, gridLoader.mediaType.name()),
                        ctx.database.watchlistActionDao().findActionsByType(gridLoader.userId, gridLoader.mediaType.name()));
            }
        }
    }
}
