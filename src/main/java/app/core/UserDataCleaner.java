/*
 * Wipes per-profile sync and integration state: clearAllUserState covers every profile it can
 * find, clearUserState covers one profile, and clearTables empties the fixed user-scoped tables.
 * Profiles are gathered from Trakt preference keys and the user table. Each profile gets its
 * revision and Trakt session bumped, Trakt disconnected when a token exists, PrivaVia user data
 * deleted, SyncManager user data deleted when a proxy is configured, and its cutoff and reconciled
 * policy keys removed. Account-wide PrivaVia and SyncManager sessions are then cleared, and any
 * failure there is handed to ThrowHelpers.throwIllegalState.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.dao.AppDaoImpl;
import app.dao.SessionUpdateHelper;
import app.dao.SyncManager;
import app.groupmenu2.GroupMenuPrivaViaDaoImpl;
import app.privavia.sync.AuthStore;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.sync3.PlaylistSyncUtils;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.UserEntity;
import trakt.sync.TraktAuthStore;
import trakt.sync.TraktSyncManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class UserDataCleaner {
    /**
     * Names of sync tables with per-user rows; clearTables deletes from each one present.
     */
    public static final HashSet<String> userScopedTables = new HashSet<>(Arrays.asList(
            "privavia_snapshots",
            "privavia_outbox",
            "privavia_bindings",
            "simkl_records",
            "simkl_actions",
            "trakt_section_snapshots",
            "trakt_action_queue",
            "trakt_local_bindings"
    ));

    /**
     * Clears integration sessions and user-scoped sync state for every known profile.
     */
    public static void clearAllUserState(Context context) {
        final TraktAuthStore auth = new TraktAuthStore(context);
        // An insertion-ordered set, so a profile id found under several keys is kept once.
        final Set<Long> profileIds = new LinkedHashSet<>();
        for (String key : auth.prefs.getAll().keySet()) {
            if (!key.startsWith("user_")) {
                continue;
            }
            // Parses keys shaped user_<id>_...: for user_42_token the next underscore is at 7,
            // giving id 42. A missing second underscore (-1) or an empty id (5) skips the key.
            final int suffix = key.indexOf('_', 5);
            if (suffix <= 5) {
                continue;
            }
            try {
                final long profile = Long.parseLong(key.substring(5, suffix));
                // Zero, negative and non-numeric ids are dropped.
                if (profile > 0L) {
                    profileIds.add(profile);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        // Adds every stored user, so profiles without Trakt keys are still cleaned; HashSet
        // iteration order is unspecified.
        final Set<Long> cleanupProfiles = new HashSet<>(profileIds);
        for (UserEntity user : (List<UserEntity>) AppDatabase.getInstance(context).userDao().findAll()) {
            cleanupProfiles.add(user.getUserId());
        }
        final TraktSyncManager trakt = new TraktSyncManager(context);
        for (long userId : cleanupProfiles) {
            PlaylistSyncUtils.bumpProfileRevision(context, userId);
            TraktSyncManager.bumpSession(userId);
            // The Trakt sign-out runs only for profiles holding a token.
            if (trakt.tokenStore.hasToken(userId)) {
                trakt.disconnect(userId);
            }
            ((GroupMenuPrivaViaDaoImpl) PrivaViaRepository.getInstance(context).getDao()).deleteUserData(userId);
            if (PlaylistCloner.isProxyConfigured()) {
                ((AppDaoImpl) SyncManager.getInstance(context).auth).deleteUserData(userId);
            }
            // commit writes synchronously, so the keys are gone before the method goes on.
            PlaylistSyncUtils.getPolicyPrefs(context)
                    .edit()
                    .remove(PlaylistSyncUtils.userScopedKey(userId, "cutoff"))
                    .remove(PlaylistSyncUtils.userScopedKey(userId, "reconciled"))
                    .commit();
        }
        try {
            final PrivaViaRepository privaVia = PrivaViaRepository.getInstance(context);
            for (long accountId : privaVia.session.accountIds()) {
                privaVia.clearAccountData(accountId);
            }
            // Account ids are probed through a fresh helper first, so SyncManager.getInstance is
            // reached only when accounts exist.
            if (!new SessionUpdateHelper(context, 0).listAccountIds().isEmpty()) {
                final SyncManager simkl = SyncManager.getInstance(context);
                for (long accountId : ((SessionUpdateHelper) simkl.store).listAccountIds()) {
                    simkl.logout(accountId);
                }
            }
        } catch (Exception error) {
            // Only failures inside this block are converted; exceptions from the per-profile loop
            // above propagate as thrown.
            androidx.recyclerview.widget.ThrowHelpers.throwIllegalState("Unable to invalidate integration sessions before restore", error);
        }
    }

    public static void clearUserState(Context context, long userId)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            PrivaViaException {
        // With a proxy configured the user data is deleted unconditionally; otherwise only when
        // simkl_auth holds a non-empty value under <userId>:account, such as 7:account for user 7.
        if (PlaylistCloner.isProxyConfigured()) {
            ((AppDaoImpl) SyncManager.getInstance(context).auth).deleteUserData(userId);
        } else {
            // Ids of 0 or below have no account key, so the deletion is skipped for them.
            final String simklAccountKey = (userId > 0L) ? (userId + ":account") : null;
            final SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences("simkl_auth", Context.MODE_PRIVATE);
            if (simklAccountKey != null && !"".equals(sp.getString(simklAccountKey, ""))) {
                ((AppDaoImpl) SyncManager.getInstance(context).auth).deleteUserData(userId);
            }
        }
        PlaylistSyncUtils.bumpProfileRevision(context, userId);
        // Unlike in clearAllUserState, Trakt is disconnected here without checking for a stored
        // token.
        new TraktSyncManager(context).disconnect(userId);
        // The profile id is passed as the PrivaVia account id.
        PrivaViaRepository.getInstance(context).clearAccountData(userId);
        final String simklAccountKey = (userId > 0L) ? (userId + ":account") : null;
        final SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("simkl_auth", Context.MODE_PRIVATE);
        // The same account-key check gates the SyncManager logout.
        if (simklAccountKey != null && !"".equals(sp.getString(simklAccountKey, ""))) {
            SyncManager.getInstance(context).logout(userId);
        }
        PlaylistSyncUtils.getPolicyPrefs(context)
                .edit()
                .remove(PlaylistSyncUtils.userScopedKey(userId, "cutoff"))
                .remove(PlaylistSyncUtils.userScopedKey(userId, "reconciled"))
                .commit();
    }

    public static void clearTables(SQLiteDatabase db) {
        // Each name is first looked up in sqlite_master, so a table absent from this database is
        // skipped instead of making DELETE fail with no such table.
        for (String name : userScopedTables) {
            // Table names come from the fixed set above, not from input.
            try (var cursor = db.rawQuery(
                    "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{name})) {
                if (cursor.moveToFirst()) {
                    db.execSQL("DELETE FROM " + name);
                }
            }
        }
    }
}
