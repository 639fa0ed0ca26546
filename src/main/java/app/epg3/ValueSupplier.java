/*
 * Supplier whose kind picks both the expected owner type and a lookup keyed by the long key. An
 * owner of the wrong type throws ClassCastException. Kind 0 builds or reuses an XtreamApiClient
 * for a playlist and returns null on any failure. Kind 1 reads a PlaylistEntity. Kind 2 pairs sync
 * state with account status. Kind 3 reads a session generation. Any other kind reads status from
 * the view model's repository.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel;
import trakt.sync.TraktSyncManager;
import app.privavia.sync.PrivaViaRepository;
import app.core.IntegrationSettingsRow;
import app.ratings.XtreamApiClient;

import java.util.function.Supplier;

public final class ValueSupplier implements Supplier {
    public final int kind;
    public final Object owner;
    public final long key;

    public ValueSupplier(Object owner, long key, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        int kind = this.kind;
        long key = this.key;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                FilmsActivity activity = (FilmsActivity) owner;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                try {
                    AppDatabase database = activity.database;
                    if (database == null) {
                        // Falls back to the application-context instance when the activity has no
                        // database field set.
                        database = AppDatabase.getInstance(activity.getApplicationContext());
                    }
                    if (database != null) {
                        PlaylistEntity entity = database.playlistDao().findByKey(key);
                        if (entity != null && "id".equals(entity.getType())) {
                            String baseUrl = FilmsActivity.resolvePlaylistUrl(database, entity);
                            String username = entity.getUsername();
                            String password = entity.getPassword();
                            // All three of base URL, username and password must be non-empty,
                            // otherwise the method ends with null.
                            if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                                XtreamApiClient client = new XtreamApiClient(baseUrl, username, password);
                                // putIfAbsent keeps the first client cached for a key, so
                                // concurrent callers get that one and a newer instance is
                                // discarded.
                                XtreamApiClient existing = (XtreamApiClient) activity.cachedLoads.putIfAbsent(key, client);
                                return existing != null ? existing : client;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // Reached for a missing database, unknown key, wrong type, empty credentials, or
                // any caught exception.
                return null;
            case 1:
                return ((M3ULoadingActivity) owner).database.playlistDao().findByKey(key);
            case 2:
                // Index 0 holds the sync state from loadState, index 1 the account status.
                Object[] load = new Object[2];
                IntegrationSettingsRow row = (IntegrationSettingsRow) owner;
                load[0] = ((TraktSyncManager) row.clientState).syncSettings.loadState(key);
                load[1] = ((PrivaViaRepository) row.accountStore).getStatus(key);
                return load;
            case 3:
                return ((TraktSyncManager) owner).tokenStore.getSessionGeneration(key);
            default:
                return ((PrivaViaSettingsViewModel) owner).repository.getStatus(key);
        }
    }
}
