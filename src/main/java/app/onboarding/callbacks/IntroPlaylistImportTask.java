/*
 * Imports one playlist in the background during onboarding and stores its groups, channels, films,
 * series and episodes for a user. doInBackground first settles userId. For credentials it
 * authenticates against candidate server URLs through tryUrls, and falls back to an M3U import
 * when the failure looks like a block page. It then creates or updates the playlist row so that
 * playlistId is known. Credential imports load categories into a shared group map, then fetch the
 * live list and run it alongside two more jobs in parallel; M3U imports parse the file and store
 * each type in batches. Writers add to shared counters and poll the volatile cancelled flag, and
 * onPostExecute and onCancelled both end in onImportFinished.
 */
package app.onboarding.callbacks;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.cache2.ResultMapper;
import app.callbacks2.ForwardingCallback;
import app.epg3.PlaylistSyncTask;
import app.epg3.ThrowHelper;
import app.content.LoadException;
import app.content.PlaylistServerUrls;
import app.ratings.ProxyAuthException;
import app.ratings.XtreamApiClient;
import app.sync3.ContentGroupRepository;
import app.sync3.PendingOperations;
import app.sync3.PlaylistSyncUtils;
import app.tasks.DispatchTask;
import ui.DialogUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.services.PlaylistImportForegroundService;
import com.albevo.wavetvplayer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.DateParser;
import app.core.HttpFetcher;
import app.core.ListWindow;
import app.core.M3uParser;
import app.core.ServerUrls;
import app.core.PlaylistUtils;
import app.core.ProfileAvatars;
import app.core.StringUtils;
import androidx.appcompat.app.AlertDialog;

// ─────────────────────────────────────────────────────────────────────────────
// Tâches d'import de la playlist
// ─────────────────────────────────────────────────────────────────────────────
public final class IntroPlaylistImportTask extends AsyncTask<CloudSyncItem, CodeMessagePair, Boolean> {

    /**
     * Shared with the UI: doInBackground reads the activity's pending-EPG, user and
     * remote-activation fields, the batch loops read its batchSize, and onImportFinished resets
     * its pending flags once the run ends.
     */
    public final AppIntroActivity activity;


    /**
     * Set by tryUrls only after authenticate succeeds. The category requests, the live stream
     * request and the stream URL builders in the import loops all go through it, so they are
     * reached only on the credential path after that point.
     */
    public XtreamApiClient client;
    public String playlistName;
    /**
     * The base URL the authenticated client ended on, with trailing slashes stripped;
     * syncPlaylistGroups prefers it over the base URL it is given.
     */
    public String resolvedUrl;
    /**
     * Volatile because onCancelled sets it on the UI thread while the background loops, the batch
     * writers and the M3U parser's cancel check read it between items.
     */
    public volatile boolean cancelled = false;
    /**
     * Filled by doInBackground's catch blocks. An "AUTH_ERROR:" prefix makes onImportFinished show
     * the authentication dialog instead of the generic error dialog.
     */
    public String errorMessage = null;
    /**
     * Running totals of stored rows, raised by each batch writer and by its per-row fallback;
     * doInBackground derives hasContent from these three totals.
     */
    public int filmCount = 0;
    public int serieCount = 0;
    public int channelCount = 0;
    /**
     * Both ids stay -1 until doInBackground resolves them. Groups, channels, films, series and
     * hashes built later are stamped with them, so both must be set before any import helper runs.
     */
    public long userId = -1;
    public long playlistId = -1;
    /**
     * Set from the stored counts at the end of doInBackground; it stays false when the run fails
     * before that point.
     */
    public boolean hasContent;
    /**
     * Fetched once from the activity's database in the constructor and reused by every helper in
     * the run.
     */
    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final GroupDao groupDao;
    public final FilmDao filmDao;
    public final SerieDao serieDao;
    public final ChaineTVDao channelDao;
    public final EPGDao epgDao;
    public final ContentHashDao contentHashDao;

    /**
     * Needs activity.database to be available already, since every DAO is taken from it here
     * rather than on the background thread.
     */
    public IntroPlaylistImportTask(AppIntroActivity activity) {
        this.activity = activity;
        this.userDao = activity.database.userDao();
        this.playlistDao = activity.database.playlistDao();
        this.groupDao = activity.database.groupDao();
        this.filmDao = activity.database.filmDao();
        this.serieDao = activity.database.serieDao();
        this.channelDao = activity.database.chaineTVDao();
        this.epgDao = activity.database.epgDao();
        this.contentHashDao = activity.database.contentHashDao();
        this.hasContent = false;
    }

    /**
     * Picks the rows-per-transaction size from the heap still free to the VM, which is maxMemory
     * minus used memory (total minus free). For example, a 256 MB limit with 120 MB in use leaves
     * 136 MB, which falls in the 100–200 MB band and gives 3000.
     */
    public final void adjustBatchSize() {
            Runtime runtime = Runtime.getRuntime();
            long availableMemory = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());

            if (availableMemory < 50 * 1024 * 1024L) { // Less than 50MB
                activity.batchSize = 800;
            } else if (availableMemory < 100 * 1024 * 1024L) { // Less than 100MB
                activity.batchSize = 1500;
            } else if (availableMemory < 200 * 1024 * 1024L) { // Less than 200MB
                activity.batchSize = 3000;
            } else { // More than 200MB available
                activity.batchSize = 5000;
            }

        String.format(Locale.getDefault(), "OPTIMIZED Memory: Available=%dMB, Adaptive batch size=%d",
                    availableMemory / (1024 * 1024), activity.batchSize);
        }

    /**
     * Runs off the UI thread and uses only the first item. It returns true only after the whole
     * import path reaches the final progress step. Every failure is caught below, turned into
     * errorMessage and logged, and false then goes to onPostExecute.
     */
    @Override
    public final Boolean doInBackground(CloudSyncItem... syncItems) {
        if (syncItems.length == 0) return false;
        CloudSyncItem remoteActivationJobId = syncItems[0];
        playlistName = remoteActivationJobId.name;
        // Sized before any batch loop reads activity.batchSize.
        adjustBatchSize();

        try {
            // User resolution order: an EPG refresh with a recorded id reuses lastEpgPlaylistId as
            // the user, then the activity's chosen user, then the session's active user, and only
            // then a newly created default user.
            if (activity.hasPendingEpg && activity.lastEpgPlaylistId != -1) {
                userId = activity.lastEpgPlaylistId;
            } else if (activity.userId != -1) {
                userId = activity.userId;
            } else {
                userId = AppIntroActivity.getSessionManager(activity).getActiveUserId();
                // No active session user: a default profile is inserted and made current with no
                // playlist yet (-1), so the playlist built below has an owner.
                if (userId == -1) {
                    // Créer un utilisateur par défaut
                    UserEntity user = new UserEntity();
                    user.setName(activity.getString(R.string.default_user_name));
                    List<?> availableAvatars = ProfileAvatars.avatarIds;
                    user.setAvatar("profil55");
                    userId = userDao.insertUser(user);
                    AppIntroActivity.getSessionManager(activity).switchSession(userId, -1, false);
                    AppIntroActivity.markDatabaseLoaded(activity);
                }
            }


            // First progress step at 5%. The message depends on whether credentials ("id") or an
            // M3U URL are being checked.
            publishProgress(new CodeMessagePair(5, activity.getString(remoteActivationJobId.type.equals("id") ? R.string.ui_validation_credentials : R.string.ui_validation_url_m3u)));
            CloudSyncItem currentSyncItem = remoteActivationJobId;
            String epgXmlUrl = null;
            // For credentials, tryUrls authenticates and returns an item carrying the resolved
            // server URL. If every candidate fails and the kept failure looks like a block page or
            // a 403/404, the same name, URL and credentials are retried as an M3U import. Any
            // other SyncException goes on to the auth-error catch below.
            if (remoteActivationJobId.type.equals("id")) {
                try {
                    currentSyncItem = tryUrls(remoteActivationJobId);
                } catch (SyncException e) {
                    if (isCloudflareBlock(e)) {
                        currentSyncItem = new CloudSyncItem(remoteActivationJobId.name, "M3U", remoteActivationJobId.url, remoteActivationJobId.serverUrl, remoteActivationJobId.username, remoteActivationJobId.password, remoteActivationJobId.epgUrl);
                        // When not null, the validated URL becomes both the stored server URL and
                        // the M3U address to read.
                        epgXmlUrl = activity.validateUrlInput(currentSyncItem.url);
                    } else { throw e; }
                }
            } else if (remoteActivationJobId.type.equals("M3U")) {
                epgXmlUrl = activity.validateUrlInput(remoteActivationJobId.url);
                currentSyncItem = remoteActivationJobId;
            }
                // An EPG refresh targets an existing playlist: lastEpgUpdateId if it is set, else
                // the session's active playlist. If that row exists it is updated in place, and a
                // different recorded owner replaces userId.
                PlaylistEntity playlist = null;
                if (activity.hasPendingEpg) {
                    long targetPlaylistId = (activity.lastEpgUpdateId != -1) ? activity.lastEpgUpdateId : AppIntroActivity.getSessionManager(activity).getActivePlaylistId();
                    if (targetPlaylistId != -1) {
                        playlist = playlistDao.findByKey(targetPlaylistId);
                        if (playlist != null) {
                            playlistId = playlist.getPlaylistId();
                            if (playlist.getUserOwnerId() != -1 && playlist.getUserOwnerId() != userId) {
                                userId = playlist.getUserOwnerId();
                            }
                        }
                    }
                }
                // No existing row: a new active playlist is built from the effective item. For
                // credentials the server URL is the resolved one; otherwise it is the validated
                // M3U URL, or the raw URL when validation gave null.
                if (playlist == null) {
                    // Counted before the insert so the auto-update registration below can tell
                    // whether this is the first playlist.
                    int existingPlaylistCount = playlistDao.countAll();
                    playlist = new PlaylistEntity();

                    playlist.setUserOwnerId(userId);
                    playlist.setName(playlistName);
                    playlist.setType(currentSyncItem.type);
                    String srvUrl = currentSyncItem.type.equals("id") ? currentSyncItem.serverUrl : (epgXmlUrl != null ? epgXmlUrl : currentSyncItem.url);
                    playlist.setServerUrl(srvUrl);
                    playlist.setUsername(currentSyncItem.username);
                    playlist.setPassword(currentSyncItem.password);
                    playlist.normalizeTypeFromCredentials();
                    playlist.setActive(true);
                    // Placed after the user's other playlists by asking the DAO for the next order
                    // value for this owner.
                    playlist.setDisplayOrder(playlistDao.nextDisplayOrder(userId));
                    playlist.setAddedDate(new Date());

                    // EPG URL precedence: the item's own value, trimmed, then the activity's
                    // pending URL, trimmed. When both are blank the field is left unset.
                    if (currentSyncItem.epgUrl != null && !currentSyncItem.epgUrl.trim().isEmpty()) {
                        playlist.setEpgUrl(currentSyncItem.epgUrl.trim());
                    } else if (AppIntroActivity.getPendingUrl(activity) != null && !AppIntroActivity.getPendingUrl(activity).trim().isEmpty()) {
                        playlist.setEpgUrl(AppIntroActivity.getPendingUrl(activity).trim());
                    }

                    // The insert runs inside a database transaction through a callable whose
                    // result is cast to Long and used as the new playlist id. A non-positive id
                    // skips copying the id onto the entity and registering auto-update.
                    playlistId = (Long) AppIntroActivity.getDatabase(activity).runInTransaction(new androidx.media3.datasource.DispatchingCallable(this, playlist, 7));
                    if (playlistId > 0) {
                        playlist.setPlaylistId(playlistId);
                        boolean isFirstPlaylist = existingPlaylistCount == 0;
                        // UpdateService is rescheduled only when registerAutoUpdate returns true
                        // for this new id.
                        if (StringUtils.registerAutoUpdate(playlistId, activity.getApplicationContext(), isFirstPlaylist)) {
                            // Re-schedule UpdateService to include the newly imported auto-update playlist
                            UpdateService.rescheduleFromPreferences(activity.getApplicationContext());
                        }
                    }
                        // Profil existant : on enregistre utilisateur et playlist dans la session ;
                        // sinon seule la playlist active change.
                        if (!activity.isAdditionalPlaylist && activity.userId != -1) {
                            AppIntroActivity.getSessionManager(activity).switchSession(userId, playlistId, false);
                        } else {
                            AppIntroActivity.getSessionManager(activity).setActivePlaylistId(playlistId, false);
                        }

                } else {
                    // Existing row: the same fields are overwritten as for a new playlist, but the
                    // display order is kept and the added date is filled only when it is missing.
                    playlist.setName(playlistName);
                    playlist.setType(currentSyncItem.type);
                    String serverUrlToSave = currentSyncItem.type.equals("id") ? currentSyncItem.serverUrl : (epgXmlUrl != null ? epgXmlUrl : currentSyncItem.url);
                    playlist.setServerUrl(serverUrlToSave);
                    playlist.setUsername(currentSyncItem.username);
                    playlist.setPassword(currentSyncItem.password);
                    playlist.normalizeTypeFromCredentials();
                    playlist.setActive(true);
                    if (playlist.getAddedDate() == null) {
                        playlist.setAddedDate(new Date());
                    }
                    if (currentSyncItem.epgUrl != null && !currentSyncItem.epgUrl.trim().isEmpty()) {
                        playlist.setEpgUrl(currentSyncItem.epgUrl.trim());
                    } else if (AppIntroActivity.getPendingUrl(activity) != null && !AppIntroActivity.getPendingUrl(activity).trim().isEmpty()) {
                        playlist.setEpgUrl(AppIntroActivity.getPendingUrl(activity).trim());
                    }
                    // Saved directly through the DAO; playlistId was already taken from the row
                    // found above.
                    playlistDao.savePlaylist(playlist);
                    if (playlistId > 0) {
                        // The existing-row branch always registers auto-update with false as the
                        // last argument, whatever the playlist count.
                        if (StringUtils.registerAutoUpdate(playlistId, activity.getApplicationContext(), false)) {
                            // Re-schedule UpdateService to include the newly imported auto-update playlist
                            UpdateService.rescheduleFromPreferences(activity.getApplicationContext());
                        }
                    }
                        // Unlike the new-playlist branch, an updated playlist switches the session
                        // to this user and playlist in every case.
                        AppIntroActivity.getSessionManager(activity).switchSession(userId, playlistId, false);
                }
                // Has an effect only for credential playlists during a remote activation; see
                // syncPlaylistGroups.
                syncPlaylistGroups(playlist, currentSyncItem.serverUrl);

                // Categories are imported first, in VOD, SERIE, LIVE order, into one shared map
                // keyed by buildGroupKey, so the content imports that follow can resolve groups
                // from memory. cancelled is checked between each blocking request.
                if (currentSyncItem.type.equals("id")) {
                    publishProgress(new CodeMessagePair(10, activity.getString(R.string.text_chargement_des_categories)));
                    HashMap<String, GroupEntity> categoryMap = new HashMap<String, GroupEntity>();
                    if (cancelled) return false;
                    // get() blocks this background thread until the category request completes; a
                    // failed request surfaces as an ExecutionException and is reported by the
                    // generic catch.
                    importCategories((JSONArray) client.getVodCategories().get(), "VOD", categoryMap);
                    if (cancelled) return false;
                    importCategories((JSONArray) client.getSeriesCategories().get(), "SERIE", categoryMap);
                    if (cancelled) return false;
                    importCategories((JSONArray) client.getLiveCategories().get(), "LIVE", categoryMap);
                    if (cancelled) return false;

                    long apiStartTime = System.currentTimeMillis();
                    // The whole live list is fetched and mapped before anything is counted; allOf
                    // over this one future simply waits for it.
                    CompletableFuture liveStreamsFuture = client.callPlayerApi(client.buildApiUri("get_live_streams").build().toString()).thenApply(new ResultMapper(23));
                    CompletableFuture.allOf(liveStreamsFuture).get();

                    long apiEndTime = System.currentTimeMillis();
                    JSONArray liveChannels = (JSONArray) liveStreamsFuture.get();
                    int liveChannelCount = liveChannels.length();
                    // Posted to the UI thread with whether any live channels exist, the shared map
                    // and the count.
                    activity.runOnUiThread(new MultiTaskRunnable(this, liveChannelCount > 0, categoryMap, liveChannelCount));
                    long dbStartTime = System.currentTimeMillis();
                        List<CompletableFuture<Void>> dbFutures = new ArrayList<>();
                        // Indexes 0 and 1 select two CacheLoadRunnable jobs. With the live-channel
                        // job added when channels exist, they run concurrently on the common
                        // fork-join pool and share categoryMap, which resolveGroup guards by
                        // locking on the map.
                        dbFutures.add(CompletableFuture.runAsync(new CacheLoadRunnable(this, categoryMap, 0)));
                        dbFutures.add(CompletableFuture.runAsync(new CacheLoadRunnable(this, categoryMap, 1)));
                        if (liveChannelCount > 0) {
                            dbFutures.add(CompletableFuture.runAsync(new DispatchTask(this, liveChannels, categoryMap, liveChannelCount, 7)));
                        }

                        // Published before waiting, so the 50% message shows while the parallel
                        // jobs run.
                        publishProgress(new CodeMessagePair(50, activity.getString(R.string.parallel_processing_summary)));
                        if (!dbFutures.isEmpty()) {
                            // Blocks until every job has finished. A failed job makes this throw
                            // an ExecutionException, reported by the generic catch, while rows the
                            // other jobs already stored stay in place.
                            CompletableFuture.allOf(dbFutures.toArray(new CompletableFuture[0])).get();
                        }
                        long totalTime = System.currentTimeMillis() - dbStartTime;
                        if (cancelled) return false;
                } else if (currentSyncItem.type.equals("M3U")) {
                    publishProgress(new CodeMessagePair(10, activity.getString(R.string.text_traitement_du_fichier_m3u)));
                    // Reads the validated address when there is one, else the raw URL, the same
                    // choice used for the stored server URL.
                    String urlToProcess = (epgXmlUrl != null) ? epgXmlUrl : currentSyncItem.url;
                    parseM3u(urlToProcess);
                }

                // Computed after either path from the stored counts, so it replaces the value
                // parseM3u set from the parsed counts.
                hasContent = (filmCount > 0 || serieCount > 0 || channelCount > 0);
                // Réapplique l'état de synchronisation des groupes mis en cache pour cette playlist.
                if (userId > 0 && playlistId > 0) {
                    ContentGroupRepository groupRepository = new ContentGroupRepository(activity.getApplicationContext(), 0);
                    long ownerId = userId;
                    long targetPlaylistId = playlistId;
                    GroupSyncStateEntity syncState = groupRepository.groupSyncDao.findState(targetPlaylistId);
                    if (syncState != null) {
                        String cachedPayloadJson = syncState.cachedPayloadJson;
                        PendingOperations pendingOperations;
                        if (cachedPayloadJson != null && !cachedPayloadJson.trim().isEmpty()) {
                            try {
                                pendingOperations = PlaylistSyncUtils.fromSyncPayload(PlaylistSyncUtils.toJavaMap(new JSONObject(cachedPayloadJson)));
                            } catch (JSONException e) {
                                pendingOperations = null;
                            }
                        } else {
                            pendingOperations = null;
                        }
                        if (pendingOperations != null) {
                            groupRepository.database.runInTransaction(new PlaylistSyncTask(groupRepository, targetPlaylistId, ownerId, pendingOperations, false, true));
                        }
                    }
                }
                // Final step at 100%; true reaches onPostExecute only from here.
                publishProgress(new CodeMessagePair(100, activity.getString(R.string.text_finalisation)));
                return true;
        } catch (SyncException e) {
            errorMessage = "AUTH_ERROR:" + e.title;

            activity.analytics.logConnectionFailure(remoteActivationJobId.type, "auth_error", e.title);
        } catch (Exception e) {
            if (!(e instanceof InterruptedException)) {
                // A PlaylistException's message is already the sentence to show (as the loading
                // screen shows a LookupException's): only other failures take the prefix.
                errorMessage = e instanceof PlaylistException ? e.getMessage() : activity.getString(R.string.error_prefix) + e.getMessage();

                activity.analytics.logConnectionFailure(remoteActivationJobId.type, "loading_error", e.getMessage());
            }
            // An interruption only restores the interrupt flag and leaves errorMessage unset, so a
            // non-cancelled run then shows the generic unknown-error text.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        // Reached only through one of the catch blocks above.
        return false;
    }




    // Ajoute l'URL normalisée si elle n'est pas déjà présente (quatre au plus).
    public static void addUniqueUrl(String url, ArrayList<String> values) {
        String normalized = PlaylistUtils.normalizeServerUrl(url);
        if (normalized == null) {
            return;
        }
        for (String existing : values) {
            if (PlaylistUtils.isSameUrl(existing, normalized)) {
                return;
            }
        }
        if (values.size() < 4) {
            values.add(normalized);
        }
    }

    // Détecte un blocage Cloudflare ou une réponse 403/404 du serveur.
    public static boolean isCloudflareBlock(SyncException exception) {
        // Matches only on the lower-cased detail text, and a null detail never counts. Locale.ROOT
        // keeps the lower-casing independent of the device language. Example: "HTTP Error: 403
        // Forbidden" lower-cases to contain "http error: 403" and returns true.
        String detail = exception.detail;
        if (detail == null) {
            return false;
        }
        String lowerDetail = detail.toLowerCase(Locale.ROOT);
        return lowerDetail.contains("http error: 403")
                || lowerDetail.contains("http error: 404")
                || lowerDetail.contains("cloudflare")
                || lowerDetail.contains("just a moment")
                || lowerDetail.contains("__cf_chl");
    }

    /**
     * Builds the candidate list, authenticates against each candidate in order and returns the
     * first success as a new item carrying the resolved base URL. Without remote activation, the
     * single server URL is tried exactly as typed. With it, the item's URL and the activation URLs
     * are normalized and deduplicated, four at most. On total failure it throws the first
     * block-like failure, else the last failure, else a generic connection error.
     */
    public final CloudSyncItem tryUrls(CloudSyncItem item) throws SyncException {
        ArrayList<String> candidates = new ArrayList<String>();
        if (TextUtils.isEmpty(activity.remoteActivationJobId)) {
            if (!TextUtils.isEmpty(item.serverUrl)) {
                candidates.add(item.serverUrl);
            }
        } else {
            addUniqueUrl(item.serverUrl, candidates);
            for (String url : activity.remoteActivationServerUrls) {
                addUniqueUrl(url, candidates);
            }
        }

        SyncException lastException = null;
        SyncException cloudflareException = null;

        for (String url : candidates) {

            // A fresh client for each candidate so that one attempt's state does not carry into
            // the next; reset() is called on it when the attempt fails.
            XtreamApiClient currentClient = new XtreamApiClient(url, item.username, item.password, false, false);
            try {

                ServerUrls.maskSecrets(url);
                authenticate(currentClient);
                // Published to the field only after authentication passes, so a failed candidate
                // never becomes the task's client.
                client = currentClient;

                String finalUrl = ServerUrls.stripTrailingSlashes(currentClient.currentBaseUrl());
                String originalUrl = ServerUrls.stripTrailingSlashes(url);
                resolvedUrl = !TextUtils.isEmpty(finalUrl) ? finalUrl : url;

                    // The client's host list puts the resolved URL first, then the other
                    // candidates except the one just tried, four at most. For example, resolving
                    // candidate B to B2 among [A, B, C] gives [B2, A, C].
                    ArrayList<String> resolvedUrls = new ArrayList<String>();
                    addUniqueUrl(resolvedUrl, resolvedUrls);
                    for (String candidate : candidates) {
                        if (!PlaylistUtils.isSameUrl(candidate, url)) {
                            addUniqueUrl(candidate, resolvedUrls);
                        }
                    }
                    currentClient.setHosts(resolvedUrls);

                // The item's url is carried into the new item; an https address is passed through
                // ServerUrls.normalizeHttps when the server resolved to plain http.
                String epgUrl = item.url;
                if (epgUrl != null && epgUrl.startsWith("https://") && resolvedUrl.startsWith("http://")) {
                    epgUrl = ServerUrls.normalizeHttps(epgUrl);
                }

                if (originalUrl != null && !originalUrl.equalsIgnoreCase(resolvedUrl)) {
                    ServerUrls.maskSecrets(originalUrl);
                    ServerUrls.maskSecrets(resolvedUrl);
                }

                // Name, type, credentials and EPG URL are kept; the url slot gets the possibly
                // adjusted address and serverUrl gets the resolved base.
                return new CloudSyncItem(item.name, item.type, epgUrl, resolvedUrl, item.username, item.password, item.epgUrl);
            } catch (SyncException e) {
                lastException = e;
                currentClient.reset();
                ServerUrls.maskSecrets(url);
                // Only the first block-like failure is kept, so it takes precedence over later
                // ordinary errors when the loop ends.
                if (cloudflareException == null && isCloudflareBlock(lastException)) {
                    cloudflareException = lastException;
                }

                // An interrupted thread stops the loop at once and rethrows this attempt's error
                // instead of trying the remaining candidates.
                if (Thread.currentThread().isInterrupted()) {
                    throw lastException;
                }
            }
        }

        if (cloudflareException == null) {
            cloudflareException = lastException;
        }

        // Reached only when no candidate succeeded; an empty candidate list leaves both exceptions
        // null, so the generic connection error is thrown.
        throw cloudflareException != null ? cloudflareException : new SyncException(activity.getString(R.string.auth_server_connection_error), activity.getString(R.string.auth_no_user_server_info));
    }



    /**
     * Waits up to 30 seconds for the account info and turns every outcome other than a usable
     * reply into a SyncException. That covers an empty reply, one with neither user_info nor
     * server_info, a Banned, Disabled or Expired status compared ignoring case, a timeout,
     * cancellation, interruption and any other failure. A reply with only server_info, or any
     * other status, passes.
     */
    public final void authenticate(XtreamApiClient apiClient) throws SyncException {
        Context context = activity;

        try {
            JSONObject response = (JSONObject) apiClient.getAccountInfo().get(30, TimeUnit.SECONDS);
            if (response == null || response.length() == 0) {
                throw new SyncException(context.getString(R.string.auth_server_connection_error), context.getString(R.string.auth_empty_response));
            }
            if (!response.has("user_info") && !response.has("server_info")) {
                throw new SyncException(context.getString(R.string.auth_invalid_server_response), context.getString(R.string.auth_no_user_server_info));
            }
            if (response.has("user_info")) {
                JSONObject userInfo = response.getJSONObject("user_info");
                String status = userInfo.optString("status", "");
                if (status.equalsIgnoreCase("Banned")) {
                    throw new SyncException("Votre compte a été suspendu", context.getString(R.string.status_prefix) + status);
                } else if (status.equalsIgnoreCase("Disabled")) {
                    throw new SyncException("Votre compte est désactivé", context.getString(R.string.status_prefix) + status);
                } else if (status.equalsIgnoreCase("Expired")) {
                    throw new SyncException("Votre abonnement a expiré", context.getString(R.string.status_prefix) + status);
                }
            }

        } catch (SyncException e) {
            // Rethrown unchanged so the generic catch below does not wrap it a second time.
            throw e;
        } catch (TimeoutException timeoutEx) {
            throw new SyncException(context.getString(R.string.text_delai_depasse), "Timeout during authentication: " + timeoutEx.getMessage());
        } catch (CancellationException e) {
            throw new SyncException(context.getString(R.string.auth_server_connection_error), "Authentication was cancelled");
        } catch (InterruptedException e) {
            // Restoring the flag lets tryUrls see the interruption and stop trying further URLs.
            Thread.currentThread().interrupt();
            throw new SyncException(context.getString(R.string.auth_server_connection_error), "Authentication was interrupted");
        } catch (Exception e) {
            Throwable cause = e;
            // CompletionException and ExecutionException are unwrapped so the proxy check and the
            // message use the underlying cause.
            if ((e instanceof CompletionException || e instanceof ExecutionException) && e.getCause() != null) {
                cause = e.getCause();
            }
            // Détecte les blocages proxy/VPN et surface un message dédié.
            if (cause instanceof ProxyAuthException || (cause.getMessage() != null && cause.getMessage().contains("HTTP_PROXY_AUTH"))) {
                throw new SyncException(context.getString(R.string.text_connexion_bloquee_par_proxy_vpn), cause.getMessage());
            }
            // Any other failure keeps the cause's message as the detail, which tryUrls later
            // checks for block-page markers.
            throw new SyncException(context.getString(R.string.auth_server_connection_error_details), cause.getMessage());
        }
    }

    /**
     * Only for credential ("id") playlists during a remote activation. It records the activation's
     * known server URLs on the playlist, with resolvedUrl as the selected one, or baseUrl when
     * resolvedUrl is still null. Nothing happens when none of the activation URLs normalizes.
     */
    public final void syncPlaylistGroups(PlaylistEntity playlist, String baseUrl) throws LoadException {
        if (TextUtils.isEmpty(activity.remoteActivationJobId) || !"id".equalsIgnoreCase(playlist.getType())) {
            return;
        }

        ArrayList<String> resolvedServerUrls = new ArrayList<String>();
        addUniqueUrl(activity.remoteActivationServerUrl, resolvedServerUrls);
        for (String url : activity.remoteActivationServerUrls) {
            addUniqueUrl(url, resolvedServerUrls);
        }
        if (resolvedServerUrls.isEmpty()) {
            return;
        }

        String selectedUrl = (resolvedUrl != null) ? resolvedUrl : baseUrl;
        new PlaylistServerUrls(activity.database).updatePlaylistUrls(
                playlist,
                resolvedServerUrls,
                selectedUrl,
                false,
                false,
                false,
                Long.MIN_VALUE,
                null
        );
    }

    /**
     * Looks up an M3U group by name and type: first in the in-memory map, then in the database by
     * original name, and finally by inserting a new visible group. Example: "Sports HD" for LIVE
     * gets category id m3u_sports_hd and map key LIVE|Sports HD.
     */
    public final GroupEntity findOrCreateM3uGroup(String groupName, String GroupType, HashMap<String, GroupEntity> categoryMap) {

        String key = buildGroupKey(groupName, GroupType);
        GroupEntity group = categoryMap.get(key);
        try {

            if (group == null) {

                group = groupDao.findGroupByOriginalName(playlistId, groupName, GroupType);



                if (group == null) {

                    GroupEntity newGroup = new GroupEntity();
                    newGroup.setPlaylistId(playlistId);
                    newGroup.setCategoryId("m3u_" + groupName.toLowerCase().replace(" ", "_"));
                    newGroup.setOriginalName(groupName);
                    newGroup.setCustomName(groupName);
                    // The map's current size becomes the order, so new groups number upward in
                    // first-seen order. The map also holds groups read back from the database, so
                    // they count too.
                    newGroup.setOrder(categoryMap.size());
                    newGroup.setVisible(true);
                    newGroup.setAddedOn(new Date());
                    newGroup.setType(GroupType);
                    newGroup.userId = userId;
                    long insertedId = groupDao.insertGroup(newGroup);

                    // -1 means no row was inserted, so the row is looked up again by name and
                    // type.
                    if (insertedId != -1) {
                        newGroup.setId(insertedId);
                        group = newGroup;

                    } else {
                        group = groupDao.findGroupByOriginalName(playlistId, groupName, GroupType);
                    }
                }

                // A null group is not cached, so the next item with this name repeats the lookup.
                if (group != null) {
                    categoryMap.put(key, group);
                }

            }
        } catch (Exception e) {
            // Any database error falls back to the per-type default group, which may itself be
            // null.
            group = getOrCreateDefaultGroup(playlistId, GroupType);
        }
        return group;

    }

    /**
     * Returns the per-type fallback group named by the default_other_group string, creating it
     * with order 9999 and category id default_ plus the lower-cased type. An existing row with a
     * null accentColor gets an empty colour and is saved. Any lookup or insert error returns null,
     * so callers must accept a null group.
     */
    public final GroupEntity getOrCreateDefaultGroup(long playlistId, String GroupType) {
        String defaultGroupName = activity.getString(R.string.default_other_group);
        GroupEntity defaultGroup;
        try {

            defaultGroup = groupDao.findGroupByOriginalName(playlistId, defaultGroupName, GroupType);

            if (defaultGroup == null) {
                GroupEntity newGroup = new GroupEntity();
                newGroup.setPlaylistId(playlistId);
                newGroup.setOriginalName(defaultGroupName);
                newGroup.setCustomName(defaultGroupName);
                newGroup.setCategoryId("default_" + GroupType.toLowerCase());
                newGroup.setOrder(9999);
                newGroup.setVisible(true);
                newGroup.setAddedOn(new Date());
                newGroup.setType(GroupType);
                newGroup.userId = userId;
                newGroup.setAccentColor("");
                long id = groupDao.insertGroup(newGroup);

                if (id != -1) {
                    newGroup.setId(id);
                    return newGroup;
                }
                // -1 from the insert: the row is read back by name and type instead.
                return groupDao.findGroupByOriginalName(playlistId, defaultGroupName, GroupType);
            }

            if (defaultGroup.accentColor != null) {
                return defaultGroup;
            }
            // Complète la couleur manquante d'un groupe existant.
            defaultGroup.setAccentColor("");
        } catch (Exception e) {

            return null;
        }

        try {
            // A failed update is ignored; the group is still returned with the colour set in
            // memory.
            groupDao.updateGroup(defaultGroup);
        } catch (Exception e) {
            // Ignorer
        }
        return defaultGroup;
    }

    /**
     * Map key shared by the group caches here: the type trimmed and upper-cased with Locale.US, a
     * pipe, then the trimmed id, with nulls treated as empty. Example: (" 12 ", "vod") gives
     * "VOD|12". The M3U path passes the group name in place of an id.
     */
    public static String buildGroupKey(String categoryId, String type) {
        String normalizedCategoryId = categoryId != null ? categoryId.trim() : "";
        String normalizedType = type != null ? type.trim().toUpperCase(Locale.US) : "";
        return normalizedType + "|" + normalizedCategoryId;
    }

    /**
     * Database lookup in two steps, by category id and type, then by original name and type; each
     * step needs both of its values non-blank. Errors are swallowed and give null, the same result
     * as not found.
     */
    public final GroupEntity findGroup(long playlistId, String categoryId, String originalName, String type) {
            try {
                if (AppIntroActivity.isNotBlank(categoryId) && AppIntroActivity.isNotBlank(type)) {
                    GroupEntity group = groupDao.findGroupByCategoryType(playlistId, categoryId, type);
                    if (group != null) {
                        return group;
                    }
                }
                if (AppIntroActivity.isNotBlank(originalName) && AppIntroActivity.isNotBlank(type)) {
                    GroupEntity group = groupDao.findGroupByOriginalName(playlistId, originalName, type);
                    if (group != null) {
                        return group;
                    }
                }
            } catch (Exception e) {
                // Ignorer
            }

            return null;
        }

    /**
     * The map check, the database lookup and the map insert happen under the map's lock, so
     * concurrent callers sharing one map do not look up the same key twice. It never creates a
     * group; callers fall back to the default group. A blank category id returns null at once, and
     * only the category-and-type lookup runs, because no name is passed.
     */
    public final GroupEntity resolveGroup(String categoryId, String type, HashMap<String, GroupEntity> categoryMap) {
        if (!AppIntroActivity.isNotBlank(categoryId)) {
            return null;
        }
            String key = buildGroupKey(categoryId, type);
            synchronized (categoryMap) {
            GroupEntity group = categoryMap.get(key);
            if (group != null) {
                return group;
            }

            GroupEntity existingGroup = findGroup(playlistId, categoryId, null, type);
            if (existingGroup != null) {
                updateGroup(existingGroup, categoryId, type);
                categoryMap.put(key, existingGroup);
                return existingGroup;
            }
            }

        return null;
    }

    /**
     * Brings a found group in line with the current import: category id, type, owner userId and a
     * non-null accentColor. It writes only when one of these changed, and a failed write is
     * ignored while the in-memory group keeps the new values. categoryId and type must not be
     * null, since equals is called on them.
     */
    public final void updateGroup(GroupEntity group, String categoryId, String type) {
            boolean needsUpdate = false;
            if (!categoryId.equals(group.getCategoryId())) {
                group.setCategoryId(categoryId);
                needsUpdate = true;
            }
            if (!type.equals(group.getType())) {
                group.setType(type);
                needsUpdate = true;
            }
            if (group.userId == null || group.userId.longValue() != userId) {
                group.userId = userId;
                needsUpdate = true;
            }
            if (group.accentColor == null) {
                group.setAccentColor("");
                needsUpdate = true;
            }
            if (needsUpdate) {
                try {
                    groupDao.updateGroup(group);
                } catch (Exception e) {
                    // Ignorer
                }
            }
        }

    /**
     * Turns one category list into groups for this playlist and fills categoryMap with them.
     * Entries with an empty id or the id "all" are skipped, and a blank name becomes the default
     * group name. Existing groups are updated and reused; the rest are written in one call. Any
     * error ends the whole list silently, keeping the groups already put in the map.
     */
    public final void importCategories(JSONArray categories, String categoryType, HashMap<String, GroupEntity> categoryMap) {
        if (categories == null || cancelled) {
            return;
        }
        try {

            ArrayList<GroupEntity> groupsToInsert = new ArrayList<GroupEntity>();

            for (int i = 0; i < categories.length(); i++) {
                    JSONObject categoryObj = categories.getJSONObject(i);
                    String categoryId = categoryObj.optString("category_id");
                    String categoryName = categoryObj.optString("category_name");

                    if (categoryId == null || categoryId.isEmpty() || categoryId.equalsIgnoreCase("all")) {
                        continue;
                    }

                    if (categoryName == null || categoryName.trim().isEmpty()) {
                        categoryName = activity.getString(R.string.default_group_name);
                    }

                GroupEntity existingGroup = findGroup(playlistId, categoryId, categoryName, categoryType);
                    if (existingGroup != null) {
                        updateGroup(existingGroup, categoryId, categoryType);
                        categoryMap.put(buildGroupKey(categoryId, categoryType), existingGroup);
                        continue;
                    }

                GroupEntity newGroup = new GroupEntity();
                newGroup.setPlaylistId(playlistId);
                newGroup.setCategoryId(categoryId);
                newGroup.setOriginalName(categoryName);
                newGroup.setCustomName(categoryName);
                // Le rang d'origine de la catégorie sert d'ordre par défaut.
                newGroup.setOrder(i);
                newGroup.setVisible(true);
                newGroup.setAddedOn(new Date());
                newGroup.setType(categoryType);
                newGroup.setAccentColor("");
                newGroup.userId = userId;
                groupsToInsert.add(newGroup);
            }

            if (!groupsToInsert.isEmpty()) {
                // The result is read as one id per group, in the same order as the list passed in.
                List<Long> insertedIds = groupDao.getGroupsByIds(groupsToInsert);
                for (int i = 0; i < groupsToInsert.size(); i++) {
                    GroupEntity newGroup = groupsToInsert.get(i);
                        long id = insertedIds.get(i);

                    // -1 for a group means it was not stored; the row is then looked up again and,
                    // if found, updated and cached instead.
                    if (id != -1) {
                        newGroup.setId(id);
                        categoryMap.put(buildGroupKey(newGroup.getCategoryId(), newGroup.getType()), newGroup);
                        continue;
                    }

                    GroupEntity existingGroup = findGroup(playlistId, newGroup.getCategoryId(), newGroup.getOriginalName(), newGroup.getType());
                        if (existingGroup != null) {
                            updateGroup(existingGroup, newGroup.getCategoryId(), newGroup.getType());
                            categoryMap.put(buildGroupKey(newGroup.getCategoryId(), newGroup.getType()), existingGroup);
                        }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Turns the live stream array into channel rows with one content hash each, writes them in
     * batches of activity.batchSize through a transaction, and posts progress to the UI every 1000
     * indexes and at the last one. Entries without stream_id or name, or whose stream_id is not an
     * int, are skipped; any other error on an entry drops just that entry. Cancellation stops the
     * loop between indexes.
     */
    public final void importLiveChannels(JSONArray liveChannels, HashMap<String, GroupEntity> categoryMap) {
        if (cancelled) return;

        ArrayList<ChaineTVEntity> batch = new ArrayList<ChaineTVEntity>();
        ArrayList<ContentHashEntity> hashesToSave = new ArrayList<ContentHashEntity>();
        int totalChannels = liveChannels.length();


        for (int i = 0; i < totalChannels && !cancelled; i++) {

            buildChannel:
            {
                JSONObject channelObj;
                try {
                    channelObj = liveChannels.getJSONObject(i);
                    if (!channelObj.has("stream_id") || !channelObj.has("name")) {
                        continue;
                    }
                } catch (Exception e) {
                    // break leaves only the labelled block, so the flush and progress checks below
                    // still run for this index.
                    break buildChannel;
                }

                int streamId;
                try {
                    streamId = channelObj.getInt("stream_id");
                } catch (Exception e) {
                    continue;
                }

                try {
                    String categoryId = channelObj.optString("category_id", "");
                    // Looks the category up in the shared map or the database; unknown or blank
                    // categories fall back to the LIVE default group.
                    GroupEntity group = resolveGroup(categoryId, "LIVE", categoryMap);
                    if (group == null) {
                        group = getOrCreateDefaultGroup(playlistId, "LIVE");
                    }

                    String groupName = (group != null ? group.getCustomName() : null);
                    if (groupName == null || groupName.trim().isEmpty()) {
                        groupName = activity.getString(R.string.default_other_group);
                    }

                    ChaineTVEntity channel = new ChaineTVEntity();
                    // Filled as assigned here: id holds the stream id, playlistId holds userId,
                    // sourceId holds playlistId and lastSeen holds the group id, or null without a
                    // group.
                    channel.id = streamId;
                    channel.playlistId = userId;
                    channel.sourceId = playlistId;
                    channel.lastSeen = (group != null) ? Long.valueOf(group.getId()) : null;
                    // Define the channel name: use the API value or a default
                    String channelName = channelObj.optString("name", activity.getString(R.string.default_unknown_content));
                    // Use a default if the name is missing or empty
                    if (channelName == null || channelName.trim().isEmpty()) {
                        channelName = activity.getString(R.string.default_unknown_content);
                    }
                    channel.setName(channelName);

                    String streamUrl;
                    try {
                        // If the URL cannot be built, the channel keeps an empty stream URL
                        // instead of being dropped.
                        streamUrl = client.liveStreamUrl(streamId);
                    } catch (Exception e) {
                        streamUrl = "";
                    }
                    channel.streamUrl = streamUrl;
                    channel.logoUrl = channelObj.optString("stream_icon", "");

                    String epgChannelId = channelObj.optString("epg_channel_id", null);
                    String tvgId = channelObj.optString("tvg_id", null);

                    // Use a fallback if no valid identifier
                    channel.setTvgId(StringUtils.resolveTvgId(epgChannelId, tvgId, channelName, Integer.toString(streamId)));
                    // epgName keeps the raw category id, or an empty string.
                    channel.setEpgName(categoryId != null ? categoryId : "");
                    channel.groupName = groupName;

                    try {
                        // The archive flag and its duration go into visibility and number; optInt
                        // already defaults to 0, and the catch also resets both to 0.
                        channel.visibility = channelObj.optInt("tv_archive", 0);
                        channel.number = channelObj.optInt("tv_archive_duration", 0);
                    } catch (Exception e) {
                        // Ignorer
                        channel.visibility = 0;
                        channel.number = 0;
                    }
                    // The index in the server's list keeps the source order; quality carries the
                    // group's order, or 9999 when there is no group.
                    channel.lastPosition = i;
                    channel.previousNumber = i;
                    channel.position = 0;
                    channel.quality = (group != null ? group.getOrder() : 9999);
                    channel.favorite = false;
                    batch.add(channel);

                    // The hash is keyed by content type, channel id, user and playlist, and is
                    // collected alongside the batch so both lists are written by the same
                    // transaction callable.
                    String channelHash = StringUtils.channelHash(channelObj);

                    ContentHashEntity contentHash = new ContentHashEntity();
                    contentHash.contentType = "channel";
                    contentHash.contentId = channel.id;
                    contentHash.userId = userId;
                    contentHash.playlistId = playlistId;
                    contentHash.hash = channelHash;
                    contentHash.lastChecked = new Date();
                    hashesToSave.add(contentHash);
                } catch (Exception e) {
                    // Chaîne invalide : ignorée, le lot continue.
                }
            }


            // A flush happens when the batch is full or at the last index. For example, with
            // batchSize 1500 and 4000 valid channels, flushes follow indexes 1499, 2999 and 3999.
            // channelCount grows here only when the transaction succeeds; the fallback counts the
            // rows it stores itself.
            if (batch.size() >= activity.batchSize || i == totalChannels - 1) {
                try {
                    // The channels and their hashes go to one transaction callable in mode 0. On
                    // failure only the channel list is passed to saveChannelsFallback, which
                    // counts what it stores itself.
                    activity.database.runInTransaction(new ListUpdateTask(this, batch, hashesToSave, 0));
                    channelCount += batch.size();

                } catch (Exception e) {
                    // Repli si l'insertion du lot échoue.
                    saveChannelsFallback(batch);
                }
                // Both lists are cleared after either outcome, so the next batch starts empty.
                batch.clear();
                hashesToSave.clear();

                // The collection hint runs only when the flushing index is a multiple of 2000,
                // such as 0 or 4000, so most flushes skip it.
                if (i % 2000 == 0) {
                    System.gc();

                }
            }

            // Progress runs every 1000 indexes and at the last one: index 0 reports 1 of N and
            // index 1000 reports 1001 of N.
            if (i % 1000 == 0 || i == totalChannels - 1) {
                int finalI = i;
                activity.runOnUiThread(new ContentNavTask(this, finalI + 1, totalChannels, finalI, 0));
            }
        }


    }

    /**
     * Streams the VOD list through a callback (mode 0) that fills the batch lists and the two
     * counters passed to it. Whatever is still buffered when streaming ends or throws is flushed
     * in the finally block, and any exception then propagates to the caller.
     */
    public final void fetchFilms(HashMap<String, GroupEntity> categoryMap) throws Exception {
        ArrayList<FilmEntity> batchFilms = new ArrayList<FilmEntity>();
        ArrayList<ContentHashEntity> batchHashes = new ArrayList<ContentHashEntity>();
        // Holders handed to the callback for the total and processed film counts.
        AtomicInteger totalFilmsRef = new AtomicInteger(0);
        AtomicInteger processedFilmsRef = new AtomicInteger(0);


        try {
            client.streamJson(
                    client.buildApiUri("get_vod_streams").build().toString(),
                    new StreamImportCallback(this, categoryMap, batchFilms, batchHashes, totalFilmsRef, processedFilmsRef, 0));
        } finally {
            // Insère les films restants même si la lecture échoue.
            if (!batchFilms.isEmpty()) {
                flushFilms(batchFilms, batchHashes);
            }
        }
    }

    // Insère le lot de films et leurs empreintes ; repli ligne par ligne en cas d'échec.
    public final void flushFilms(ArrayList<FilmEntity> batchFilms, ArrayList<ContentHashEntity> batchHashes) {
        if (batchFilms.isEmpty()) {
            batchHashes.clear();
            return;
        }
        // Works on copies and empties the caller's lists before the write, so they are empty
        // whichever way the write ends.
        ArrayList<FilmEntity> batchToProcess = new ArrayList<FilmEntity>(batchFilms);
        ArrayList<ContentHashEntity> hashesToProcess = new ArrayList<ContentHashEntity>(batchHashes);
        batchFilms.clear();
        batchHashes.clear();
        int filmSuccessCount;
        try {
            // Films and hashes go in together. On failure each film is written on its own with
            // updateFilm and each hash is inserted on its own, and filmCount grows only by the
            // films that went through.
            AppIntroActivity.insertFilmsAndHashes(activity, batchToProcess, hashesToProcess);
            filmSuccessCount = batchToProcess.size();
        } catch (Exception e) {
            filmSuccessCount = 0;
            for (FilmEntity film : batchToProcess) {
                try {
                    filmDao.updateFilm(film);
                    filmSuccessCount++;
                } catch (Exception e2) {
                    // Ignorer
                }
            }
            for (ContentHashEntity hash : hashesToProcess) {
                try {
                    contentHashDao.insertHash(hash);
                } catch (Exception e2) {
                    // Ignorer cette ligne pour que l'import continue.
                }
            }
        }
        filmCount += filmSuccessCount;
    }

    /**
     * Same batching as importLiveChannels for an in-memory VOD array. It writes films and hashes
     * with insertFilmsAndHashes and, on failure, writes each film on its own without its hash.
     * Progress goes to the UI with mode 2.
     */
    public final void importFilms(JSONArray movies, HashMap<String, GroupEntity> categoryMap) {
        if (movies == null || cancelled) {
            return;
        }

        ArrayList<FilmEntity> batch = new ArrayList<FilmEntity>();
        ArrayList<ContentHashEntity> hashesToSave = new ArrayList<ContentHashEntity>();
        int totalMovies = movies.length();


        for (int i = 0; i < totalMovies && !cancelled; i++) {

            buildFilm:
            {
                JSONObject movieObj;
                String categoryId;
                GroupEntity group;
                FilmEntity film;
                try {
                    movieObj = movies.getJSONObject(i);
                    if (!movieObj.has("stream_id") || !movieObj.has("name")) {
                        continue;
                    }

                    categoryId = movieObj.optString("category_id", "");
                    group = resolveGroup(categoryId, "VOD", categoryMap);
                    if (group == null) {
                        group = getOrCreateDefaultGroup(playlistId, "VOD");
                    }

                    film = new FilmEntity();
                } catch (Exception e) {
                    // As with channels, break leaves only the block, so the flush and progress
                    // checks still run for this index.
                    break buildFilm;
                }
                try {
                    // The stream id goes into film.type and is also the hash's content id; a
                    // non-int id skips the film.
                    film.type = movieObj.getInt("stream_id");
                } catch (Exception e) {
                    continue;
                }
                try {
                    // Filled as assigned: startTime holds userId, endTime playlistId, fileSize the
                    // group id, originalTitle the stream URL, releaseDate the icon, posterUrl the
                    // rating and description the category id.
                    film.startTime = userId;
                    film.endTime = playlistId;
                    film.fileSize = (group != null ? Long.valueOf(group.getId()) : null);
                    film.title = movieObj.optString("name", activity.getString(R.string.default_unknown_content));
                    film.imageUrl = "";
                    String originalTitle;
                    try {
                        originalTitle = client.vodStreamUrl(movieObj.getInt("stream_id"));
                    } catch (Exception e) {
                        originalTitle = "";
                    }
                    film.originalTitle = originalTitle;

                    film.releaseDate = movieObj.optString("stream_icon", "");
                    film.posterUrl = movieObj.optString("rating", "0");
                    film.description = categoryId;
                    // Horodatage d'ajout, ou de dernière modification à défaut.
                    int addedSec = DateParser.parseSeconds(movieObj.optString("added", ""));
                    if (addedSec == 0) addedSec = DateParser.parseSeconds(movieObj.optString("last_modified", ""));
                    // episodeCount keeps the parsed seconds, and stays 0 when neither field parses
                    // to a non-zero value.
                    film.episodeCount = addedSec;
                    // The container extension goes into studio; watchProgress gets the group's
                    // order, or 9999 without a group.
                    film.studio = movieObj.optString("container_extension", "");
                    film.watchProgress = (group != null ? group.getOrder() : 9999);

                    try {
                        String trailerValue = StringUtils.getTrailerValue(movieObj);
                        if (!trailerValue.isEmpty()) {
                            film.setTrailerUrl(trailerValue);
                        }
                    } catch (Exception e) {
                        // Ignorer
                    }

                    try {
                        if (movieObj.has("movie_data")) {
                            JSONObject movieData = movieObj.getJSONObject("movie_data");
                        }
                    } catch (Exception e) {
                        // Ignorer
                    }

                    batch.add(film);

                    String movieHash = StringUtils.filmHash(movieObj, StringUtils.getTrailerValue(movieObj));
                    ContentHashEntity contentHash = new ContentHashEntity();
                    contentHash.contentType = "film";
                    contentHash.contentId = film.type;
                    contentHash.userId = userId;
                    contentHash.playlistId = playlistId;
                    contentHash.hash = movieHash;
                    contentHash.lastChecked = new Date();
                    hashesToSave.add(contentHash);
                } catch (Exception e) {
                    // Film invalide : ignoré, le lot continue.
                }
            }


                // Flushes when the batch is full or at the last index, as in importLiveChannels;
                // the fallback writes films one by one, and only those that succeed are counted.
                if (batch.size() >= activity.batchSize || i == totalMovies - 1) {
                    try {
                        AppIntroActivity.insertFilmsAndHashes(activity, batch, hashesToSave);
                        filmCount += batch.size();
                    } catch (Exception e) {
                        // Repli ligne par ligne si l'insertion du lot échoue.
                        int filmSuccessCount = 0;
                        for (FilmEntity film2 : batch) {
                            try {
                                filmDao.updateFilm(film2);
                                filmSuccessCount++;
                            } catch (Exception e2) {
                                // Ignorer
                            }
                        }
                        filmCount += filmSuccessCount;
                    }
                    batch.clear();
                    hashesToSave.clear();

                    // Memory is checked only at indexes that are multiples of five batches, such
                    // as 0, 15000 and 30000 with batchSize 3000. Collection is requested only when
                    // use is above 70% of the heap limit.
                    if (i % (activity.batchSize * 5) == 0) {
                        Runtime runtime = Runtime.getRuntime();
                        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
                        if (usedMemory > runtime.maxMemory() * 0.7) {
                            System.gc();

                        }
                    }
                }

                // Same progress cadence as the channel loop: every 1000 indexes and at the last
                // index.
                if (i % 1000 == 0 || i == totalMovies - 1) {
                    int finalI = i;
                    activity.runOnUiThread(new ContentNavTask(this, finalI + 1, totalMovies, finalI, 2));
                }
        }


    }

    /**
     * Series counterpart of fetchFilms: the same callback class in mode 1 fills the batch lists,
     * and the remainder is flushed in finally before any exception propagates.
     */
    public final void fetchSeries(HashMap<String, GroupEntity> categoryMap) throws Exception {
        ArrayList<SerieEntity> batchSeries = new ArrayList<SerieEntity>();
        ArrayList<ContentHashEntity> batchHashes = new ArrayList<ContentHashEntity>();
        AtomicInteger totalSeriesRef = new AtomicInteger(0);
        AtomicInteger processedSeriesRef = new AtomicInteger(0);


        try {
            client.streamJson(
                    client.buildApiUri("get_series").build().toString(),
                    new StreamImportCallback(this, categoryMap, batchSeries, batchHashes, totalSeriesRef, processedSeriesRef, 1));

        } finally {
            if (!batchSeries.isEmpty()) {
                flushSeries(batchSeries, batchHashes);
            }
        }
    }

    /**
     * Series counterpart of flushFilms. It copies and clears the caller's lists and writes both in
     * one transaction (mode 1). On failure it inserts each serie and each hash separately, adding
     * only the stored series to serieCount.
     */
    public final void flushSeries(ArrayList<SerieEntity> batchSeries, ArrayList<ContentHashEntity> batchHashes) {
        if (batchSeries.isEmpty()) {
            batchHashes.clear();
            return;
        }
        ArrayList<SerieEntity> batchToProcess = new ArrayList<SerieEntity>(batchSeries);
        ArrayList<ContentHashEntity> hashesToProcess = new ArrayList<ContentHashEntity>(batchHashes);
        batchSeries.clear();
        batchHashes.clear();
        int serieSuccessCount = 0;
        try {
            activity.database.runInTransaction(new ListUpdateTask(this, batchToProcess, hashesToProcess, 1));
            serieSuccessCount = batchToProcess.size();
        } catch (Exception e) {

            for (SerieEntity serie : batchToProcess) {
                try {
                    serieDao.insert(serie);
                    serieSuccessCount++;
                } catch (Exception e2) {

                }
            }

            for (ContentHashEntity hash : hashesToProcess) {
                try {
                    contentHashDao.insertHash(hash);
                } catch (Exception e2) {
                    // Ignorer
                }
            }
        }
        serieCount += serieSuccessCount;

    }

    /**
     * Parsing is delegated to parseSeriesEntry and writing to flushSeries, which flushes whenever
     * a batch is full and once more after the loop for the remainder. Progress goes to the UI with
     * mode 1.
     */
    public final void importSeries(JSONArray series, HashMap<String, GroupEntity> categoryMap) {
        if (series == null || cancelled) {
            return;
        }

        ArrayList<SerieEntity> batch = new ArrayList<SerieEntity>();
        ArrayList<ContentHashEntity> hashesToSave = new ArrayList<ContentHashEntity>();
        int failedCount = 0;
        int totalSeries = series.length();


        for (int i = 0; i < totalSeries && !cancelled; i++) {

                // optJSONObject gives null for a non-object entry, which is counted as failed and
                // skipped.
                JSONObject serieObj = series.optJSONObject(i);

                if (serieObj == null) {
                    failedCount++;
                    continue;
                }

                if (!parseSeriesEntry(serieObj, categoryMap, batch, hashesToSave)) {
                    failedCount++;
                }

                if (batch.size() >= activity.batchSize) { // Batch processing save
                    // flushSeries empties both lists, so the next entries start a fresh batch.
                    flushSeries(batch, hashesToSave);
                }
                if (i % 1000 == 0 || i == totalSeries - 1) {
                    int finalI = i;

                    activity.runOnUiThread(new ContentNavTask(this, finalI + 1, totalSeries, finalI, 1));
                }
        }

        if (!batch.isEmpty()) {
            flushSeries(batch, hashesToSave);
        }
    }

    /**
     * Builds one serie and its hash into the caller's lists and returns true when the serie was
     * added. A missing series_id or name, a non-int id or any other failure before the add returns
     * false. A hash failure after the add still returns true and leaves that serie without a hash.
     */
    public final boolean parseSeriesEntry(JSONObject serieObj, HashMap<String, GroupEntity> categoryMap, ArrayList<SerieEntity> batch, ArrayList<ContentHashEntity> hashesToSave) {
        try {
            if (!serieObj.has("series_id") || !serieObj.has("name")) {
                return false;
            }

            int serieId = serieObj.getInt("series_id");
            String categoryId = serieObj.optString("category_id", "");
            GroupEntity group = resolveGroup(categoryId, "SERIE", categoryMap);
            if (group == null) {
                group = getOrCreateDefaultGroup(playlistId, "SERIE");
            }

            SerieEntity serie = new SerieEntity();
            // Filled as assigned: providerId holds the series id and is the hash's content id,
            // serieId holds userId, episodeNumber holds playlistId and updatedAt holds the group
            // id.
            serie.providerId = serieId;
            serie.serieId = userId;
            serie.episodeNumber = playlistId;
            serie.updatedAt = (group != null ? Long.valueOf(group.getId()) : null);
            serie.title = serieObj.optString("name", activity.getString(R.string.default_unknown_content));
            serie.studio = "";
            serie.posterUrl = serieObj.optString("cover", "");
            // On y stocke le category_id Xtream.
            serie.studio = categoryId;
            serie.language = serieObj.optString("rating", "0");
            // Horodatage de dernière modification, ou d'ajout à défaut.
            int serieAddedSec = DateParser.parseSeconds(serieObj.optString("last_modified", ""));
            if (serieAddedSec == 0) serieAddedSec = DateParser.parseSeconds(serieObj.optString("added", ""));
            // Here the last_modified time is preferred and added is the fallback, the reverse of
            // the film order.
            serie.seasonCount = serieAddedSec;
            serie.episodeCount = (group != null ? group.getOrder() : 9999);
            // backdropUrl repeats the title; episodeCount carries the group order, or 9999.
            serie.backdropUrl = serie.title;

            try {
                String trailerValue = StringUtils.getTrailerValue(serieObj);
                if (!trailerValue.isEmpty()) {
                    serie.setExternalId(trailerValue);
                }
            } catch (Exception e) {
                // Ignorer
            }

            try {
                // episode_run_time must be a plain integer string; anything else leaves position
                // unchanged.
                String durationValue = serieObj.optString("episode_run_time", "");
                if (!durationValue.isEmpty()) {
                    serie.position = Integer.parseInt(durationValue);
                }
            } catch (NumberFormatException e) {
                // Ignorer
            }

            batch.add(serie);

            try {
                String targetContainer = StringUtils.getTrailerValue(serieObj);
                String contentHash = StringUtils.serieHash(serieObj, targetContainer);

                ContentHashEntity contentHash2 = new ContentHashEntity();
                contentHash2.contentType = "serie";
                contentHash2.contentId = serie.providerId;
                contentHash2.userId = userId;
                contentHash2.playlistId = playlistId;
                contentHash2.hash = contentHash;
                contentHash2.lastChecked = new Date();
                hashesToSave.add(contentHash2);
            } catch (Exception e) {
                // Ignorer
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes channels already parsed from the M3U file and attaches each to a LIVE group named by
     * its group field, using the default name when it is null. It writes them through
     * flushChannels in batches and publishes progress between 20 and 60. Per-item errors skip the
     * item, and the final partial batch is written only when the run was not cancelled.
     */
    public final void importM3uChannels(HashMap<String, GroupEntity> categoryMap, List<ChaineTVEntity> items) {
        ArrayList<ChaineTVEntity> channelsBatch = new ArrayList<ChaineTVEntity>();
        int processedCount = 0;

        try {
            for (ChaineTVEntity item : items) {
                if (cancelled) break;

                try {
                    String categoryName = item.groupName != null ? item.groupName : activity.getString(R.string.default_group_name);
                    GroupEntity group = findOrCreateM3uGroup(categoryName, "LIVE", categoryMap);

                    if (group != null) {
                        // Group id, category id and order are copied only when a group was found;
                        // a null group leaves the parsed values as they were.
                        item.lastSeen = group.getId();
                        item.setEpgName(group.getCategoryId());
                        item.quality = group.getOrder();
                    }
                    // processedCount counts the items added so far, so it is this channel's
                    // position in the import.
                    item.previousNumber = processedCount; // Use index as fallback
                    item.lastPosition = processedCount;
                    // Current time in epoch seconds, narrowed to int.
                    item.position = (int) (System.currentTimeMillis() / 1000); // Current timestamp
                    item.favorite = false;

                    channelsBatch.add(item);
                    processedCount++;

                    // Traiter par lots pour maîtriser la mémoire lors des gros import M3U.
                    if (channelsBatch.size() >= activity.batchSize) {
                        flushChannels(channelsBatch);

                        // Progress starts at 20 and rises 4 points per 100 stored channels, capped
                        // at 60: 500 channels give 40, and 1000 or more give 60.
                        publishProgress(new CodeMessagePair(Math.min(20 + (channelCount * 40 / 1000), 60), String.format(Locale.getDefault(), activity.getString(R.string.text_chaines_tv_traitees), channelCount)));

                        // The collection hint runs only when processedCount is a multiple of 1000
                        // at the moment of a flush.
                        if (processedCount % 1000 == 0) {
                            System.gc();
                        }
                    }

                } catch (Exception e) {

                }
            }

            if (!channelsBatch.isEmpty() && !cancelled) {
                flushChannels(channelsBatch);
            }



        } catch (Exception e) {

        }
    }

    /**
     * Writes a batch through the transaction callable in mode 0, with up to three attempts. A
     * locked database waits 100 ms, then 200 ms, before retrying; the third lock or any other
     * error hands the batch to saveChannelsFallback. A successful transaction clears the batch,
     * while an interrupt during the wait or cancellation before the write leaves success false and
     * the batch is cleared unwritten.
     */
    public final void flushChannels(ArrayList<ChaineTVEntity> channelsBatch) {
        int retryCount = 0;
        int maxRetries = 3;
        boolean success = false;

        while (!success && retryCount < maxRetries && !cancelled) {
            try {
                activity.database.runInTransaction(new ChannelSaveTask(this, channelsBatch, 0));

                // Only rows written by this transaction are counted here; the fallback counts the
                // rows it stores itself (ChannelSaveTask).
                channelCount += channelsBatch.size();


                channelsBatch.clear();
                success = true;

            } catch (SQLiteDatabaseLockedException locked) {
                retryCount++;
                if (retryCount < maxRetries) {

                    try {
                        Thread.sleep(100 * retryCount);
                    } catch (InterruptedException sleepEx) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    saveChannelsFallback(channelsBatch);
                    success = true;
                }
            } catch (Exception e) {

                saveChannelsFallback(channelsBatch);
                success = true;
            }
        }

        if (!success) {
            channelsBatch.clear();
        }
    }

    /**
     * Failures are swallowed; ChannelSaveTask adds each row it stores to channelCount.
     */
    public final void saveChannelsFallback(ArrayList<ChaineTVEntity> channelsBatch) {
        try {
            // Mode 1 of the same callable; a failure here is ignored, so rows it could not store
            // are simply not counted.
            activity.database.runInTransaction(new ChannelSaveTask(this, channelsBatch, 1));

        } catch (Exception e2) {

        }
    }

    // ══════════════════════════════════════════════════════════════
// Parsing M3U avec helpers de type
// ══════════════════════════════════════════════════════════════

    public final void parseM3u(String m3uPath) {
        // Opens and parses the M3U address, retrying once with the normalizeHttps form when an
        // https read fails with an IOException. It then stores channels, films, series and
        // episodes in that order, each in batches. Any failure, including a failed retry, ends as
        // a RuntimeException with the M3U processing prefix, which the generic catch in
        // doInBackground reports.
        try {
            if (cancelled) return;

                androidx.recyclerview.widget.M3uParseResult parsingResult = null;
                try {
                    parsingResult = openM3uReader(m3uPath);
                } catch (IOException exception) {
                    // Pour les HTTPS, réessaie avec l'URL convertie après l'erreur.
                    if (m3uPath.startsWith("https://")) {
                        ServerUrls.maskSecrets(m3uPath);
                        String httpPath = ServerUrls.normalizeHttps(m3uPath);
                        try {
                            parsingResult = openM3uReader(httpPath);
                        } catch (IOException retry) {
                            throw new RuntimeException(activity.getString(R.string.error_m3u_processing) + retry.getMessage(), retry);
                        }
                    } else {
                        throw new RuntimeException(activity.getString(R.string.error_m3u_processing) + exception.getMessage(), exception);
                    }
                }
                // Cancellation after the read returns before anything is stored.
                if (cancelled) return;


            // One map for all four types; keys carry the type, so a LIVE group and a VOD group
            // with the same name stay separate.
            HashMap<String, GroupEntity> groups = new HashMap<String, GroupEntity>();

            // Each window exposes the parsed entities as items and a count used for hasContent and
            // the statistics.
            ListWindow channels = (ListWindow) parsingResult.channels;
            ListWindow films = (ListWindow) parsingResult.films;
            ListWindow series = (ListWindow) parsingResult.series;
            ListWindow episodes = (ListWindow) parsingResult.episodes;

                // Traite les données parsées selon leur type
                if (!channels.items.isEmpty()) {
                    importM3uChannels(groups, channels.items);
                }

                if (!films.items.isEmpty()) {
                    saveFilms(groups, films.items);
                }

                if (!series.items.isEmpty()) {
                    saveSeries(groups, series.items);
                }

                if (!episodes.items.isEmpty()) {
                    saveEpisodes(episodes.items);
                }
                hasContent = (channels.count + films.count + series.count + episodes.count) > 0;
                String stats = String.format("M3U processing completed: %d channels, %d films, %d series, %d episodes, %.1f%% success rate",
                        channels.count, films.count, series.count, episodes.count,
                        parsingResult.entries > 0 ? (double)(channels.count + films.count + series.count + episodes.count) / parsingResult.entries * 100 : 0.0);

        } catch (Exception e) {
            throw new RuntimeException(activity.getString(R.string.error_m3u_processing) + e.getMessage(), e);
        }
    }

    /**
     * If the task is already cancelled, it returns an empty result with four empty windows and
     * zero entries instead of opening a connection. Otherwise the stream opened by
     * HttpFetcher.openLegacyStream is decoded with the platform default charset and parsed line by
     * line. A malformed address throws MalformedURLException, an IOException, so parseM3u's https
     * retry applies to it too.
     */
    public final androidx.recyclerview.widget.M3uParseResult openM3uReader(String m3uPath) throws IOException {
        // Retourne une vue vide quand l'utilisateur annule avant la lecture distante.
        if (cancelled) {
            return new androidx.recyclerview.widget.M3uParseResult(new ListWindow(new ArrayList(), new ArrayList()), new ListWindow(new ArrayList(), new ArrayList()), new ListWindow(new ArrayList(), new ArrayList()), new ListWindow(new ArrayList(), new ArrayList()), new ArrayList(), 0);
        }
        // Lecture en flux pour limiter l'occupation mémoire.

            URL parsedUrl = new URL(m3uPath);

            InputStream inputStream = HttpFetcher.openLegacyStream(5000, 5000, parsedUrl.toString());


            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);


            // Closing the buffered reader also closes the stream reader and the network stream
            // beneath it once parsing returns or throws.
            try (BufferedReader reader = new BufferedReader(inputStreamReader)) {

                // Le parseur consulte l'état d'annulation de la tâche.
                return M3uParser.parseM3u(reader, userId, playlistId, new ImportCancelCheck(this, 0), null);
            }

    }


    /**
     * Copies category and scale mode from known channel rows onto the given channels, matched by
     * channel id. The ids are gathered into one list for a single batched lookup. Null entries are
     * skipped in both passes, and channels without a match are left unchanged.
     */
    public final void linkChannelEpg(ArrayList<ChaineTVEntity> channels) {
        if (channels.isEmpty()) {
            return;
        }

            // Récupère par lots les chaînes déjà connues pour les identifiants importés.
            ArrayList<Integer> identifiers = new ArrayList<Integer>(channels.size());
            for (ChaineTVEntity savedChannel : channels) {
                if (savedChannel != null) {
                    identifiers.add(savedChannel.id);
                }
            }

            Map<Integer, ChaineTVEntity> epgMap = (Map) com.bumptech.glide.e_2.F(identifiers, new ForwardingCallback(this, 2), new ThrowHelper(3));


            for (ChaineTVEntity channelEntity : channels) {
                if (channelEntity == null) {
                    continue;
                }

                ChaineTVEntity epgInfo = epgMap.get(channelEntity.id);

                if (epgInfo != null) {
                    channelEntity.setCategory(epgInfo.getCategory());
                    channelEntity.setScaleMode(StringUtils.parseScaleMode(epgInfo.scaleMode));
                }
            }

    }

    /**
     * Puts each parsed M3U film into a VOD group named by its genre, "Films" when there is none,
     * and stores the films in batches through saveFilmsBatch. Progress runs from 60 to 75: 60 +
     * filmCount × 15 / 500, so 250 films give 67 and 500 or more give 75.
     */
    public final void saveFilms(HashMap<String,GroupEntity> groups, List<FilmEntity> items) {
        try {
            ArrayList<FilmEntity> batch = new ArrayList<FilmEntity>();

            for( FilmEntity item : items) {

                if (cancelled) break;
                try {
                    GroupEntity group = findOrCreateM3uGroup((item.getGenre()!=null?item.getGenre() : "Films"), "VOD", groups);
                    if (group != null) {
                        item.fileSize = group.getId();
                        item.description = group.getCategoryId();
                        item.watchProgress = group.getOrder();
                    }

                    batch.add(item);

                    if (batch.size() >= activity.batchSize) {
                        saveFilmsBatch(batch);
                        publishProgress(new CodeMessagePair(Math.min(60 + (filmCount * 15 / 500), 75), String.format(Locale.getDefault(), activity.getString(R.string.text_films_traites), filmCount)));
                    }

                } catch (Exception e) {

                }
            }

            if (!batch.isEmpty() && !cancelled) {
                saveFilmsBatch(batch);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same retry scheme as flushChannels, using upsertFilms: two waits of 100 and 200 ms on a
     * locked database, then a per-film fallback. A successful upsert clears the batch; an
     * interrupt or cancellation clears it unwritten.
     */
    public final void saveFilmsBatch(ArrayList<FilmEntity> batch) {
            int retryCount = 0;
            int maxRetries = 3;
            boolean success = false;

            while (!success && retryCount < maxRetries && !cancelled) {
                try {

                    filmDao.upsertFilms(batch);
                    filmCount += batch.size();

                    batch.clear();
                    success = true;

                } catch (android.database.sqlite.SQLiteDatabaseLockedException locked) {
                    retryCount++;
                    if (retryCount < maxRetries) {

                        try {
                            Thread.sleep(100 * retryCount);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    } else {
                        saveFilmsOneByOne(batch);
                        success = true;
                    }
                } catch (Exception e) {

                    saveFilmsOneByOne(batch);
                    success = true;
                }
            }

            if (!success) {
                batch.clear();
            }
        }

        /**
         * Writes each film on its own with updateFilm, skipping failures and adding one to
         * filmCount for each success.
         */
        public final void saveFilmsOneByOne(ArrayList<FilmEntity> batch) {

        for (FilmEntity item : batch) {
            try {
                filmDao.updateFilm(item);
                filmCount++;

            } catch (Exception e) {

            }
        }


    }

    /**
     * Puts each parsed M3U serie into a SERIE group named by its group, "Séries" when there is
     * none, and stores the series in batches through saveSeriesBatch. Progress runs from 75 to 90:
     * 75 + serieCount × 15 / 500, so 500 or more series give 90.
     */
    public final void saveSeries(HashMap<String, GroupEntity> groups, List<SerieEntity> items) {
        try {

            ArrayList<SerieEntity> batch = new ArrayList<SerieEntity>();


            for(SerieEntity item : items) {
                if (cancelled) break;
                try {
                    GroupEntity group = findOrCreateM3uGroup((item.getGroup() != null ? item.getGroup() : "Séries"), "SERIE", groups);
                    if (group != null) {
                        item.updatedAt = group.getId();
                        item.studio = group.getCategoryId();
                        item.episodeCount = group.getOrder();
                    }

                    batch.add(item);

                    if (batch.size() >= activity.batchSize) {
                        saveSeriesBatch(batch);
                        publishProgress(new CodeMessagePair(Math.min(75 + (serieCount * 15 / 500), 90), String.format(Locale.getDefault(), activity.getString(R.string.text_series_traitees), serieCount)));
                    }

                } catch (Exception e) {

                }
            }

            if (!batch.isEmpty() && !cancelled) {
                saveSeriesBatch(batch);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same retry scheme as saveFilmsBatch, using insertAll, with a per-serie fallback after the
     * third lock or any other error.
     */
    public final void saveSeriesBatch(ArrayList<SerieEntity> batch) {
            int retryCount = 0;
            int maxRetries = 3;
            boolean success = false;

            while (!success && retryCount < maxRetries && !cancelled) {
                try {

                    serieDao.insertAll(batch);
                    serieCount += batch.size();

                    batch.clear();
                    success = true;

                } catch (android.database.sqlite.SQLiteDatabaseLockedException locked) {
                    retryCount++;
                    if (retryCount < maxRetries) {

                        try {
                            Thread.sleep(100 * retryCount);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    } else {
                        saveSeriesOneByOne(batch);
                        success = true;
                    }
                } catch (Exception e) {

                    saveSeriesOneByOne(batch);
                    success = true;
                }
            }

            if (!success) {
                batch.clear();
            }
        }

        /**
         * Inserts each serie on its own, skipping failures and adding one to serieCount for each
         * success.
         */
        public final void saveSeriesOneByOne(ArrayList<SerieEntity> batch) {

        for (SerieEntity item : batch) {
            try {
                serieDao.insert(item);
                serieCount++;

            } catch (Exception e) {

            }
        }


    }

    /**
     * Queues episodes into batches of activity.batchSize and writes each full batch. Progress uses
     * the queued count, not the stored count: 85 + processed × 10 / 100, capped at 95, so 50
     * episodes give 90 and 100 or more give 95.
     */
    public final void saveEpisodes(List<EpisodeEntity> items) {
        try {
            ArrayList<EpisodeEntity> batch = new ArrayList<EpisodeEntity>();
            int processed = 0;

            for (EpisodeEntity item : items) {
                if (cancelled) break;
                try {
                    batch.add(item);
                    processed++;

                    if (batch.size() >= activity.batchSize) {
                        saveEpisodesBatch(batch);
                        publishProgress(new CodeMessagePair(Math.min(85 + (processed * 10 / 100), 95), String.format(Locale.getDefault(), activity.getString(R.string.text_episodes_traites), processed)));
                    }

                } catch (Exception e) {
                }
            }

            if (!batch.isEmpty() && !cancelled) {
                saveEpisodesBatch(batch);
            }

        } catch (Exception e) {

        }
    }

        /**
         * Inserts the batch through the episode DAO of the app-wide database instance. When both
         * ids are set, it then carries stored progress over for each distinct series key in the
         * batch. The batch is cleared on both the success and the failure path, and episodes are
         * not added to any counter.
         */
        public final void saveEpisodesBatch(ArrayList<EpisodeEntity> batch) {
        if (batch.isEmpty()) {
            return;
        }

        try {

            AppDatabase.getInstance(activity.getApplicationContext()).episodeDao().insertAll(batch);

            if (userId != -1 && playlistId != -1) {
                HashSet<String> uniqueSeriesKeys = new HashSet<String>();
                for (EpisodeEntity episode : batch) {
                    // seriesKey must not be null. A null key throws, the catch clears the batch
                    // and no progress carry-over runs, although the insert has already happened.
                    if (episode != null && !episode.serieId.isEmpty()) {
                        uniqueSeriesKeys.add(episode.serieId);
                    }
                }
                // Stored progress is carried onto the episode rows once per distinct series key,
                // however many episodes of that series the batch holds.
                for (String seriesKey : uniqueSeriesKeys) {
                    PlaylistSyncUtils.migrateWatchHistory(userId, playlistId, activity.getApplicationContext(), seriesKey);
                }
            }

            batch.clear();

        } catch (Exception e) {
            batch.clear();
        }
    }

    /**
     * Runs on the UI thread from both onPostExecute and onCancelled. It hides the loading modal,
     * stops the foreground import service, records whether channels were pending, clears the
     * activity's pending EPG and channel state, and reports the outcome. Failures that are not
     * cancellations show a dialog and return; success and cancellation continue to a background
     * follow-up.
     */
    public final void onImportFinished(Boolean importSuccessful) {
            // Masquer le modal de chargement
        activity.hideLoadingModal();

            // Arrête le service d'import foreground.
            Context appContext = activity;
            appContext.startService(new Intent(appContext, PlaylistImportForegroundService.class).setAction("com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND"));

            // Captured before the flags below are reset, so the follow-up still knows whether
            // channels were pending.
            boolean wasHistoryRequest = activity.hasPendingChannels;

            activity.hasPendingEpg = false;
            activity.lastEpgUpdateId = -1;
            activity.lastEpgPlaylistId = -1;
            activity.hasPendingChannels = false;

            // Cancellation overrides a true result. The reported reason is a fixed cancellation
            // text or errorMessage, which is null after a successful run.
            boolean isSuccess = importSuccessful && !cancelled;
            String resFailureReason = cancelled
                    ? "Import cancelled by user."
                    : errorMessage;

            if (isSuccess) {
                // Only a positive id is handed to the activity as the imported playlist.
                if (playlistId > 0L) {
                    activity.importedPlaylistLocalId = playlistId;
                }
            }
            activity.reportImportOutcome(resFailureReason, isSuccess);

            // Check for the authentication error prefix.
                boolean isAuthError = errorMessage != null && errorMessage.startsWith("AUTH_ERROR:");

                if (!importSuccessful && !cancelled) {
                if (isAuthError) {
                    // Strips the marker, so "AUTH_ERROR:Votre abonnement a expiré" shows as "Votre
                    // abonnement a expiré".
                    String userFriendlyMessage = errorMessage.substring("AUTH_ERROR:".length());

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View customView = activity.getLayoutInflater().inflate(R.layout.dialog_authentication_error, null);

                    builder.setView(customView);

                    TextView errorMessageText = customView.findViewById(R.id.tvAuthErrorMessage);
                    Button retryButton = customView.findViewById(R.id.btnRetryAuth);
                    View cancelButton = customView.findViewById(R.id.btnCancelAuth);

                    errorMessageText.setText(userFriendlyMessage);

                    AlertDialog dialog = builder.create();

                    // The dialog is set up with a show listener built from the retry button. Retry
                    // and cancel get dismiss listeners in modes 1 and 2, and a dismiss callback is
                    // attached before showing.
                    DialogUtils.setupDialog(dialog, new FocusOnShowListener(retryButton, 1));
                    retryButton.setOnClickListener(new DialogDismissListener(activity, dialog, 1));
                    cancelButton.setOnClickListener(new DialogDismissListener(activity, dialog, 2));
                    DialogUtils.setDismissCallback(dialog, new DismissListener(activity, 1));

                    dialog.show();

                } else {
                    String genericErrorTitle = activity.getString(R.string.text_erreur_lors_du_chargement);
                    // Falls back to the unknown-error text when no message was recorded, as after
                    // an interruption.
                    String genericErrorMessage = errorMessage != null ? errorMessage : activity.getString(R.string.error_unknown_occurred);
                    activity.showErrorDialog(genericErrorTitle, genericErrorMessage);
                }
                return;
        }
                // Reached on success and on cancellation, with the raw result and the captured
                // pending-channels flag.
                activity.runInBackground(new androidx.fragment.app.ResultRunnable(this, importSuccessful, wasHistoryRequest, 2));
    }

    /**
     * Runs on the UI thread for each publishProgress call. Only the first pair is used: its code
     * drives the progress value and its message the caption.
     */
    @Override
    public final void onProgressUpdate(CodeMessagePair... captionResolver) {
        if (captionResolver.length > 0) {
            CodeMessagePair carousel = captionResolver[0];
            activity.updateLoadingProgress(carousel.code);
            activity.updateLoadingMessage(carousel.message);
        }
    }

    @Override
    public final void onPostExecute(Boolean result) {
        onImportFinished(result);
    }

    /**
     * AsyncTask calls this on the UI thread instead of onPostExecute once cancel() has taken
     * effect. It sets the flag the background loops poll, resets the client, stops the foreground
     * service and finishes with a false result.
     */
    @Override
    public final void onCancelled() {
        super.onCancelled();
        cancelled = true;
        if (client != null) {
            client.reset();
        }

        // Arrête le service d'import foreground déclenché à l'annulation.
        activity.startService(new Intent(activity, PlaylistImportForegroundService.class).setAction("com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND"));

        onImportFinished(false);
    }
}
