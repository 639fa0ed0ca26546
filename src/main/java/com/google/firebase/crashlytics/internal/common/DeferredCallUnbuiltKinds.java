// Kinds of DeferredCall that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package com.google.firebase.crashlytics.internal.common;

import account.SessionManager;
import android.content.Context;
import android.content.SharedPreferences;
import androidx.leanback.app.WorkDatabaseContainer;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.Preference;
import app.core.ProfileAvatars;
import app.sports.WatchSyncHelper;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.RemoteConfigComponent;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;
import parser.LoadError;
import parser.LoadedData;
import parser.StreamLoader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import trakt.sync.GridLoader;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncUtils;

/**
 * A Callable whose call runs one deferred job chosen by kind, and each kind casts target to its
 * own type. Kinds 0 to 4, 6, 7 and 10 have their own branch, and any other kind, such as 5, 8 or
 * 9, goes to the default branch.
 */
public final class DeferredCallUnbuiltKinds implements Callable {
    public final Object target;
    public final int kind;

    public DeferredCallUnbuiltKinds(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object call() throws IOException, GeneralSecurityException {
        Object instance = target;
        switch (kind) {
            case 0:
                return CrashlyticsCore.runDeferred((CrashlyticsCore) instance);
            case 1:
                return FirebaseInstallations.runDeferred((FirebaseInstallations) instance);
            case 2:
                return ((RemoteConfigComponent) instance).getDefault();
            case 3:
                return ((ConfigStorageClient) instance).read();
            case 4: {
                WorkDatabaseContainer wrapper = (WorkDatabaseContainer) target;
                WorkDatabase database = (WorkDatabase) (wrapper.target);
                // Hands out alarm ids from a counter stored in the work database. It returns the
                // stored value, or 0 when none is stored, and stores the value that follows. For
                // example, a stored 41 returns 41 and stores 42, and a stored Integer.MAX_VALUE
                // returns that value and stores 0.
                Long storedId = database.preferenceDao().getLongValue("next_alarm_manager_id");
                int currentId = storedId != null ? (int) storedId.longValue() : 0;
                // Wraps around to 0 once the id reaches Integer.MAX_VALUE.
                int nextId = currentId != Integer.MAX_VALUE ? currentId + 1 : 0;
                database.preferenceDao().insertPreference(new Preference("next_alarm_manager_id", (long) nextId));
                return currentId;
            }
            case 6:
                return StreamLoader.loadSync((ByteArrayInputStream) target, null);
            case 7:
                return new LoadError((LoadedData) (this.target));
            case 10: {
                // Resolves the active user id. It tries the session's id first, then the dao's
                // current user, then the first user found, and last a newly inserted default user.
                // Each database branch also starts a preload for that user with the stored
                // activePlaylistId, or -1 when that preference is absent.
                WatchSyncHelper helper = (WatchSyncHelper) target;
                UserDao dao = (UserDao) helper.episodeDao;
                SessionManager sessionManager = (SessionManager) helper.context;
                long userId = sessionManager.getActiveUserId();
                SharedPreferences prefs = sessionManager.prefs;

                // -1 means the session has no active user. Any other id is returned at once, with
                // no database lookup and no preload.
                if (userId != -1L) return userId;
                try {
                    UserEntity activeUser = dao.findCurrentUser();
                    if (activeUser != null) {
                        sessionManager.preloadAsync(activeUser.getUserId(), SessionManager.getLongPref(-1L, prefs, "activePlaylistId"));
                        return activeUser.getUserId();
                    }

                    // The first user in the order findAll returns them.
                    List users = dao.findAll();
                    if (!users.isEmpty()) {
                        UserEntity first = (UserEntity) users.get(0);
                        sessionManager.preloadAsync(first.getUserId(), SessionManager.getLongPref(-1L, prefs, "activePlaylistId"));
                        return first.getUserId();
                    }

                    // No user exists yet: create a default one.
                    UserEntity newUser = new UserEntity();
                    // helper.owner must be a Context, because the default user's name is read from
                    // its resources.
                    newUser.name = ((Context) helper.owner).getString(R.string.default_user_name);
                    List avatarIds = ProfileAvatars.avatarIds;
                    newUser.avatar = "profil55";
                    newUser.createdAt = new Date();
                    newUser.lastActiveAt = new Date();
                    // The value that insertUser returns is used as the new user's id, both for the
                    // preload and as the result.
                    userId = dao.insertUser(newUser);
                    sessionManager.preloadAsync(userId, SessionManager.getLongPref(-1L, prefs, "activePlaylistId"));
                    return userId;
                } catch (Exception e) {
                    return -1L;
                }
            }
            // Every unlisted kind treats target as a GridLoader. It merges the Trakt section
            // snapshots with the stored watchlist actions for the loader's user and media type,
            // and the media type is matched by its enum name.
            default: {
                GridLoader gridLoader = (GridLoader) target;
                TraktSyncManager ctx = gridLoader.syncContext;
                return TraktSyncUtils.mergeWatchlistActions(
                        ctx.database.traktSectionSnapshotDao().findByType(gridLoader.userId, gridLoader.mediaType.name()),
                        ctx.database.watchlistActionDao().findActionsByType(gridLoader.userId, gridLoader.mediaType.name()));
            }
        }
    }
}
