/*
 * Wraps an Xtream-style panel reached through player_api.php and xmltv.php. It derives
 * credentialed URLs from serverUrl, fetches JSON over OkHttp or HttpURLConnection with
 * hand-followed redirects and User-Agent profile retries, and turns Jackson tokens into org.json
 * values. Asynchronous calls run on the instance executor and first wait on hostsFuture, the
 * alternative host list resolved by the constructor or given to setHosts. resolveHosts turns that
 * list into at most four candidate URLs; a failure moves to the next one, and promoteHost puts a
 * working host first. hosts, activeHost, serverUrl and generation change under the instance
 * monitor. get_vod_info bodies are cached process-wide under CACHE_LOCK.
 */
package app.ratings;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.GeneralHelpers;

import com.albevo.wave_iptv.MyApplication;

import app.content.PlaylistData;
import app.content.PlaylistServerUrls;
import app.content.StringPairFunction;

import app.cache2.WeightedCache;
import app.cache2.ResultMapper;
import app.core.DeviceLoad;
import app.core.HttpFetcher;
import app.core.NamedThreadFactory;
import app.core.PlaylistUtils;
import app.core.ServerUrls;
import app.epg3.CallbackDispatcher;
import app.epg3.MultiFunction;
import app.epg3.SeriesLookupSupplier;
import app.epg3.ThrowHelper;
import app.groupmenu.MergeOp;
import dns.DnsResolver;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PushbackInputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client asynchrone qui enveloppe l'API player (Xtream).
 */
public final class XtreamApiClient {

    /**
     * Log tag, read only by the Log.isLoggable check in batchSize.
     */
    private static final String TAG = "IdAPI";
    /**
     * Read timeout of 90 s that openJsonStream passes to openStream when resolveHosts yields a
     * single candidate, so a slow but live panel can keep sending a large JSON body.
     */
    private static final int JSON_READ_TIMEOUT_MS = 90_000;
    /**
     * Redirect bound shared by fetchResponse, fetchJson and openConnection2. In each of them five
     * redirect hops are followed and the sixth redirect response ends the request with an error.
     */
    private static final int MAX_REDIRECTS = 5;
    // Nombre maximal d'hôtes candidats retenus.
    private static final int MAX_HOSTS = 4;

    /**
     * 24 h, computed as an int (86,400,000 ms) and widened. A cached get_vod_info body no older
     * than this is kept as a fallback for a fresh load that fails.
     */
    private static final long CACHE_TTL_MS = 24 * 60 * 60_000; // 24h

    /**
     * 30 min (1,800,000 ms). Within this age getVodInfo answers from the cached body without
     * touching the network.
     */
    private static final long CACHE_TTL_INFO_MS = 30 * 60_000; // 30 min

    /**
     * The order matters. Index 0 is the only profile asking for gzip, its User-Agent is the
     * fallback agent in openConnection2 and streamJsonToConsumer, and fetchJsonViaClient with
     * tryAllProfiles false tries it alone. fetchJson walks all three in list order, moving on only
     * after a retryable status or I/O failure.
     */
    public static final List<RequestProfile> REQUEST_PROFILES = Arrays.asList(
            new RequestProfile(
                    "ANDROID_CHROME",
                    "Mozilla/5.0 (Linux; Android 14; Pixel 8 Pro Build/UQ1A.240205.002)"
                            + " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.6422.147 Mobile Safari/537.36",
                    true),
            new RequestProfile("VLC_LIBVLC", "VLC/3.0.18 LibVLC/3.0.18", false),
            new RequestProfile(
                    "DESKTOP_CHROME",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko)"
                            + " Chrome/125.0.6422.147 Safari/537.36",
                    false)
    );

    // Cache mémoire des réponses get_vod_info, indexé par une clé construite à partir
    // de l'URL du serveur et d'un hash des identifiants.
    public static final Object CACHE_LOCK = new Object();
    /**
     * Holds TimedValue entries whose label is the raw get_vod_info body and whose timeMillis is
     * compared with SystemClock.elapsedRealtime. getVodInfo reads and removes entries only while
     * holding CACHE_LOCK, and the key comes from buildVodInfoCacheKey.
     */
    public static final WeightedCache responseCache = new WeightedCache(2_000_000, 4);

    /**
     * In-flight get_vod_info loads keyed like responseCache, so callers asking for the same item
     * at once share one future. A newly inserted future is handed, with its key, to the
     * FutureCleanup stage of the load chain.
     */
    public static final ConcurrentHashMap<String, CompletableFuture> pendingRequests =
            new ConcurrentHashMap<>();

    /**
     * Starts as a completed empty list and is replaced wholesale by the constructor, setHosts and
     * reset. Readers copy the reference under the monitor, and waitForHostsReady loops until the
     * future it waited on is still the current one.
     */
    public volatile CompletableFuture<List<String>> hostsFuture =
            CompletableFuture.completedFuture(Collections.emptyList());
    /**
     * Always an unmodifiable list that is replaced and never mutated in place. When empty,
     * resolveHosts sends every request to serverUrl alone.
     */
    public volatile List<String> hosts = Collections.emptyList();
    /**
     * The host that promoteHost last stored as the preferred URL. It is compared outside the
     * monitor, which the volatile keeps visible, and is cleared by setHosts and reset.
     */
    public volatile String preferredHost;
    /**
     * When non-null, currentBaseUrl builds stream URLs on this host instead of baseUrl.
     * promoteHost and resolveHosts set it; setHosts and reset clear it.
     */
    public volatile String activeHost;

    /**
     * Runs the host lookup, the EPG fetches and the info loads. reset shuts it down.
     */
    public final ExecutorService executor;
    /**
     * Kept without a trailing slash by updateEndpoints. handleHostRedirect may replace it and
     * reset sets it to the empty string rather than null, so updateEndpoints can still run.
     */
    public String serverUrl;
    public String username;
    public String password;
    /**
     * Equal to the normalized serverUrl. It is the stream URL base while activeHost is null.
     */
    public String baseUrl;
    public String playerApiUrl;
    public String xmltvUrl;
    /**
     * Cleared whenever the endpoint switches in handleHostRedirect and on reset.
     */
    public JSONObject serverInfo;
    /**
     * Counter bumped under the monitor each time the host list is re-resolved, replaced or reset.
     * The constructor passes the value it took to PlaybackListMapper together with the lookup
     * result.
     */
    public long generation;

    /**
     * Default form: hosts are resolved in the background and the client gets its own cached thread
     * pool.
     */
    public XtreamApiClient(String serverUrl, String username, String password) {
        this(serverUrl, username, password, true, false);
    }

    public XtreamApiClient(String serverUrl,
                          String username,
                          String password,
                          boolean autoResolveHosts,
                          boolean useSharedUpdateExecutor) {
        // The credentials are stored before updateEndpoints runs and before the lookup snapshots
        // them.
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        // Shared-update mode: no core threads and at most 6 workers (Math.max(2, 6) is 6). The
        // SynchronousQueue hands each task straight to a thread, and once all 6 are busy
        // CallerRunsPolicy runs the task on the submitting thread, so supplyAsync can then run
        // synchronously. Idle workers end after 30 s.
        if (useSharedUpdateExecutor) {
            int maxThreads = Math.max(2, 6);
            ThreadPoolExecutor pool = new ThreadPoolExecutor(
                    0,
                    maxThreads,
                    30L,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<>(),
                    new NamedThreadFactory("streambox-update-api", new AtomicInteger()),
                    new ThreadPoolExecutor.CallerRunsPolicy());
            pool.allowCoreThreadTimeOut(true);
            executor = pool;
        } else {
            // Otherwise an unbounded cached pool that creates a thread for every task arriving
            // while the others are busy.
            executor = Executors.newCachedThreadPool();
        }
        // Runs before the lookup so the derived URLs are already normalized when requests start.
        updateEndpoints();
        if (autoResolveHosts) {
            // Taking generation, server and credentials together under the monitor gives the
            // background lookup one consistent set, even if the fields change while it runs.
            synchronized (this) {
                generation++;
                long snapshotGeneration = generation;
                String snapshotServer = this.serverUrl;
                String snapshotUser = this.username;
                String snapshotPass = this.password;
                List<String> placeholder = Collections.emptyList();
                // Until the lookup finishes, hosts stays empty and resolveHosts falls back to
                // serverUrl.
                hosts = placeholder;
                try {
                    // The lookup runs on executor. Its result goes through PlaybackListMapper
                    // together with this client and the generation taken above.
                    hostsFuture = CompletableFuture
                            .supplyAsync(new SeriesLookupSupplier(1, snapshotServer, snapshotUser, snapshotPass), executor)
                            .thenApply(new PlaybackListMapper(this, snapshotGeneration, 0));
                } catch (RejectedExecutionException unreachable) {
                    // If the executor refuses the task, a completed empty future takes its place,
                    // so awaitHosts and waitForHostsReady still finish.
                    hostsFuture = CompletableFuture.completedFuture(Collections.emptyList());
                }
            }
        } else {
            // Without auto-resolution no lookup is made. Requests use serverUrl alone until
            // setHosts supplies hosts.
            hostsFuture = CompletableFuture.completedFuture(Collections.emptyList());
        }
    }

    public final void updateEndpoints() {
        String normalized = serverUrl;
        if (normalized.endsWith("/")) {
            normalized = kotlin.collections.unsigned.CommonHelpers.substringDroppingLast(1, 0, normalized);
        }
        serverUrl = normalized;
        baseUrl = normalized;
        playerApiUrl = normalized.concat("/player_api.php");
        xmltvUrl = normalized.concat("/xmltv.php");
    }

    /**
     * Runs only after the host future settles; CandidateStarter then receives the resolved hosts
     * together with the URI.
     */
    public final CompletableFuture callPlayerApi(@Nullable String uri) {
        return awaitHosts().thenCompose(new CandidateStarter(1, uri, this));
    }

    /**
     * With a null action no action parameter is added. The bare authenticated player_api.php call
     * is the case validateResponse accepts only when user_info or server_info is present.
     */
    public final CompletableFuture getAccountInfo() {
        return callPlayerApi(buildApiUri(null).build().toString())
                .thenApply(new ResultMapper(22));
    }

    /**
     * Case-insensitive match on three account states; a null status gives false.
     */
    public static boolean isBlockedStatus(@Nullable String status) {
        return status != null
                && ("expired".equalsIgnoreCase(status)
                || "disabled".equalsIgnoreCase(status)
                || "banned".equalsIgnoreCase(status));
    }

    /**
     * Checks user_info first and then the top level. An auth value counts as a failure when it is
     * the number 0, false or the text "0", and a blocked status or a matching error or message
     * text also counts. Example: {"user_info":{"auth":1,"status":"Active"}} passes unless the
     * top-level error or message text matches isAuthErrorMessage. A missing auth gives the text
     * "null" and does not count.
     */
    public static boolean isAuthFailure(JSONObject payload) {
        JSONObject userInfo = payload.optJSONObject("user_info");
        if (userInfo != null) {
            Object auth = userInfo.opt("auth");
            if ((auth instanceof Number && ((Number) auth).intValue() == 0)
                    || (auth instanceof Boolean && !(Boolean) auth)
                    || "0".equals(String.valueOf(auth))) return true;
            // optString with a null default yields null for a missing status, which
            // isBlockedStatus treats as not blocked.
            if (isBlockedStatus(userInfo.optString("status", null))) return true;
        }
        Object auth = payload.opt("auth");
        if ((auth instanceof Number && ((Number) auth).intValue() == 0)
                || (auth instanceof Boolean && !(Boolean) auth)
                || "0".equals(String.valueOf(auth))) return true;
        if (isBlockedStatus(payload.optString("status", null))) return true;
        // The error field is checked before the message field; either one matching is enough.
        if (isAuthErrorMessage(payload.optString("error", null))) {
            return true;
        }
        return isAuthErrorMessage(payload.optString("message", null));
    }

    /**
     * Credentials are appended to xmltv.php and the fetch runs directly on executor, without
     * waiting for the host list. It differs from fetchEpgRaw only in the first argument given to
     * EpgFetcher.
     */
    public final CompletableFuture fetchEpg() {
        String epgUrl = PlaylistUtils.appendCredentials(
                        xmltvUrl, username, password)
                .build()
                .toString();
        return CompletableFuture.supplyAsync(new EpgFetcher(1, epgUrl, this), executor);
    }

    /**
     * Same URL and executor as fetchEpg; EpgFetcher receives 0 as its first argument instead of 1.
     */
    @NonNull
    public final CompletableFuture fetchEpgRaw() {
        String epgUrl = PlaylistUtils.appendCredentials(
                        xmltvUrl, username, password)
                .build()
                .toString();
        return CompletableFuture.supplyAsync(new EpgFetcher(0, epgUrl, this), executor);
    }

    public final CompletableFuture getVodCategories() {
        return callPlayerApi(buildApiUri("get_vod_categories").build().toString())
                .thenApply(new ResultMapper(19));
    }

    public final CompletableFuture getVodStreams() {
        return callPlayerApi(buildApiUri("get_vod_streams").build().toString())
                .thenApply(new ResultMapper(21));
    }

    /**
     * Answers from responseCache when the body is fresh, otherwise starts or joins a shared load,
     * and adds the cached body as a fallback when it is under 24 h old. Example: at 10 min old the
     * cached JSON is returned at once. At 2 h old a load runs and the old body backs it up; past
     * 24 h the load stands alone.
     */
    public final CompletableFuture getVodInfo(int vodId) {
        String cacheKey = buildVodInfoCacheKey(vodId);
        // One timestamp serves both age checks, so an entry cannot move between the two windows
        // during this call.
        long now = SystemClock.elapsedRealtime();

        TimedValue cached;
        // Reads happen under CACHE_LOCK, as every responseCache access in this method does.
        synchronized (CACHE_LOCK) {
            cached = (TimedValue) responseCache.get(cacheKey);
        }
        if (cached != null) {
            // A negative age is rejected by both checks, so such an entry is neither served nor
            // used as a fallback.
            long age = now - cached.timeMillis;
            if (age >= 0 && age <= CACHE_TTL_INFO_MS) {
                try {
                    JSONObject root = new JSONObject(cached.label);
                    // Normalizes the info and movie_data keys to objects, so consumers can read
                    // them as JSONObject whatever shape the panel sent.
                    unwrapNestedObject(root, "info");
                    unwrapNestedObject(root, "movie_data");
                    return CompletableFuture.completedFuture(root);
                } catch (JSONException ignore) {
                    // An unparsable body is dropped from the cache, and nulling cached also keeps
                    // it from being used as a fallback below.
                    synchronized (CACHE_LOCK) {
                        responseCache.remove(cacheKey);
                        cached = null;
                    }
                }
            }
        }

        // The get followed by putIfAbsent settles races: only the caller whose own future got
        // inserted starts the load, and every other caller adopts the future that won.
        CompletableFuture pending = pendingRequests.get(cacheKey);
        if (pending == null) {
            CompletableFuture created = new CompletableFuture<>();
            CompletableFuture raced = pendingRequests.putIfAbsent(cacheKey, created);
            pending = raced != null ? raced : created;
            if (raced == null) {
                // The load chain runs InfoLoader on executor, passes its result through InfoParser
                // with the cache key, and completes the shared future through FutureCleanup with
                // that key.
                CompletableFuture
                        .supplyAsync(new InfoLoader(this, vodId, 0), executor)
                        .thenApply(new InfoParser(cacheKey))
                        .whenComplete(new FutureCleanup(created, cacheKey));
            }
        }

        // Une réponse en cache plus ancienne sert de repli si le chargement échoue.
        if (cached != null) {
            // The fallback window is the 24 h TTL. handle runs StringPairFunction on either
            // outcome of the shared load, and the stage it returns belongs to this caller only, so
            // the shared future itself is unchanged.
            long age = now - cached.timeMillis;
            if (age >= 0 && age <= CACHE_TTL_MS) {
                String raw = cached.label;
                pending = pending.handle(new StringPairFunction(vodId, raw));
            }
        }

        // The two-argument InfoParser turns the shared result into this caller's value.
        return pending.thenApply(new InfoParser(vodId, cacheKey));
    }

    public final String vodStreamUrl(int vodId) {
        String base = currentBaseUrl();
        String built;
        if (vodId <= 0) {
            built = null;
        } else {
            built = PlaylistUtils.buildStreamUrl(
                    base, username, password, "movie", String.valueOf(vodId), "mp4");
        }
        if (built != null) return built;
        return String.format(Locale.US, "%s/movie/%s/%s/%d.mp4",
                currentBaseUrl(),
                Uri.encode(username),
                Uri.encode(password),
                vodId
        );
    }

    /**
     * Récupère la liste des séries via l'API Xtream (get_series).
     */
    public final CompletableFuture getSeries() {
        // Same host wait as callPlayerApi, but CandidateStarter receives 0 as its first argument
        // where callPlayerApi passes 1.
        String uri = buildApiUri("get_series").build().toString();
        return awaitHosts()
                .thenCompose(new CandidateStarter(0, uri, this))
                .thenApply(new ResultMapper(20));
    }

    /**
     * Récupère la liste des catégories de séries (get_series_categories).
     */
    public final CompletableFuture getSeriesCategories() {
        return callPlayerApi(
                buildApiUri("get_series_categories").build().toString())
                .thenApply(new ResultMapper(24));
    }

    /**
     * Remplace la valeur de {@code key} par un objet JSON lorsqu'elle n'en est pas un
     * (premier élément d'un tableau, sinon objet vide).
     */
    public static void unwrapNestedObject(JSONObject root, String key) {
        // Example: "info": [] becomes {}, "info": [{"a":1}] becomes {"a":1}, and "info": "x"
        // becomes {}. A missing key, JSON null or an existing object is left unchanged, and a
        // failed put is ignored.
        Object value = root.opt(key);
        if (value == null
                || value == JSONObject.NULL
                || value instanceof JSONObject) {
            return;
        }
        JSONObject replacement;
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // optJSONObject(0) is null both for an empty array and for a first element that is not
            // an object; either case falls back to an empty object.
            replacement = array.optJSONObject(0);
            if (replacement == null) {
                replacement = new JSONObject();
            }
        } else {
            replacement = new JSONObject();
        }
        try {
            root.put(key, replacement);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Récupère les métadonnées d'une série spécifique (get_series_info).
     */
    public final CompletableFuture getSeriesInfo(int seriesId) {
        // Unlike getVodInfo there is no cache and no sharing of in-flight loads: every call
        // submits a fresh InfoLoader, with 1 as its last argument, to executor.
        return CompletableFuture.supplyAsync(new InfoLoader(this, seriesId, 1), executor);
    }

    /**
     * Unlike vodStreamUrl there is no guard on the id, so zero or negative ids also go to
     * buildStreamUrl before the template fallback.
     */
    public final String seriesStreamUrl(int seriesId) {
        String built = PlaylistUtils.buildStreamUrl(
                currentBaseUrl(), username, password, "series", String.valueOf(seriesId), "mp4");
        if (built != null) return built;
        return String.format(Locale.US, "%s/series/%s/%s/%d.mp4",
                currentBaseUrl(),
                Uri.encode(username),
                Uri.encode(password),
                seriesId
        );
    }

    public final CompletableFuture getLiveCategories() {
        return callPlayerApi(buildApiUri("get_live_categories").build().toString())
                .thenApply(new ResultMapper(25));
    }

    public final String liveStreamUrl(int streamId) {
        return String.format(Locale.US, "%s/live/%s/%s/%d.ts",
                currentBaseUrl(),
                Uri.encode(username),
                Uri.encode(password),
                streamId
        );
    }

    /**
     * Bascule le serveur configuré vers HTTPS quand une requête HTTPS a été redirigée vers HTTP.
     */
    public final synchronized void handleHostRedirect(@Nullable String baseShown,
                                                      String eessFinal,
                                                      boolean done) {
        // Acts only when every check holds: not yet done, the shown base is https, the final URL
        // is http, serverUrl is https, joinUrl resolves, and normalizeHttps yields a value that
        // differs from serverUrl. Any failing check returns with no state changed. The method is
        // synchronized so these fields change together.
        if (done) return;
        if (baseShown == null || !baseShown.startsWith("https://")) return;
        if (!eessFinal.startsWith("http://")) return;
        if (serverUrl == null || !serverUrl.startsWith("https://")) return;
        String baseNormalized = PlaylistUtils.joinUrl(baseShown, serverUrl, serverUrl);
        if (baseNormalized == null) return;

        String httpsBase = ServerUrls.normalizeHttps(serverUrl);
        if (httpsBase == null || httpsBase.equals(serverUrl)) return;
        String old = serverUrl;
        serverUrl = httpsBase;
        // Refreshes baseUrl, playerApiUrl and xmltvUrl from the new serverUrl; without it requests
        // would keep the old endpoint.
        updateEndpoints();

        // The account details are cleared together with the endpoint switch.
        serverInfo = null;
        ServerUrls.maskSecrets(old);
        ServerUrls.maskSecrets(httpsBase);
    }

    /**
     * Place l'hôte donné en tête de la liste des hôtes et le mémorise comme hôte préféré.
     */
    public final void promoteHost(@Nullable String host) {
        // Does nothing when the host does not normalize or when there are fewer than two hosts,
        // which leaves activeHost and preferredHost untouched too. Example: [A, B, C] promoted
        // with B becomes [B, A, C] and activeHost becomes B. Only the first match is kept, and a
        // host not in the list still becomes activeHost.
        String normalized = PlaylistUtils.normalizeServerUrl(host);
        if (normalized == null) return;
        synchronized (this) {
            if (hosts.size() <= 1) return;

            ArrayList<String> ordered = new ArrayList<>(hosts.size());
            for (String entry : hosts) {
                if (PlaylistUtils.isSameUrl(entry, normalized)) {
                    ordered.add(entry);
                    break;
                }
            }
            for (String entry : hosts) {
                if (PlaylistUtils.isSameUrl(entry, normalized)) continue;
                ordered.add(entry);
            }
            hosts = Collections.unmodifiableList(ordered);
            activeHost = normalized;
        }

        // Stored outside the monitor and only when the host differs from the remembered
        // preference. The playlist record must be found by these credentials and have a positive
        // createdAt. A RuntimeException from the store leaves the in-memory ordering in place and
        // preferredHost unchanged.
        if (!PlaylistUtils.isSameUrl(preferredHost, normalized)) {
            try {
                PlaylistServerUrls store = new PlaylistServerUrls(
                        MyApplication.appContext());
                PlaylistData data
                        = store.resolveByCredentials(
                        normalized, username, password);
                if (data != null) {
                    long createdAt = data.createdAt;
                    if (createdAt > 0) {
                        store.setPreferredUrl(createdAt, normalized);
                        preferredHost = normalized;
                    }
                }
            } catch (RuntimeException ignore) {
            }
        }
    }

    /**
     * The future is read under the monitor so a concurrent setHosts cannot split the read. handle
     * runs MergeOp on success or failure alike, so a failed lookup still reaches the MultiFunction
     * stage, which also receives the original future.
     */
    public final CompletableFuture awaitHosts() {
        CompletableFuture<List<String>> pending;
        synchronized (this) {
            pending = hostsFuture;
        }

        return pending
                .handle(new MergeOp(3))
                .thenCompose(new MultiFunction(this, pending, 3));
    }

    /**
     * Blocks until the current host future settles and ignores lookup failures. It loops because
     * the constructor, setHosts or reset can swap in a new future during the wait, and it returns
     * only when the future it waited on is still current. An interrupt restores the thread flag
     * and surfaces as InterruptedIOException, which shouldRetry never retries.
     */
    public final void waitForHostsReady() throws InterruptedIOException {
        while (true) {
            final CompletableFuture<List<String>> pending;
            synchronized (this) {
                pending = hostsFuture;
            }
            try {
                pending.get();
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
                InterruptedIOException ioException = new InterruptedIOException();
                ioException.initCause(interruptedException);
                throw ioException;
            } catch (ExecutionException ignore) {
            }
            synchronized (this) {
                if (pending == hostsFuture) {
                    return;
                }
            }
        }
    }

    /**
     * Ouvre le flux JSON de {@code uri}, avec repli sur les autres hôtes connus.
     */
    public final InputStream openJsonStream(String uri,
                                            HashMap<String, String> headers,
                                            String context,
                                            boolean firstReadSwap) throws IOException {
        // resolveHosts always returns at least one endpoint, so get(0) is safe. A single candidate
        // opens directly with a 3.5 s connect timeout, the 90 s read timeout and the legacy
        // fallback allowed; several candidates go to FallbackInputStream.
        waitForHostsReady();
        List<Endpoint> candidates = resolveHosts(uri);
        if (candidates.size() <= 1) {
            return openStream(candidates.get(0).url, 3500, JSON_READ_TIMEOUT_MS, headers, context, firstReadSwap, true);
        }
        return new FallbackInputStream(this, candidates, headers, context, firstReadSwap);
    }

    /**
     * Lit le tableau JSON de {@code uri} par lots, en essayant les hôtes candidats
     * tant qu'aucun lot n'a été émis.
     */
    public final void streamJson(String uri, RangeConsumer consumer)
            throws Exception {
        // Tries candidates in order. A run that emits batches promotes its host and returns. A run
        // that emits nothing moves on, unless it is the last, which returns without promoting. A
        // failure after emission, or a non-retryable failure, is thrown at once; otherwise the
        // next host is tried, and after the last one the first failure is thrown with later ones
        // suppressed.
        waitForHostsReady();
        List<Endpoint> candidates = resolveHosts(uri);
        Throwable fail = null;
        for (int index = 0; index < candidates.size(); index++) {
            Endpoint candidate = candidates.get(index);
            boolean hasNext = true;
            // A fresh flag for each candidate, handed to CallbackDispatcher; the loop reads it to
            // tell whether anything reached the consumer from this host.
            boolean[] emitted = new boolean[]{false};
            CallbackDispatcher dispatcher = new CallbackDispatcher(emitted, consumer, 17);
            try {
                streamJsonToConsumer(candidate.url, dispatcher);
                if (emitted[0] || index + 1 >= candidates.size()) {
                    if (!emitted[0]) {
                        return;
                    }
                    promoteHost(candidate.host);
                    return;
                }
            } catch (Exception failure) {
                // Comparing unwrapped causes keeps the first root failure as the one reported. The
                // identity check avoids adding an exception as suppressed to itself, which
                // Throwable forbids.
                Throwable cause = unwrapCompletion(failure);
                fail = (fail == null) ? cause : fail;
                if (fail != cause) fail.addSuppressed(cause);
                if (index + 1 >= candidates.size()) {
                    hasNext = false;
                }
                // Once batches have been delivered, retrying another host could deliver them
                // twice, so the failure propagates instead.
                if (emitted[0] || !shouldRetry(cause)) {
                    if (cause instanceof Exception) {
                        throw (Exception) cause;
                    }
                    throw failure;
                }
                if (!hasNext) {
                    if (fail instanceof Exception) {
                        throw (Exception) fail;
                    }
                    throw failure;
                }
            }
        }
    }

    /**
     * Takes serverUrl and hosts together under the monitor. When hosts exist and the playlist
     * store knows these credentials, the store's items replace hosts and their first entry becomes
     * activeHost, overriding any order promoteHost set. Each host then gets the URI rebased by
     * joinUrl, duplicates are dropped, and at most MAX_HOSTS endpoints are kept.
     */
    public final List<Endpoint> resolveHosts(String uri) {
        String baseShown;
        List<String> availableHosts;
        synchronized (this) {
            baseShown = serverUrl;
            availableHosts = hosts;
        }
        String baseNormalized = PlaylistUtils.normalizeServerUrl(baseShown);
        if (baseNormalized != null && !availableHosts.isEmpty()) {
            try {
                PlaylistServerUrls store = new PlaylistServerUrls(
                        MyApplication.appContext());
                PlaylistData data
                        = store.resolveByCredentials(
                        baseNormalized, username, password);
                if (data != null && !data.items.isEmpty()) {
                    availableHosts = (List) data.items;
                    synchronized (this) {
                        hosts = Collections.unmodifiableList(
                                new ArrayList<>(availableHosts));
                        activeHost = availableHosts.get(0);
                    }
                }
            } catch (RuntimeException ignore) {
            }
        }
        // No usable base or no hosts: the URI is used unchanged against serverUrl, in a
        // one-element list.
        if (baseNormalized == null || availableHosts.isEmpty()) {
            return Collections.singletonList(
                    new Endpoint(baseShown, uri, false));
        }

        ArrayList<Endpoint> candidates = new ArrayList<>();
        HashSet<String> seenUrls = new HashSet<>();
        for (String host : availableHosts) {
            String url = PlaylistUtils.joinUrl(
                    uri, baseNormalized, host);
            // Deduplicates by the final URL, so two host spellings that rebase to the same URL
            // count once toward the cap.
            if (url == null || !seenUrls.add(url)) continue;
            candidates.add(new Endpoint(host, url, true));
            if (candidates.size() >= MAX_HOSTS) break;
        }
        // If every rebasing failed, the unchanged URI is kept under the normalized base so callers
        // always get a candidate.
        if (candidates.isEmpty()) {
            candidates.add(new Endpoint(baseNormalized, uri, true));
        }
        return candidates;
    }

    /**
     * Case-insensitive substring match on the error codes; a null or empty detail gives false.
     */
    public static boolean isAuthErrorCode(@Nullable String detail) {
        if (detail == null || detail.isEmpty()) return false;
        String upper = detail.toUpperCase(Locale.ROOT);
        return upper.contains("AUTHENTICATION_FAILED")
                || upper.contains("EXPIRED_ACCOUNT")
                || upper.contains("DISABLED_ACCOUNT")
                || upper.contains("INVALID_CREDENTIALS");
    }

    private String buildVodInfoCacheKey(int vodId) {
        String server;
        if (serverUrl == null) {
            server = "";
        } else {
            server = serverUrl.trim();
            while (server.endsWith("/")) {
                server = kotlin.collections.unsigned.CommonHelpers.substringDroppingLast(1, 0, server);
            }
        }
        String usr = username == null ? "" : username;
        String pass = password == null ? "" : password;
        String user = usr + ":" + pass;
        String hashedUser;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(user.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte value : digest) {
                builder.append(String.format(Locale.US, "%02x", value));
            }
            hashedUser = builder.toString();
        } catch (NoSuchAlgorithmException ignore) {
            hashedUser = Integer.toHexString(user.hashCode());
        }
        return "vod_info|" + vodId + "|" + server + "|" + hashedUser;
    }

    /**
     * Credentials come from PlaylistUtils.appendCredentials on playerApiUrl; the action parameter
     * is added only when non-null.
     */
    public final Uri.Builder buildApiUri(@Nullable String action) {
        Uri.Builder builder = PlaylistUtils.appendCredentials(playerApiUrl, username, password);
        if (action != null) builder.appendQueryParameter("action", action);
        return builder;
    }

    /**
     * shutdownNow comes first and interrupts running tasks; nothing here restarts the executor.
     * Afterwards the fields are cleared under the monitor and generation is bumped, and
     * hostsFuture is completed empty so waitForHostsReady returns at once.
     */
    public final void reset() {
        executor.shutdownNow();
        synchronized (this) {
            generation++;
            serverUrl = "";
            username = "";
            password = "";
            List<String> empty = Collections.emptyList();
            hosts = empty;
            preferredHost = null;
            activeHost = null;
            hostsFuture = CompletableFuture.completedFuture(empty);
            serverInfo = null;
        }
    }

    /**
     * Each entry is normalized, entries that do not normalize are skipped, and duplicates are
     * removed by isSameUrl. The cap of MAX_HOSTS counts only kept entries, so of six distinct
     * hosts the first four remain. The future is completed with the same list, so waiters move on,
     * and active and preferred hosts are cleared.
     */
    public final synchronized void setHosts(ArrayList<String> resolvedHosts) {
        ArrayList<String> cleaned = new ArrayList<>();
        for (String host : resolvedHosts) {
            String trimmed = PlaylistUtils.normalizeServerUrl(host);
            if (trimmed == null) continue;
            boolean duplicate = false;
            for (String existing : cleaned) {
                if (PlaylistUtils.isSameUrl(existing, trimmed)) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                cleaned.add(trimmed);
                if (cleaned.size() >= MAX_HOSTS) break;
            }
        }
        generation++;
        hosts = Collections.unmodifiableList(new ArrayList<>(cleaned));
        // A thread blocked on the old future wakes, sees that it is no longer current, and loops
        // onto this already completed one.
        hostsFuture = CompletableFuture.completedFuture(hosts);
        activeHost = null;
        preferredHost = null;
    }

    /**
     * Reads the volatile once, so a concurrent change cannot make the null check and the returned
     * value differ.
     */
    public final String currentBaseUrl() {
        String host = activeHost;
        return host != null ? host : baseUrl;
    }

    /**
     * Peels CompletionException and ExecutionException layers while a cause exists. Example:
     * CompletionException(ExecutionException(SocketTimeoutException)) gives the
     * SocketTimeoutException. A wrapper without a cause is returned as is, and null returns null.
     */
    public static Throwable unwrapCompletion(Throwable failure) {
        Throwable cur = failure;
        while ((cur instanceof CompletionException || cur instanceof ExecutionException)
                && cur.getCause() != null) {
            cur = cur.getCause();
        }
        return cur;
    }

    /**
     * The order of checks decides the result. SocketTimeoutException is an InterruptedIOException
     * but is excluded, so timeouts stay retryable while interrupts do not. HTTP statuses are
     * checked before the general IOException case, so only codes 300 to 599 retry, for example 404
     * yes and 200 no. Anything else retries only if isNetworkError finds a network cause in the
     * chain.
     */
    public static boolean shouldRetry(Throwable failure) {
        Throwable unwrapped = unwrapCompletion(failure);
        if (unwrapped instanceof EpgReceptionException) {
            return false;
        }
        if (unwrapped instanceof ProxyAuthException) {
            return false;
        }
        if (unwrapped instanceof InterruptedIOException
                && !(unwrapped instanceof SocketTimeoutException)) {
            return false;
        }
        if (unwrapped instanceof HttpStatusException) {
            int code = ((HttpStatusException) unwrapped).statusCode;
            return code >= 300 && code <= 599;
        }
        if (unwrapped instanceof NetworkException) {
            return true;
        }
        if (unwrapped instanceof RuntimeException
                && isAuthErrorCode(unwrapped.getMessage())) {
            return true;
        }
        if (unwrapped instanceof IOException) {
            return true;
        }
        return isNetworkError(unwrapped);
    }

    // Les cas du switch sont les ordinaux de JsonToken.
    public static JSONArray readJsonArray(JsonParser reader)
            throws IOException {
        // Called after the opening array token has been consumed; returns at the matching end and
        // recurses for nested values. A stream that ends early gives IOException, and a value that
        // org.json rejects in put, such as a non-finite double, is left out of the array.
        JSONArray array = new JSONArray();
        while (true) {
            JsonToken token = reader.nextToken();
            if (token == JsonToken.END_ARRAY) {
                return array;
            }
            if (token == null) {
                throw new IOException();
            }
            // The case labels are JsonToken ordinals and must stay in step with readJsonObject
            // and readJsonObjectRoot.
            try {
                switch (token.ordinal()) {
                    case 1:
                        array.put(readJsonObject(reader));
                        break;
                    case 3:
                        array.put(readJsonArray(reader));
                        break;
                    case 7:
                        // The string case and the default both read the value through
                        // getValueAsString.
                        array.put(reader.getValueAsString());
                        break;
                    case 8:
                        // getNumberValue keeps the integer width Jackson chose, Integer, Long or
                        // BigInteger, instead of forcing one type.
                        array.put(reader.getNumberValue());
                        break;
                    case 9:
                        array.put(reader.getDoubleValue());
                        break;
                    case 10:
                    case 11:
                        // Both boolean cases share one read, so true and false are taken from the
                        // token itself.
                        array.put(reader.getValueAsBoolean());
                        break;
                    case 12:
                        array.put(JSONObject.NULL);
                        break;
                    default:
                        array.put(reader.getValueAsString());
                        break;
                }
            } catch (JSONException canIgnore) {
            }
        }
    }

    /**
     * Dispatches on the first token. An array root goes to readArrayRoot, which keeps only objects
     * and may stop early under memory pressure; an object root is read in full. Any other root, or
     * an empty stream, gives IOException. Non-I/O failures are wrapped so callers see IOException
     * only, and closing the parser closes the input, as Jackson does by default.
     */
    public static Object parseJson(
            BufferedInputStream input) throws IOException {
        try (JsonParser reader = new JsonFactory().createParser(input)) {
            JsonToken rootToken = reader.nextToken();
            if (rootToken == JsonToken.START_ARRAY) {
                return readArrayRoot(reader);
            } else if (rootToken == JsonToken.START_OBJECT) {
                return readJsonObjectRoot(reader);
            } else {
                Objects.toString(rootToken);
                throw new IOException();
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Same dispatch as parseJson, but an array root stops near maxArraySize estimated bytes or
     * above 75 % of the maximum heap, where readArrayRoot uses 80 %. Example: a 512 MB heap gives
     * a 384 MB threshold. An object root is never limited.
     */
    public static Object parseJsonLimited(
            BufferedInputStream input, final int maxArraySize)
            throws IOException {
        final Runtime runtime = Runtime.getRuntime();
        final long memoryThreshold = (long) (runtime.maxMemory() * 0.75);
        try (JsonParser reader = new JsonFactory().createParser(input)) {
            JsonToken rootToken = reader.nextToken();
            if (rootToken == JsonToken.START_ARRAY) {
                return readArrayLimited(reader, maxArraySize, runtime, memoryThreshold);
            } else if (rootToken == JsonToken.START_OBJECT) {
                return readJsonObjectRoot(reader);
            } else {
                Objects.toString(rootToken);
                throw new IOException();
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Lit un tableau racine d'objets ; s'arrête avant la fin si la mémoire utilisée dépasse 80 % du maximum.
     */
    @NonNull
    public static JSONArray readArrayRoot(
            JsonParser reader) throws IOException {
        // Only object elements are kept; scalar elements are skipped. Heap use is sampled every
        // 500 objects, and above 80 % of maxMemory the loop stops and returns what it has, leaving
        // the rest unread. Example: a 256 MB heap gives a threshold of about 205 MB, checked at
        // the 500th, 1000th and later objects.
        JSONArray array = new JSONArray();
        Runtime runtime = Runtime.getRuntime();
        long memoryThreshold = (long) (runtime.maxMemory() * 0.80);
        int readCount = 0;
        while (true) {
            JsonToken token = reader.nextToken();
            if (token == null) {
                throw new IOException();
            }
            if (token == JsonToken.END_ARRAY) {
                break;
            }
            if (token == JsonToken.START_OBJECT) {
                array.put(readJsonObject(reader));
                readCount++;
                if (readCount % 500 == 0) {
                    long usedMemory = runtime.totalMemory() - runtime.freeMemory();
                    if (usedMemory > memoryThreshold) {
                        break;
                    }
                }
            }
        }
        return array;
    }

    /**
     * Lit un tableau racine d'objets jusqu'à une taille estimée de {@code maxArraySize}
     * ou jusqu'au seuil mémoire donné.
     */
    @NonNull
    public static JSONArray readArrayLimited(
            JsonParser reader, int maxArraySize,
            Runtime runtime, long memoryThreshold)
            throws IOException {
        // Estimates size as two bytes per char of each object's JSON text, or 1024 when toString
        // fails. The loop condition stops as soon as the estimate reaches maxArraySize, and the
        // heap check runs every 200 objects. Example: a limit of 1,000,000 with 500-char objects
        // stops after 1000 objects.
        JSONArray array = new JSONArray();
        int objectsRead = 0;
        long totalBytes = 0;
        while (totalBytes < maxArraySize) {
            final JsonToken token = reader.nextToken();
            if (token == null) {
                throw new IOException();
            }
            if (token == JsonToken.END_ARRAY) {
                break;
            }
            if (token == JsonToken.START_OBJECT) {
                final JSONObject item = readJsonObject(reader);
                array.put(item);
                objectsRead++;
                try {
                    totalBytes += item.toString().length() * 2L;
                } catch (Exception ignore) {
                    totalBytes += 1024;
                }
                if (objectsRead % 200 == 0) {
                    long usedMemory = runtime.totalMemory() - runtime.freeMemory();
                    if (usedMemory > memoryThreshold
                            || totalBytes > maxArraySize) {
                        break;
                    }
                }
            }
        }
        return array;
    }

    @NonNull
    public static JSONObject readJsonObjectRoot(
            JsonParser reader) throws IOException {
        // The same token handling as readJsonObject: the field value is stored by kind, other
        // tokens between fields are ignored, and a stream that ends before the closing brace gives
        // IOException.
        JSONObject root = new JSONObject();
        while (true) {
            JsonToken token = reader.nextToken();
            if (token == JsonToken.FIELD_NAME) {
                String fieldName = reader.currentName();
                JsonToken valueToken = reader.nextToken();
                if (valueToken == null) {
                    throw new IOException();
                }
                try {
                    switch (valueToken.ordinal()) {
                        case 1:
                            root.put(fieldName, readJsonObject(reader));
                            break;
                        case 3:
                            root.put(fieldName, readJsonArray(reader));
                            break;
                        case 7:
                            root.put(fieldName, reader.getValueAsString());
                            break;
                        case 8:
                            root.put(fieldName, reader.getNumberValue());
                            break;
                        case 9:
                            root.put(fieldName, reader.getDoubleValue());
                            break;
                        case 10:
                        case 11:
                            root.put(fieldName, reader.getValueAsBoolean());
                            break;
                        case 12:
                            root.put(fieldName, JSONObject.NULL);
                            break;
                        default:
                            root.put(fieldName, reader.getValueAsString());
                            break;
                    }
                } catch (JSONException canIgnore) {
                }
            } else if (token == JsonToken.END_OBJECT) {
                break;
            } else if (token == null) {
                throw new IOException();
            }
        }
        return root;
    }

    @NonNull
    public static JSONObject readJsonObject(
            JsonParser reader) throws IOException {
        // Expects the opening brace to be consumed already and returns at the matching close. A
        // repeated field name keeps the last value, since put replaces it. A JSON null is stored
        // as JSONObject.NULL, so has still reports the key, and a value that put rejects is left
        // out.
        JSONObject root = new JSONObject();
        while (true) {
            JsonToken token = reader.nextToken();
            if (token == JsonToken.FIELD_NAME) {
                String fieldName = reader.currentName();
                JsonToken valueToken = reader.nextToken();
                if (valueToken == null) {
                    throw new IOException();
                }
                try {
                    switch (valueToken.ordinal()) {
                        case 1:
                            root.put(fieldName, readJsonObject(reader));
                            break;
                        case 3:
                            root.put(fieldName, readJsonArray(reader));
                            break;
                        case 7:
                            root.put(fieldName, reader.getValueAsString());
                            break;
                        case 8:
                            root.put(fieldName, reader.getNumberValue());
                            break;
                        case 9:
                            root.put(fieldName, reader.getDoubleValue());
                            break;
                        case 10:
                        case 11:
                            root.put(fieldName, reader.getValueAsBoolean());
                            break;
                        case 12:
                            root.put(fieldName, JSONObject.NULL);
                            break;
                        default:
                            root.put(fieldName, reader.getValueAsString());
                            break;
                    }
                } catch (JSONException ignore) {
                }
            } else if (token == JsonToken.END_OBJECT) {
                break;
            } else if (token == null) {
                throw new IOException();
            }
        }

        return root;
    }

    /**
     * The deadline is in SystemClock.elapsedRealtime milliseconds. Example: a 20,000 ms deadline
     * with 15,000 ms spent gives 5000. A spent budget throws SocketTimeoutException, which
     * shouldRetry treats as retryable; the clamp keeps a huge remainder within int.
     */
    public static int remainingTimeout(long deadline) throws SocketTimeoutException {
        long remaining = deadline - SystemClock.elapsedRealtime();
        if (remaining <= 0) {
            throw new SocketTimeoutException();
        }
        return (int) Math.min(Integer.MAX_VALUE, remaining);
    }

    /**
     * The redirect statuses that carry a Location to follow; 304 and 305 are not among them and
     * are handled as plain non-200 responses.
     */
    public static boolean isRedirectCode(int status) {
        return status == 301
                || status == 302
                || status == 303
                || status == 307
                || status == 308;
    }

    /**
     * Codes HTTP pour lesquels on réessaie avec un autre profil User-Agent.
     */
    public static boolean isRetryableStatus(int status) {
        // Only these statuses move fetchJson and fetchJsonViaClient to the next profile; any other
        // non-200 status ends the call at once.
        return status == 461 || status == 403 || status == 404
                || status == 406 || status == 429;
    }

    /**
     * Walks the whole cause chain and matches exception types first, then lowercase message
     * fragments, so a network error wrapped in another exception is still found. A null or empty
     * message skips the text check for that link.
     */
    public static boolean isNetworkError(Throwable failure) {
        Throwable cur = failure;
        while (cur != null) {
            if (cur instanceof SSLException
                    || cur instanceof ProtocolException
                    || cur instanceof ConnectException
                    || cur instanceof NoRouteToHostException
                    || cur instanceof SocketException) {
                return true;
            }
            String msg = cur.getMessage();
            if (msg != null && !msg.isEmpty()) {
                String lowerCase = msg.toLowerCase(Locale.ROOT);
                if (lowerCase.contains("wrong_version_number")
                        || lowerCase.contains("ssl handshake")
                        || lowerCase.contains("handshake failed")
                        || lowerCase.contains("ssl protocol")
                        || lowerCase.contains("connection reset")
                        || lowerCase.contains("connection refused")
                        || lowerCase.contains("failed to connect")
                        || lowerCase.contains("unexpected end of stream")) {
                    return true;
                }
            }
            cur = cur.getCause();
        }
        return false;
    }

    /**
     * Appel JSON par le client HTTP interne, en essayant les profils User-Agent
     * tant que l'échec est réessayable.
     */
    public static Object fetchJsonViaClient(String url,
                                            boolean tryAllProfiles,
                                            @Nullable Integer maxBytes) throws IOException {
        // Tries all three profiles or only the first. The headers set Accept-Encoding explicitly,
        // and OkHttp then leaves the body compressed, so decoding follows Content-Encoding here.
        // 407 becomes ProxyAuthException. Another non-200 status is drained and tried again with
        // the next profile only when it is retryable and profiles remain. A 200 body is parsed
        // whole, or limited when maxBytes is given.
        List<RequestProfile> profiles = REQUEST_PROFILES;
        int attempts;
        if (tryAllProfiles) {
            attempts = profiles.size();
        } else {
            attempts = 1;
        }
        IOException lastFailure = null;
        for (int index = 0; index < attempts; index++) {
            RequestProfile profile = profiles.get(index);
            Response response = null;
            InputStream contentReader = null;
            try {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept-Encoding", profile.acceptGzip ? "gzip, deflate" : "identity");
                headers.put("User-Agent", profile.userAgent);
                headers.put("Accept", "application/json, text/plain, */*");
                response = fetchResponse(20000, url, "Xtream API " + profile.name, headers);
                int statusCode = response.code();
                String statusMessage = response.message();
                ResponseBody body = response.body();
                // body.string() reads the body in full and closes it before the exception is
                // thrown.
                if (statusCode == 407) {
                    if (body != null) {
                        body.string();
                    }
                    throw new ProxyAuthException(statusMessage);
                }
                if (statusCode != 200) {
                    if (body != null) {
                        body.string();
                    }
                    HttpStatusException failure = new HttpStatusException(statusCode, statusMessage);
                    if (index + 1 >= attempts || !isRetryableStatus(statusCode)) {
                        throw failure;
                    }
                    lastFailure = failure;
                    continue;
                }
                if (body == null) {
                    throw new IOException();
                }
                contentReader = body.byteStream();
                String encoding = response.headers().get("Content-Encoding");
                if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
                    contentReader = new GZIPInputStream(contentReader);
                } else if (encoding != null && "deflate".equalsIgnoreCase(encoding)) {
                    contentReader = new InflaterInputStream(contentReader);
                }
                BufferedInputStream input = new BufferedInputStream(contentReader);
                if (maxBytes == null) {
                    return parseJson(input);
                }
                return parseJsonLimited(input, maxBytes);
            } catch (Exception failure) {
                // Proxy authentication failures, including those seen only in an exception
                // message, end the call as ProxyAuthException, and runtime auth errors are
                // rethrown unchanged, since another agent would not help. HTTP status errors
                // arriving here come from the throw above and are rethrown. Other I/O failures,
                // timeouts among them, move on to the next profile while one remains.
                if (failure instanceof ProxyAuthException
                        || (failure.getMessage() != null && failure.getMessage().contains("HTTP_PROXY_AUTH"))) {
                    throw new ProxyAuthException(failure.getMessage());
                }
                if (failure instanceof RuntimeException && isAuthErrorCode(failure.getMessage())) {
                    throw (RuntimeException) failure;
                }
                if (index + 1 >= attempts) {
                    throw failure;
                }
                if (!(failure instanceof IOException) || failure instanceof HttpStatusException) {
                    throw failure;
                }
                lastFailure = (IOException) failure;
            } finally {
                // Runs on return, throw and continue alike. The JSON has been parsed fully before
                // this point, so closing the stream and then the response loses nothing.
                if (contentReader != null) {
                    try {
                        contentReader.close();
                    } catch (IOException ignore) {
                    }
                }
                if (response != null) {
                    response.close();
                }
            }
        }
        if (lastFailure == null) {
            lastFailure = new IOException("HTTP call failed after all user-agent fallbacks pour "
                    + ServerUrls.maskSecrets(url));
        }
        throw lastFailure;
    }

    /**
     * Appel JSON par HttpURLConnection (redirections suivies à la main), en essayant
     * les profils User-Agent tant que l'échec est réessayable.
     */
    public static Object fetchJson(String url) throws IOException {
        // When the check answers true, the request is sent through the OkHttpClient path with every
        // profile. A failing check selects the HttpURLConnection path below.
        boolean useBackupClient;
        try {
            useBackupClient = GeneralHelpers.Companion.checkAppOpPermissionDnsCustom(MyApplication.appContext());
        } catch (RuntimeException ignore) {
            useBackupClient = false;
        }
        if (useBackupClient) {
            return fetchJsonViaClient(url, true, null);
        }
        // HttpURLConnection path. Each profile gets its own 20 s budget that covers every redirect
        // hop, and each hop connects within the smaller of 3.5 s and the remaining time.
        List<RequestProfile> profiles = REQUEST_PROFILES;
        int attempts = profiles.size();
        IOException lastFailure = null;
        for (int index = 0; index < attempts; index++) {
            RequestProfile profile = profiles.get(index);
            HttpURLConnection connection = null;
            InputStream contentReader = null;
            try {
                long deadline = SystemClock.elapsedRealtime() + 20000L;
                String currentUri = url;
                int redirectCount = 0;
                while (true) {
                    connection = null;
                    // A spent budget throws SocketTimeoutException here; as an IOException it is
                    // caught below and sends the call to the next profile.
                    int remaining = remainingTimeout(deadline);
                    connection = openRawConnection(Math.min(3500, remaining), remaining, currentUri);
                    if (profile.acceptGzip) {
                        connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    } else {
                        connection.setRequestProperty("Accept-Encoding", "identity");
                    }
                    connection.setRequestProperty("User-Agent", profile.userAgent);
                    connection.setRequestProperty("Accept", "application/json, text/plain, */*");
                    int responseCode = connection.getResponseCode();
                    // After the headers arrive, the read timeout shrinks to what is left of the
                    // budget, so reading the body cannot start with more than the remaining time.
                    connection.setReadTimeout(remainingTimeout(deadline));
                    if (isRedirectCode(responseCode)) {
                        if (redirectCount >= MAX_REDIRECTS) {
                            throw new IOException("Trop de redirections détectées pour "
                                    + ServerUrls.maskSecrets(url));
                        }
                        String redirectLocation = connection.getHeaderField("Location");
                        if (redirectLocation == null || redirectLocation.isEmpty()) {
                            throw new HttpStatusException(responseCode, connection.getResponseMessage());
                        }
                        URL redirect = new URL(new URL(currentUri), redirectLocation);
                        String.format("HTTP %d redirection détectée de %s vers %s [profil=%s]",
                                responseCode,
                                ServerUrls.maskSecrets(currentUri),
                                ServerUrls.maskSecrets(redirect.toString()),
                                profile.name);
                        currentUri = redirect.toString();
                        connection.disconnect();
                        redirectCount++;
                        continue;
                    }
                    // Proxy authentication ends the call; the error body is read before the
                    // exception is thrown.
                    if (responseCode == 407) {
                        String statusMessage = connection.getResponseMessage();
                        readErrorBody(connection);
                        throw new ProxyAuthException(statusMessage);
                    }
                    // lastFailure is set before deciding. A retryable status with profiles left
                    // breaks out of the redirect loop, finally disconnects, and the next profile
                    // starts over.
                    if (responseCode != 200) {
                        String statusMessage = connection.getResponseMessage();
                        readErrorBody(connection);
                        String.format("HTTP error %d (%s) lors de l'appel API vers %s [profil=%s]",
                                responseCode,
                                statusMessage,
                                ServerUrls.maskSecrets(currentUri),
                                profile.name);
                        HttpStatusException failure = new HttpStatusException(responseCode, statusMessage);
                        lastFailure = failure;
                        if (index + 1 >= attempts || !isRetryableStatus(responseCode)) {
                            throw failure;
                        }
                        break;
                    }
                    // The Accept-Encoding was set explicitly, so the body is decoded here
                    // according to Content-Encoding.
                    contentReader = connection.getInputStream();
                    String contentEncoding = connection.getContentEncoding();
                    if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                        contentReader = new GZIPInputStream(contentReader);
                        ServerUrls.maskSecrets(currentUri);
                    } else if (contentEncoding != null && "deflate".equalsIgnoreCase(contentEncoding)) {
                        contentReader = new InflaterInputStream(contentReader);
                    }
                    // Parsing runs inside the try, so finally closes the stream and the connection
                    // only after the whole document has been read.
                    return parseJson(new BufferedInputStream(contentReader));
                }
            } catch (Exception failure) {
                ServerUrls.maskSecrets(url);
                // Same failure rules as fetchJsonViaClient: proxy and auth failures, any failure
                // on the last profile, non-I/O failures and HTTP status errors all propagate;
                // other I/O failures try the next User-Agent.
                if (failure instanceof ProxyAuthException
                        || (failure.getMessage() != null && failure.getMessage().contains("HTTP_PROXY_AUTH"))) {
                    throw new ProxyAuthException(failure.getMessage());
                }
                if (failure instanceof RuntimeException && isAuthErrorCode(failure.getMessage())) {
                    throw (RuntimeException) failure;
                }
                if (index + 1 >= attempts
                        || !(failure instanceof IOException) || failure instanceof HttpStatusException) {
                    throw failure;
                }
                lastFailure = (IOException) failure;
                String.format("Tentative %d/%d échouée pour %s (profil=%s), essai avec un autre User-Agent.",
                        index + 1, attempts, ServerUrls.maskSecrets(url), profile.name);
            } finally {
                if (contentReader != null) {
                    try {
                        contentReader.close();
                    } catch (IOException ignore) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Reports the last recorded failure, or a generic IOException whose URL goes through
        // maskSecrets.
        throw lastFailure == null
                ? new IOException("HTTP call failed after all user-agent fallbacks pour " + ServerUrls.maskSecrets(url))
                : lastFailure;
    }

    /**
     * Requête GET par le client HTTP interne, redirections suivies à la main (5 au plus).
     */
    public static Response fetchResponse(int timeoutMs,
                                             String uri,
                                             String context,
                                             HashMap<String, String> additionalHeaders) throws IOException {
        // One deadline covers the whole redirect chain. Each hop builds a fresh OkHttpClient with
        // the custom DnsResolver, a connect timeout of at most 3.5 s and a read timeout of
        // whatever time remains. Automatic redirects are off, so every hop is counted here. Any
        // non-redirect response, error statuses included, is returned open, and the caller must
        // close it.
        long deadline = SystemClock.elapsedRealtime() + Math.max(1, timeoutMs);
        int retry = 0;
        String currentUri = uri;
        Response response;
        while (true) {
            int remainingMs = remainingTimeout(deadline);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.dns(DnsResolver.INSTANCE);
            long connectTimeout = Math.min(3500, remainingMs);
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(remainingMs, TimeUnit.MILLISECONDS);
            clientBuilder.followRedirects(false);
            clientBuilder.followSslRedirects(false);
            clientBuilder.retryOnConnectionFailure(true);
            OkHttpClient client = clientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(currentUri);
            requestBuilder.get();
            requestBuilder.header("Connection", "close");

            for (Map.Entry<String, String> next :
                    additionalHeaders.entrySet()) {
                requestBuilder.header(next.getKey(), next.getValue());
            }

            Request request = requestBuilder.build();
            // A network failure propagates as IOException from execute; no response exists yet to
            // close.
            response = client.newCall(request).execute();
            int httpCode = response.code();
            if (!isRedirectCode(httpCode)) {
                return response;
            }
            int currentRedirectCount = retry + 1;
            // retry counts followed hops: after five, the next redirect leaves the loop.
            if (retry >= MAX_REDIRECTS) {
                break;
            }
            String redirectLocation = response.headers().get("Location");
            // The Location is resolved against the current URI, and the redirect response is
            // closed before the next hop.
            if (redirectLocation != null && !redirectLocation.isEmpty()) {
                URL redirect = new URL(new URL(currentUri), redirectLocation);
                if (!context.isEmpty()) {
                    new StringBuilder(" (").append(context).append(")");
                }
                ServerUrls.maskSecrets(currentUri);
                ServerUrls.maskSecrets(redirect.toString());
                currentUri = redirect.toString();
                response.close();
                retry = currentRedirectCount;
                continue;
            }
            // A redirect without a Location is drained, closed and reported as an HTTP status
            // error.
            String statusMessage = response.message();
            ResponseBody body = response.body();
            if (body != null) {
                body.string();
            }
            response.close();
            throw new HttpStatusException(httpCode, statusMessage);
        }
        // The last redirect response is closed before ThrowHelper.throwIO receives the masked URI
        // and the message.
        response.close();
        ThrowHelper.throwIO(ServerUrls.maskSecrets(uri), "Trop de redirections détectées pour ");
        return null;
    }

    public static HttpURLConnection openRawConnection(int connectTimeout,
                                                      int readTimeout, String baseUrl) throws IOException {
        // The parameter is the full request URL. Proxy.NO_PROXY bypasses any system proxy, and
        // redirects are left to the callers. The connection is only configured here, so callers
        // can still add headers before getResponseCode connects it.
        URL url = new URL(baseUrl);
        HttpURLConnection connection =
                (HttpURLConnection) url.openConnection(
                        Proxy.NO_PROXY);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        // Pas de keep-alive : une nouvelle connexion TCP à chaque tentative.
        connection.setRequestProperty("Connection", "close");
        return connection;
    }

    /**
     * Vérifie qu'une réponse de player_api.php est exploitable pour l'action de l'URL.
     */
    public static boolean validateResponse(@Nullable Object body, String baseUrl) throws IOException {
        // The action is read by hand from the raw query string, up to any fragment and without URL
        // decoding. Example: "...player_api.php?username=u&password=p&action=get_series" gives
        // "get_series", and a bare "action" with no value gives the empty string.
        String action = null;
        if (baseUrl != null) {
            int query = baseUrl.indexOf('?');
            if (query >= 0 && query + 1 < baseUrl.length()) {
                int fragment = baseUrl.indexOf('#', query + 1);
                String queryString;
                if (fragment >= 0) {
                    queryString = baseUrl.substring(query + 1, fragment);
                } else {
                    queryString = baseUrl.substring(query + 1);
                }
                for (String pair : queryString.split("&")) {
                    int equalsSign = pair.indexOf('=');
                    String name = equalsSign >= 0 ? pair.substring(0, equalsSign) : pair;
                    if ("action".equals(name)) {
                        action = equalsSign >= 0 ? pair.substring(equalsSign + 1) : "";
                        break;
                    }
                }
            }
        }
        // List actions need an array: a non-empty one returns true and an empty one false. An
        // object that reports an auth failure throws NetworkException, and any other body throws
        // IOException.
        if ("get_vod_categories".equals(action)
                || "get_series_categories".equals(action)
                || "get_live_categories".equals(action)
                || "get_vod_streams".equals(action)
                || "get_series".equals(action)
                || "get_live_streams".equals(action)) {
            if (body instanceof JSONArray) {
                return ((JSONArray) body).length() > 0;
            }
            if (body instanceof JSONObject && isAuthFailure((JSONObject) body)) {
                throw new NetworkException();
            }
            throw new IOException();
        }
        // No action means the account call: the body must be an object holding user_info or
        // server_info without an auth failure. An object showing an auth failure throws
        // NetworkException either way.
        if (action == null || action.isEmpty()) {
            if (!(body instanceof JSONObject)) {
                throw new IOException();
            }
            JSONObject payload = (JSONObject) body;
            boolean hasIdentity = payload.optJSONObject("user_info") != null
                    || payload.optJSONObject("server_info") != null;
            if (!hasIdentity) {
                if (isAuthFailure(payload)) {
                    throw new NetworkException();
                }
                throw new IOException();
            }
            if (isAuthFailure(payload)) {
                throw new NetworkException();
            }
            return true;
        }
        // For other actions any object or array is accepted, and any other body, null included,
        // returns false without throwing.
        if (!("get_vod_info".equals(action)
                || "get_series_info".equals(action))) {
            return body instanceof JSONObject
                    || body instanceof JSONArray;
        }
        // Info actions need an object without an auth failure. get_series_info alone also accepts
        // an array, and everything else throws IOException.
        if (body instanceof JSONObject) {
            if (isAuthFailure((JSONObject) body)) {
                throw new NetworkException();
            }
            return true;
        }
        if ("get_series_info".equals(action)
                && body instanceof JSONArray) return true;
        throw new IOException();
    }

    /**
     * Lowercase substring match against fixed phrases; a null message gives false.
     */
    public static boolean isAuthErrorMessage(@Nullable String message) {
        if (message == null) {
            return false;
        }
        String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("invalid credentials")
                || lower.contains("invalid username")
                || lower.contains("invalid password")
                || lower.contains("authentication failed")
                || lower.contains("account expired")
                || lower.contains("account disabled")
                || lower.contains("account banned");
    }

    /**
     * Lit au plus ~2048 caractères du flux d'erreur, décompressé si possible.
     */
    @NonNull
    public static String readErrorBody(HttpURLConnection connection) {
        // Returns the empty string when there is no error stream or reading fails. Lines are
        // joined without separators, and the length check runs before each line, so the text can
        // pass 2048 chars by one line. Example: three 1000-char lines give 3000 chars plus "…".
        // Both streams are closed in finally.
        InputStream errorStream = null;
        InputStream decodedStream = null;
        try {
            errorStream = connection.getErrorStream();
            if (errorStream == null) {
                return "";
            }
            String contentEncoding = connection.getContentEncoding();
            if (contentEncoding != null) {
                contentEncoding = contentEncoding.toLowerCase(Locale.ROOT);
                try {
                    // The GZIP constructor reads the header at once, so a body that is not gzip
                    // fails here and falls back to the raw stream.
                    if (contentEncoding.contains("gzip")) {
                        decodedStream = new GZIPInputStream(errorStream);
                    } else if (contentEncoding.contains("deflate")) {
                        decodedStream = new InflaterInputStream(errorStream);
                    }
                } catch (Exception ignore) {
                    // Décodage impossible : lecture du flux brut.
                }
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    decodedStream != null ? decodedStream : errorStream))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null && builder.length() < 2048) {
                    builder.append(line);
                }
                if (builder.length() >= 2048) {
                    builder.append("…");
                }
                return builder.toString();
            }
        } catch (Exception failure) {
            return "";
        } finally {
            if (decodedStream != null) {
                try {
                    decodedStream.close();
                } catch (Exception ignore) {
                }
            }
            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Ouvre une HttpURLConnection en suivant les redirections ; sur un statut de blocage,
     * réessaie une fois avec le User-Agent du premier profil.
     */
    public static HttpURLConnection openConnection2(String uri,
                                                    int connectTimeout, int readTimeout,
                                                    @Nullable Map<String, String> additionalHeaders,
                                                    @Nullable String context)
            throws IOException {
        // One attempt when the caller already sends the first profile's User-Agent, otherwise two,
        // the second overriding it with that agent. Example: null headers give two attempts, the
        // first with the platform's default agent. Each attempt restarts from uri with a fresh
        // budget of readTimeout, not connectTimeout, covering redirects and the wait for headers.
        String defaultUserAgent = REQUEST_PROFILES.get(0).userAgent;
        String requestedUserAgent = (additionalHeaders == null)
                ? null : additionalHeaders.get("User-Agent");
        int attemptCount = defaultUserAgent.equals(requestedUserAgent) ? 1 : 2;

        for (int attempt = 0; attempt < attemptCount; attempt++) {
            long deadline =
                    SystemClock.elapsedRealtime() + Math.max(1, readTimeout);
            String currentUri = uri;
            int redirectCount = 0;
            while (true) {
                int remainingTimeout =
                        remainingTimeout(deadline);
                HttpURLConnection connection = openRawConnection(
                        Math.min(connectTimeout, remainingTimeout),
                        remainingTimeout,
                        currentUri
                );
                if (additionalHeaders != null) {
                    for (Map.Entry<String, String> nextHeader :
                            additionalHeaders.entrySet()) {
                        connection.setRequestProperty(
                                nextHeader.getKey(), nextHeader.getValue());
                    }
                }
                // Set after the caller's headers so it replaces any caller-supplied User-Agent.
                if (attempt > 0) {
                    connection.setRequestProperty("User-Agent",
                            defaultUserAgent);
                }
                int httpCode = connection.getResponseCode();
                // A block status on the first of two attempts closes this connection and breaks
                // out, so the second attempt starts over with the other agent. On the last attempt
                // the same status falls to the generic error branch.
                if (HttpFetcher.isLegalBlockStatus(httpCode)
                        && attempt + 1 < attemptCount) {
                    connection.disconnect();
                    if (context != null) {
                        context.isEmpty();
                    }
                    break;
                }
                // Follows at most MAX_REDIRECTS hops, resolving each Location against the current
                // URI. A hop without a Location is drained and reported as an HTTP status error,
                // and one more redirect after the cap ends the call through ThrowHelper.throwIO.
                if (isRedirectCode(httpCode)) {
                    if (redirectCount < MAX_REDIRECTS) {
                        redirectCount++;
                        String redirectLocation = connection.getHeaderField("Location");
                        if (redirectLocation == null || redirectLocation.isEmpty()) {
                            String statusMessage = connection.getResponseMessage();
                            readErrorBody(connection);
                            connection.disconnect();
                            throw new HttpStatusException(httpCode, statusMessage);
                        }
                        URL redirect = new URL(new URL(currentUri), redirectLocation);
                        String suffix = (context != null && !context.isEmpty())
                                ? kotlin.collections.unsigned.CommonHelpers.concat(" (", context, ")")
                                : "";
                        String.format("HTTP %d redirection détectée%s de %s vers %s",
                                httpCode,
                                suffix,
                                ServerUrls.maskSecrets(currentUri),
                                ServerUrls.maskSecrets(redirect.toString()));
                        currentUri = redirect.toString();
                        connection.disconnect();
                        continue;
                    }
                    connection.disconnect();
                    ThrowHelper.throwIO(ServerUrls.maskSecrets(uri), "Trop de redirections détectées pour ");
                    return null;
                }
                // Only 200 returns a connection, still open and with its read timeout cut to the
                // remaining budget; the caller must disconnect it. 407 and every other status are
                // drained, disconnected and thrown.
                if (httpCode == 407) {
                    String statusMessage = connection.getResponseMessage();
                    readErrorBody(connection);
                    connection.disconnect();
                    throw new ProxyAuthException(statusMessage);
                } else if (httpCode == 200) {
                    connection.setReadTimeout(remainingTimeout(deadline));
                    return connection;
                } else {
                    connection.setReadTimeout(remainingTimeout(deadline));
                    String statusMessage = connection.getResponseMessage();
                    readErrorBody(connection);
                    connection.disconnect();
                    throw new HttpStatusException(httpCode, statusMessage);
                }
            }
        }
        ThrowHelper.throwIO(ServerUrls.maskSecrets(uri),
                "HTTP 461 après le fallback User-Agent pour ");
        return null;
    }

    /**
     * Ouvre un flux JSON ; si le premier chemin échoue avant toute donnée reçue,
     * repli sur HttpURLConnection.
     */
    @NonNull
    public static BufferedInputStream openStream(
            String callUrl,
            int connectTimeout, int readTimeout,
            @Nullable HashMap<String, String> additionalHeaders,
            String context, boolean firstReadSwap,
            boolean allowLegacyFallback)
            throws IOException {
        // First tries HttpFetcher.fetchEpgBody behind a ReadTrackingInputStream, with gzip
        // unwrapped. If opening fails after data has arrived, EpgReceptionException is thrown,
        // which shouldRetry never retries. Block and HTTP error causes, or a disallowed fallback,
        // rethrow the original error. Otherwise the HttpURLConnection path below is tried.
        // Failures during later reads of the returned stream are not handled here.
        HttpURLConnection connection = null;
        ReadTrackingInputStream readTracker = null;
        try {
            WrappedInputStream callBody = HttpFetcher.fetchEpgBody(
                    callUrl, connectTimeout, readTimeout, firstReadSwap, null);
            readTracker = new ReadTrackingInputStream(callBody);
            PushbackInputStream input = HttpFetcher.unwrapGzipStream(readTracker);
            return new BufferedInputStream(new WrappedInputStream(input, readTracker));
        } catch (IOException e) {
            if (readTracker != null && readTracker.sawData) {
                throw EpgReceptionException.wrap(e);
            }
            if ((HttpFetcher.hasLegalBlockCause(e) || HttpFetcher.hasHttpErrorCause(e))) {
                throw e;
            }
            if (!allowLegacyFallback) {
                throw e;
            }
            if (context != null) {
                context.isEmpty();
            }
        }
        // Cleared so the second path's failure check looks only at its own stream.
        readTracker = null;
        try {
            // The second path uses a fixed 20 s budget for redirects and headers; the caller's
            // readTimeout applies only after the first byte has arrived.
            connection = openConnection2(
                    callUrl, connectTimeout, 20000,
                    additionalHeaders, context
            );
            InputStream callBody = connection.getInputStream();
            readTracker = new ReadTrackingInputStream(callBody);
            PushbackInputStream preview =
                    new PushbackInputStream(readTracker, 1);
            // Reading one byte makes the wait for first data fall under the 20 s budget. The byte
            // is pushed back so gzip detection and the caller still see it, and only then does the
            // read timeout change to the caller's value.
            int firstByte = preview.read();
            if (firstByte >= 0) {
                preview.unread(firstByte);
            }
            connection.setReadTimeout(readTimeout);
            PushbackInputStream input =
                    HttpFetcher.unwrapGzipStream(preview);
            // The connection and the tracker are wrapped around the returned stream together with
            // the decoded input.
            return new BufferedInputStream(
                    new WrappedInputStream(
                            new WrappedInputStream(connection, input),
                            readTracker));
        } catch (IOException rawFailure) {
            // The connection is released on any failure. As above, a failure after data has
            // arrived becomes EpgReceptionException.
            if (connection != null) {
                connection.disconnect();
            }
            if (readTracker != null && readTracker.sawData) {
                throw EpgReceptionException.wrap(rawFailure);
            }
            throw rawFailure;
        }
    }

    /**
     * Lit un tableau JSON d'objets et transmet les objets par lots de taille adaptée à la mémoire.
     */
    public static void streamJsonBatches(
            BufferedInputStream input,
            CallbackDispatcher onBatch)
            throws IOException {
        // The root must be an array. Objects are read shallowly, scalar elements are skipped, and
        // the batch size is computed once at the start. Full batches are copied before current is
        // cleared, so the list handed over is never reused. page counts from 1 and parsed is
        // cumulative. Example: 2200 per batch and 5000 objects give 2200 at page 1, 2200 at page 2
        // and 800 at page 3 with parsed 5000. Any failure, the callback's included, becomes
        // IOException.
        try (JsonParser reader = new JsonFactory().createParser(input)) {
            JsonToken token = reader.nextToken();
            if (token != JsonToken.START_ARRAY) {
                Objects.toString(token);
                throw new IOException();
            }
            int page = 0;
            int parsed = 0;
            int batchSize = batchSize();
            ArrayList<Object> current = new ArrayList<>();
            while (true) {
                token = reader.nextToken();
                if (token == JsonToken.END_ARRAY) {
                    break;
                }
                if (token == null) {
                    throw new IOException();
                }
                if (token == JsonToken.START_OBJECT) {
                    current.add(readShallowObject(reader));
                    parsed++;
                    if (current.size() >= batchSize) {
                        ArrayList<Object> batch = new ArrayList<>(current);
                        onBatch.accept(batch, ++page, parsed);
                        current.clear();
                    }
                }
            }
            if (!current.isEmpty()) {
                onBatch.accept(current, ++page, parsed);
            }
        } catch (Exception failure) {
            throw new IOException("Streaming failed", failure);
        }
    }

    /**
     * Télécharge le tableau JSON de {@code targetUrl} dans un fichier temporaire,
     * puis le transmet par lots à {@code callback}.
     */
    public static void streamJsonToConsumer(
            String targetUrl,
            CallbackDispatcher callback) throws IOException {
        // Both paths download the whole body to a temporary file, release the network resources
        // and only then parse the file in batches, so callbacks run with no connection open. The
        // file is deleted in finally whether parsing succeeded or not.
        boolean useBackupClient = false;

        try {
            useBackupClient = GeneralHelpers.Companion.checkAppOpPermissionDnsCustom(MyApplication.appContext());
        } catch (RuntimeException ignore) {
        }

        if (useBackupClient) {
            Response response = null;
            File tempFile = null;
            InputStream contentReader = null;

            try {
                HashMap<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Accept-Encoding", "gzip, deflate");
                extraHeaders.put("Accept", "application/json, text/plain, */*");
                // The second agent, the first profile's, is used only when the first gets a block
                // status.
                String[] userAgents = new String[]{
                        "StreamBox/1.0",
                        REQUEST_PROFILES.get(0).userAgent
                };

                for (int attempt = 0; attempt < 2; attempt++) {
                    extraHeaders.put("User-Agent", userAgents[attempt]);

                    Response candidate =
                            fetchResponse(
                                    30000,
                                    targetUrl,
                                    "stream JSON",
                                    extraHeaders
                            );
                    // Tracked in response so finally closes it when any check below throws.
                    response = candidate;

                    boolean canRetry = attempt + 1 < 2;
                    // A block status with the second agent left closes this response and retries.
                    // On the second attempt the status falls through to the non-200 handling and
                    // becomes an HTTP status error.
                    if (
                            HttpFetcher.isLegalBlockStatus(candidate.code())
                                    && canRetry
                    ) {
                        candidate.close();
                        response = null;
                        continue;
                    }

                    int statusCode = candidate.code();
                    String statusMessage = candidate.message();
                    ResponseBody body = candidate.body();

                    // Proxy and other non-200 responses are drained with body.string(), which also
                    // closes the body, before throwing.
                    if (statusCode == 407) {
                        if (body != null) {
                            body.string();
                        }
                        throw new ProxyAuthException(statusMessage);
                    }

                    if (statusCode != 200) {
                        if (body != null) {
                            body.string();
                        }
                        throw new HttpStatusException(statusCode, statusMessage);
                    }

                    if (body == null) {
                        throw new IOException();
                    }

                    // Lets each read of the body wait up to 180 s, beyond the 30 s budget that
                    // fetchResponse gave to the headers.
                    body.source().timeout().timeout(180000L, TimeUnit.MILLISECONDS);
                    contentReader = body.byteStream();
                    // Accept-Encoding was set explicitly, so OkHttp leaves the body compressed and
                    // it is decoded here by Content-Encoding.
                    String encoding = candidate.headers().get("Content-Encoding");

                    if (
                            encoding != null
                                    && "gzip".equalsIgnoreCase(encoding)
                    ) {
                        contentReader = new GZIPInputStream(contentReader);
                    } else if (encoding != null && "deflate".equalsIgnoreCase(encoding)) {
                        contentReader = new InflaterInputStream(contentReader);
                    }

                    // Téléchargement complet dans un fichier temporaire avant l'analyse.
                    tempFile = File.createTempFile("streambox_json_stream_", ".tmp");
                    // Stream and response are closed and nulled after the copy, so finally does
                    // not close them a second time.
                    copyToFile(contentReader, tempFile);
                    contentReader.close();
                    contentReader = null;
                    candidate.close(); // Release network resources
                    response = null;

                    // Parse from local file
                    try (BufferedInputStream fileInput = new BufferedInputStream(new FileInputStream(tempFile))) {
                        // Batches reach the callback from the local file through
                        // streamJsonBatches.
                        streamJsonBatches(fileInput, callback);
                    }
                    return;
                }

            } catch (IOException err) {
                ServerUrls.maskSecrets(targetUrl);
                throw err;
            } finally {
                if (contentReader != null) {
                    try { contentReader.close(); } catch (Exception ignore) {}
                }
                if (response != null) {
                    response.close();
                }
                if (tempFile != null && tempFile.exists()) {
                    if (!tempFile.delete()) {
                        tempFile.getAbsolutePath();
                    }
                }
            }
            return;
        }

        // HttpURLConnection path: the request carries a fixed agent that differs from the first
        // profile's, so openConnection2 makes two attempts and retries with that profile's agent
        // on a block status. It connects within 3.5 s with a 30 s budget.
        HttpURLConnection connection = null;
        InputStream contentReader = null;
        File tempFile = null;

        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept-Encoding", "gzip, deflate");
            headers.put("User-Agent", "StreamBox/1.0");
            headers.put("Accept", "application/json, text/plain, */*");

            connection = openConnection2(
                    targetUrl,
                    3_500,
                    30_000,
                    headers,
                    "stream JSON"
            );

            contentReader = connection.getInputStream();

            // Attente du premier octet
            PushbackInputStream markStream =
                    new PushbackInputStream(contentReader, 1);
            contentReader = markStream;

            // Reading one byte makes the wait for first data fall under the 30 s budget before the
            // read timeout rises to 180 s for the rest of the body. The byte is pushed back, so
            // the decoder stacked on top still receives it.
            int firstByte = markStream.read();
            if (firstByte >= 0) {
                markStream.unread(firstByte);
            }

            connection.setReadTimeout(180_000);

            String encoding =
                    connection.getContentEncoding();

            // The decoder wraps the pushback stream, so a gzip header whose first byte was peeked
            // is read intact.
            if (
                    encoding != null
                            && "gzip".equalsIgnoreCase(encoding)
            ) {
                contentReader = new GZIPInputStream(contentReader);
            } else if (encoding != null && "deflate".equalsIgnoreCase(encoding)) {
                contentReader = new InflaterInputStream(contentReader);
            }

            // Download fully to temp file before parsing
            tempFile = File.createTempFile("streambox_json_stream_", ".tmp");
            copyToFile(contentReader, tempFile);
            try {
                contentReader.close();
            } catch (Exception ignore) {
            }
            contentReader = null;
            // Disconnected before parsing so the connection is not held while callbacks run;
            // finally only handles what an earlier failure left open.
            connection.disconnect();

            // Parse from local file
            try (BufferedInputStream fileInput = new BufferedInputStream(new FileInputStream(tempFile))) {
                streamJsonBatches(fileInput, callback);
            }

        } catch (IOException err) {
            ServerUrls.maskSecrets(targetUrl);
            throw err;
        } finally {
            if (contentReader != null) {
                try { contentReader.close(); } catch (Exception ignore) {}
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (tempFile != null && tempFile.exists()) {
                if (!tempFile.delete()) {
                    tempFile.getAbsolutePath();
                }
            }
        }
    }

    /**
     * Copies in 64 KiB chunks until end of stream. The destination is overwritten and closed here,
     * while the input is left open for the caller.
     */
    public static void copyToFile(InputStream in, File dest) throws IOException {
        byte[] buffer = new byte[65536];
        int len;
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dest))) {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        }
    }

    /**
     * Taille de lot adaptée à la mémoire maximale et à l'occupation actuelle du tas.
     */
    public static int batchSize() {
        // Starts from a tier set by max heap, cuts it when the heap is busy, clamps the result to
        // 1800 to 12000 and passes it through DeviceLoad.limitCacheSize. Example: a 512 MB heap
        // with 450 MB used gives a 0.879 ratio and 62 MB free. It is not critical, but passes
        // 0.85, so 3200 times 0.65 gives 2080, above the 2000 floor.
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long usedMemory = rt.totalMemory() - rt.freeMemory();
        long availableMemory = maxMemory - usedMemory;

        long maxMemoryMB = maxMemory / (1024L * 1024L);

        int baseSize;

        if (maxMemoryMB >= 2048) {
            baseSize = 9000;
        } else if (maxMemoryMB >= 1536) {
            baseSize = 7500;
        } else if (maxMemoryMB >= 1024) {
            baseSize = 6000;
        } else if (maxMemoryMB >= 768) {
            baseSize = 4500;
        } else if (maxMemoryMB >= 512) {
            baseSize = 3200;
        } else {
            baseSize = 2200;
        }

        double memoryUsageRatio = (double) usedMemory / maxMemory;

        // Three pressure tiers, checked from worst to mildest, each triggered by the usage ratio
        // or the free headroom. Only the first match applies, halving to at least 1800, scaling by
        // 0.65 to at least 2000, or by 0.8 to at least 2400.
        if (memoryUsageRatio > 0.92
                || availableMemory < 32L * 1024 * 1024) {
            baseSize = Math.max(1800, baseSize / 2);
            String.format("⚠️ Mémoire critique: %.1f%% utilisée (max %.1fMB) — batch réduit à %d",
                    memoryUsageRatio * 100, maxMemory / (1024.0 * 1024.0), baseSize);
        } else if (memoryUsageRatio > 0.85
                || availableMemory < 64L * 1024 * 1024) {
            baseSize = Math.max(2000, (int) (baseSize * 0.65f));

        } else if (memoryUsageRatio > 0.75
                || availableMemory < 128L * 1024 * 1024) {
            baseSize = Math.max(2400, (int) (baseSize * 0.8f));
        }

        // After this clamp the size is never below 1800, whatever the tier.
        baseSize = Math.max(1800, Math.min(baseSize, 12000));
        baseSize = DeviceLoad.limitCacheSize(baseSize);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            String.format("Batch adaptatif=%d (max %.1fMB, libre %.1fMB, used %.1f%%)",
                    baseSize, maxMemory / (1024.0 * 1024.0),
                    availableMemory / (1024.0 * 1024.0), memoryUsageRatio * 100);
        }
        return baseSize;
    }

    /**
     * Lit un objet JSON en ignorant ses objets et tableaux imbriqués.
     */
    public static JSONObject readShallowObject(
            JsonParser reader) throws IOException {
        // Nested objects and arrays are skipped with skipChildren, so {"name":"x","tags":[1,2]}
        // gives {"name":"x"}. Integers are read as long, and token kinds outside the listed cases
        // are dropped, where readJsonObject would store them as text. A stream that ends before
        // the closing brace gives IOException.
        JSONObject object = new JSONObject();
        JsonToken token;
        while (true) {
            token = reader.nextToken();
            if (token == null) {
                throw new IOException();
            }
            if (token == JsonToken.FIELD_NAME) {
                String fieldName = reader.currentName();
                JsonToken valueToken = reader.nextToken();
                if (valueToken == null) {
                    throw new IOException();
                }
                try {
                    switch (valueToken.ordinal()) {
                        case 1:
                        case 3:
                            reader.skipChildren();
                            break;
                        case 7:
                            object.put(fieldName, reader.getValueAsString());
                            break;
                        case 8:
                            object.put(fieldName, reader.getValueAsLong());
                            break;
                        case 9:
                            object.put(fieldName, reader.getDoubleValue());
                            break;
                        case 10:
                        // Both boolean kinds go through the current token id. One id compares the
                        // trimmed text with "true", another takes a nonzero int value, a third
                        // gives true, and anything else leaves false.
                        case 11: {
                            boolean booleanValue = false;
                            if (reader.currentToken() != null) {
                                switch (reader.currentToken().id()) {
                                    case 6: {
                                        String text = reader.getText().trim();
                                        if ("true".equals(text)) {
                                            booleanValue = true;
                                        } else if ("false".equals(text)) {
                                            booleanValue = false;
                                        } else if ("null".equals(text)) {
                                            booleanValue = false;
                                        }
                                        break;
                                    }
                                    case 7:
                                        booleanValue = reader.getIntValue() != 0;
                                        break;
                                    case 9:
                                        booleanValue = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            object.put(fieldName, booleanValue);
                            break;
                        }
                        case 12:
                            object.put(fieldName, JSONObject.NULL);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException ignore) {
                }
            } else if (token == JsonToken.END_OBJECT) {
                break;
            }
        }
        return object;
    }

    /**
     * Récupère le JSON brut d'un appel get_vod_info, en essayant les hôtes candidats.
     */
    public final String fetchVodInfo(String uri, HashMap<String, String> headers) throws IOException {
        // Returns the raw body of the first candidate whose reply is a 200 JSON object without an
        // auth failure, and promotes that host. An empty body moves to the next candidate, and on
        // the last one it fails as unparsable. Failures collect like in streamJson: a
        // non-retryable one propagates at once, and after the last candidate the first failure is
        // thrown with later ones suppressed.
        boolean useBackupClient = false;
        try {
            useBackupClient = GeneralHelpers.Companion.checkAppOpPermissionDnsCustom(MyApplication.appContext());
        } catch (RuntimeException ignore) {
        }
        if (useBackupClient) {
            waitForHostsReady();
            List<Endpoint> candidates = resolveHosts(uri);
            IOException fail = null;
            int index = 0;
            while (index < candidates.size()) {
                Endpoint candidate = candidates.get(index);
                try {
                    // The body is read in full before the status checks, so the response can be
                    // closed on every path.
                    Response response = fetchResponse(20000, candidate.url, "get_vod_info", headers);
                    String body;
                    try {
                        int statusCode = response.code();
                        String statusMessage = response.message();
                        ResponseBody content = response.body();
                        if (content != null) {
                            body = content.string();
                        } else {
                            body = "";
                        }
                        if (statusCode == 407) {
                            throw new ProxyAuthException(statusMessage);
                        }
                        if (statusCode != 200) {
                            throw new HttpStatusException(statusCode, statusMessage);
                        }
                        if (body.isEmpty() && index + 1 < candidates.size()) {
                            throw new IOException();
                        }
                        try {
                            if (isAuthFailure(new JSONObject(body))) {
                                throw new NetworkException();
                            }
                        } catch (JSONException parseFailure) {
                            throw new IOException(parseFailure);
                        }
                        promoteHost(candidate.host);
                    } catch (Throwable failure) {
                        try {
                            response.close();
                        } catch (Throwable closeFailure) {
                            failure.addSuppressed(closeFailure);
                        }
                        throw failure;
                    }
                    response.close();
                    return body;
                } catch (IOException failure) {
                    if (fail == null) {
                        fail = failure;
                    } else if (fail != failure) {
                        fail.addSuppressed(failure);
                    }
                    index++;
                    // index is advanced first, so hasNext reports whether another candidate
                    // remains after this failure.
                    boolean hasNext = index < candidates.size();
                    if (!shouldRetry(failure)) {
                        throw failure;
                    }
                    if (!hasNext) {
                        throw fail;
                    }
                }
            }
            throw fail == null ? new IOException() : fail;
        }
        waitForHostsReady();
        List<Endpoint> candidates = resolveHosts(uri);
        int index = 0;
        IOException fail = null;
        while (index < candidates.size()) {
            Endpoint candidate = candidates.get(index);
            HttpURLConnection connection = null;
            try {
                // Connects within 3.5 s with a 20 s budget, and openConnection2 may retry with the
                // first profile's agent.
                connection = openConnection2(candidate.url, 3500, 20000, headers, "get_vod_info");
                StringBuilder builder = new StringBuilder();
                // Lines are concatenated without separators. Line breaks between JSON tokens are
                // insignificant, and a newline inside a JSON string must be escaped, so the parsed
                // result is the same.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        builder.append(line);
                    }
                }
                // As in the OkHttp branch, an empty body moves on while candidates remain; on the
                // last it fails to parse and becomes IOException.
                if (builder.length() == 0 && index + 1 < candidates.size()) {
                    throw new IOException();
                }
                String body = builder.toString();
                try {
                    if (isAuthFailure(new JSONObject(body))) {
                        throw new NetworkException();
                    }
                } catch (JSONException parseFailure) {
                    throw new IOException(parseFailure);
                }
                promoteHost(candidate.host);
                return body;
            } catch (IOException failure) {
                if (fail == null) {
                    fail = failure;
                } else if (fail != failure) {
                    fail.addSuppressed(failure);
                }
                index++;
                boolean hasNext = index < candidates.size();
                if (!shouldRetry(failure)) {
                    throw failure;
                }
                if (!hasNext) {
                    throw fail;
                }
            } finally {
                // Every candidate's connection is disconnected, the successful one included, after
                // its body has been read.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        throw fail == null ? new IOException() : fail;
    }
}
