/*
 * Opens an EPG input stream for one playlist, looked up by id in the activity's database. The
 * dedicated EPG URL is tried first. If that fails, isEpgFinished is set and the code falls back to
 * the Xtream API when the playlist has full credentials or type "id". Null is returned for a
 * missing playlist, when no source applies, or on any exception. StreamResultConsumer mode 0
 * reports a null result as having no tasks.
 */
package app.onboarding.callbacks;

import android.text.TextUtils;

import app.core.HttpFetcher;
import app.ratings.XtreamApiClient;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public final class EpgStreamSupplier implements Supplier {
    public final AppIntroActivity activity;
    public final long playlistId;
    public final int source;

    public EpgStreamSupplier(AppIntroActivity appIntroActivity, long playlistId, int source) {
        this.activity = appIntroActivity;
        this.playlistId = playlistId;
        this.source = source;
    }

    @Override
    public final Object get() {
        AppIntroActivity appIntroActivity = this.activity;
        long playlistId = this.playlistId;
        int source = this.source;
        Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;

        String resolvedUrl;
        InputStream epgStream;
        try {
            PlaylistEntity playlist = appIntroActivity.database.playlistDao().findByKey(playlistId);
            boolean hasCredentials = false;
            if (playlist == null) {
                return null;
            }
            if (playlist.getEpgUrl() != null && !playlist.getEpgUrl().trim().isEmpty()) {
                try {
                    // Set before the attempt. Together with isEpgFinished from the catch below, it
                    // later makes StreamResultConsumer post AppIntroTask variant 20.
                    appIntroActivity.isEpgUpdating = true;
                    resolvedUrl = appIntroActivity.validateAndResolveUrl(playlist.getEpgUrl().trim());
                    // Uses two 30-second timeouts. A malformed resolved URL makes new URL throw,
                    // which lands in the fallback path.
                    epgStream = HttpFetcher.openLegacyStream(30000, 30000, new URL(resolvedUrl).toString());
                    return epgStream;
                } catch (Exception e) {
                    // Fall back to the Xtream EPG when the dedicated EPG URL fails
                    appIntroActivity.isEpgFinished = true;
                }
            }
            if (!TextUtils.isEmpty(playlist.username) && !TextUtils.isEmpty(playlist.password) && !TextUtils.isEmpty(playlist.serverUrl)) {
                hasCredentials = true;
            }
            // TextUtils.isEmpty treats null and "" alike, so all three of username, password and
            // server URL must be non-empty unless the type is "id".
            if (!"id".equals(playlist.type) && !hasCredentials) {
                return null;
            }
            XtreamApiClient xtreamApiClient = new XtreamApiClient(playlist.serverUrl, playlist.username, playlist.password);
            // Source 1 selects the raw EPG fetch and any other value the regular one. get() blocks
            // until the fetch finishes.
            return (InputStream) (source == 1 ? xtreamApiClient.fetchEpgRaw().get() : xtreamApiClient.fetchEpg().get());
        } catch (Exception unused) {
            return null;
        }
    }
}
