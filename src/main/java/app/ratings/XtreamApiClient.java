package app.ratings;

import android.net.Uri;
import android.os.SystemClock;
import android.util.JsonReader;
import android.util.JsonToken;

import app.cache2.WeightedCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Xtream Codes panel API ({@code player_api.php}, {@code xmltv.php}) of one
 * account. Requests run on the client's executor; each returns a CompletableFuture.
 */
public final class XtreamApiClient {

    private static final int CONNECT_TIMEOUT_MS = 3500;
    private static final int READ_TIMEOUT_MS = 20_000;
    private static final int STREAM_READ_TIMEOUT_MS = 90_000;
    private static final int MAX_REDIRECTS = 5;
    private static final int MAX_HOSTS = 4;
    private static final int BATCH_SIZE = 2200;
    private static final long CACHE_TTL_MS = 24 * 60 * 60_000L;
    private static final long CACHE_TTL_INFO_MS = 30 * 60_000L;
    private static final String USER_AGENT = "WaveIPTV/1.0";

    /** Guards responseCache. */
    public static final Object cacheLock = new Object();
    /** get_vod_info bodies (TimedValue) by server + credential hash + id. */
    public static final WeightedCache responseCache = new WeightedCache(2_000_000, 4);
    /** get_vod_info loads in flight, shared by callers asking for the same key. */
    public static final ConcurrentHashMap<String, CompletableFuture<String>> pendingRequests = new ConcurrentHashMap<>();

    public final ExecutorService executor;
    public String serverUrl;
    public String username;
    public String password;
    public String baseUrl;
    public String playerApiUrl;
    public String xmltvUrl;
    public JSONObject serverInfo;
    /** Alternate base URLs of the same panel, the current one first (at most MAX_HOSTS). */
    public volatile List<String> hosts = new ArrayList<>();

    public XtreamApiClient(String serverUrl, String username, String password) {
        this(serverUrl, username, password, true, false);
    }

    public XtreamApiClient(String serverUrl, String username, String password,
                           boolean autoResolveHosts, boolean useSharedUpdateExecutor) {
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        if (useSharedUpdateExecutor) {
            ThreadPoolExecutor pool = new ThreadPoolExecutor(0, 6, 30L, TimeUnit.SECONDS,
                    new SynchronousQueue<>(), new ThreadPoolExecutor.CallerRunsPolicy());
            pool.allowCoreThreadTimeOut(true);
            executor = pool;
        } else {
            executor = Executors.newCachedThreadPool();
        }
        updateEndpoints();
    }

    public final synchronized void updateEndpoints() {
        String normalized = serverUrl == null ? "" : serverUrl.trim();
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        serverUrl = normalized;
        baseUrl = normalized;
        playerApiUrl = normalized.concat("/player_api.php");
        xmltvUrl = normalized.concat("/xmltv.php");
    }

    public final synchronized String getServerUrl() {
        return serverUrl;
    }

    /** Sets the known base URLs of the panel; the first becomes the current one. */
    public final synchronized void setServerUrls(List<String> urls) {
        ArrayList<String> list = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                if (url == null || url.trim().isEmpty()) continue;
                String u = url.trim();
                while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
                if (!list.contains(u)) list.add(u);
                if (list.size() >= MAX_HOSTS) break;
            }
        }
        hosts = list;
        if (!list.isEmpty()) {
            serverUrl = list.get(0);
            updateEndpoints();
        }
    }

    /** {@code player_api.php?username=..&password=..[&action=..]} on the current base URL. */
    public final synchronized Uri.Builder buildActionUri(String action) {
        Uri.Builder builder = Uri.parse(playerApiUrl).buildUpon()
                .appendQueryParameter("username", username)
                .appendQueryParameter("password", password);
        if (action != null) {
            builder.appendQueryParameter("action", action);
        }
        return builder;
    }

    public final Uri.Builder buildActionUrl(String action) {
        return buildActionUri(action);
    }

    // ---- account ----

    /** The raw login reply ({@code user_info}, {@code server_info}). */
    public final CompletableFuture fetchAccountInfo() {
        return requestAsync(buildActionUri(null).build().toString());
    }

    public final CompletableFuture authenticate() {
        return fetchAccountInfo();
    }

    public final CompletableFuture fetchServerInfo() {
        return fetchAccountInfo();
    }

    /** One login round trip; callers time it. */
    public final CompletableFuture fetchAsync() {
        return fetchAccountInfo();
    }

    // ---- lists ----

    public final CompletableFuture getLiveCategories() {
        return requestAsync(buildActionUri("get_live_categories").build().toString()).thenApply(XtreamApiClient::asArray);
    }

    public final CompletableFuture getVodCategories() {
        return requestAsync(buildActionUri("get_vod_categories").build().toString()).thenApply(XtreamApiClient::asArray);
    }

    public final CompletableFuture getSeriesCategories() {
        return requestAsync(buildActionUri("get_series_categories").build().toString()).thenApply(XtreamApiClient::asArray);
    }

    public final CompletableFuture fetchJsonArray(String url) {
        return requestAsync(url).thenApply(XtreamApiClient::asArray);
    }

    private static JSONArray asArray(Object value) {
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    /** GET of a player_api URL, parsed (JSONObject or JSONArray), trying the other base URLs on I/O failure. */
    public final CompletableFuture requestAsync(String url) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return parseJson(fetchWithFallback(url, null));
            } catch (IOException | JSONException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    /**
     * Reads the JSON array at {@code url} and hands its objects to {@code consumer} in batches:
     * (batch, 1-based page, running total). Nested objects and arrays of each element are skipped.
     */
    public final void streamArray(String url, RangeConsumer consumer) throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json, text/plain, */*");
        InputStream in = openStream(url, headers, true, STREAM_READ_TIMEOUT_MS);
        try (JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.setLenient(true);
            if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                throw new IOException("Streaming failed: not an array");
            }
            reader.beginArray();
            int page = 0;
            int parsed = 0;
            ArrayList<JSONObject> current = new ArrayList<>();
            while (reader.hasNext()) {
                if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                    reader.skipValue();
                    continue;
                }
                current.add(readShallowObject(reader));
                parsed++;
                if (current.size() >= BATCH_SIZE) {
                    consumer.accept(new ArrayList<>(current), ++page, parsed);
                    current.clear();
                }
            }
            reader.endArray();
            if (!current.isEmpty()) {
                consumer.accept(current, ++page, parsed);
            }
        }
    }

    private static JSONObject readShallowObject(JsonReader reader) throws IOException {
        JSONObject object = new JSONObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();
            try {
                switch (token) {
                    case STRING:
                        object.put(name, reader.nextString());
                        break;
                    case NUMBER: {
                        String raw = reader.nextString();
                        try {
                            if (raw.indexOf('.') < 0 && raw.indexOf('e') < 0 && raw.indexOf('E') < 0) {
                                object.put(name, Long.parseLong(raw));
                            } else {
                                object.put(name, Double.parseDouble(raw));
                            }
                        } catch (NumberFormatException e) {
                            object.put(name, raw);
                        }
                        break;
                    }
                    case BOOLEAN:
                        object.put(name, reader.nextBoolean());
                        break;
                    case NULL:
                        reader.nextNull();
                        object.put(name, JSONObject.NULL);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        reader.endObject();
        return object;
    }

    // ---- details ----

    /**
     * get_vod_info. A cached reply at most 30 min old is returned at once; one up to 24 h old is
     * used only if the fresh load fails. Concurrent callers for one id share a load.
     */
    public final CompletableFuture getVodInfo(int vodId) {
        String cacheKey = vodInfoCacheKey(vodId);
        long now = SystemClock.elapsedRealtime();
        TimedValue cached;
        synchronized (cacheLock) {
            cached = (TimedValue) responseCache.get(cacheKey);
        }
        if (cached != null) {
            long age = now - cached.timeMillis;
            if (age >= 0 && age <= CACHE_TTL_INFO_MS) {
                try {
                    return CompletableFuture.completedFuture(parseVodInfo(cached.label));
                } catch (JSONException e) {
                    synchronized (cacheLock) {
                        responseCache.remove(cacheKey);
                    }
                    cached = null;
                }
            }
        }
        CompletableFuture<String> pending = pendingRequests.get(cacheKey);
        if (pending == null) {
            CompletableFuture<String> created = new CompletableFuture<>();
            CompletableFuture<String> raced = pendingRequests.putIfAbsent(cacheKey, created);
            pending = raced != null ? raced : created;
            if (raced == null) {
                String url = buildActionUri("get_vod_info").appendQueryParameter("vod_id", String.valueOf(vodId)).build().toString();
                CompletableFuture.supplyAsync(() -> {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json, text/plain, */*");
                    headers.put("User-Agent", USER_AGENT);
                    try {
                        return fetchWithHeaders(url, headers);
                    } catch (IOException e) {
                        throw new CompletionException(e);
                    }
                }, executor).whenComplete((body, error) -> {
                    pendingRequests.remove(cacheKey, created);
                    if (error != null) {
                        created.completeExceptionally(error);
                    } else {
                        if (body != null) {
                            synchronized (cacheLock) {
                                responseCache.put(cacheKey, new TimedValue(body, SystemClock.elapsedRealtime()));
                            }
                        }
                        created.complete(body);
                    }
                });
            }
        }
        CompletableFuture<String> result = pending;
        if (cached != null) {
            long age = now - cached.timeMillis;
            if (age >= 0 && age <= CACHE_TTL_MS) {
                String stale = cached.label;
                result = pending.handle((body, error) -> error != null ? stale : body);
            }
        }
        return result.thenApply(body -> {
            try {
                return parseVodInfo(body);
            } catch (JSONException e) {
                synchronized (cacheLock) {
                    responseCache.remove(cacheKey);
                }
                throw new CompletionException(e);
            }
        });
    }

    public final CompletableFuture fetchVodInfo(int vodId) {
        return getVodInfo(vodId);
    }

    public final CompletableFuture fetchMovie(int vodId) {
        return getVodInfo(vodId);
    }

    private static JSONObject parseVodInfo(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        normalizeField(json, "info");
        normalizeField(json, "movie_data");
        return json;
    }

    private String vodInfoCacheKey(int vodId) {
        String server = serverUrl == null ? "" : serverUrl.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        String user = (username == null ? "" : username) + ":" + (password == null ? "" : password);
        String hashedUser;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(user.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte value : digest) {
                builder.append(String.format(Locale.US, "%02x", value));
            }
            hashedUser = builder.toString();
        } catch (Exception ignore) {
            hashedUser = Integer.toHexString(user.hashCode());
        }
        return "vod_info|" + vodId + "|" + server + "|" + hashedUser;
    }

    /** get_series_info; {@code info} is made an object. The server info is loaded first once. */
    public final CompletableFuture getSeriesInfo(int seriesId) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                if (serverInfo == null) {
                    Object info = parseJson(fetchWithFallback(buildActionUri(null).build().toString(), null));
                    if (info instanceof JSONObject) serverInfo = (JSONObject) info;
                }
                String url = buildActionUri("get_series_info").appendQueryParameter("series_id", String.valueOf(seriesId)).build().toString();
                Object response = parseJson(fetchWithFallback(url, null));
                if (response instanceof JSONObject) {
                    normalizeField((JSONObject) response, "info");
                    return response;
                }
                if (response instanceof JSONArray) {
                    JSONObject first = ((JSONArray) response).optJSONObject(0);
                    if (first != null) {
                        normalizeField(first, "info");
                        return first;
                    }
                }
                return new JSONObject();
            } catch (IOException | JSONException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    public final CompletableFuture fetchSeriesInfo(int seriesId) {
        return getSeriesInfo(seriesId);
    }

    public final CompletableFuture fetchSeries(int seriesId) {
        return getSeriesInfo(seriesId);
    }

    // ---- EPG ----

    /** xmltv.php without compression. */
    public final CompletableFuture requestEpgStream() {
        String url = xmltvWithCredentials();
        return CompletableFuture.supplyAsync(() -> {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", USER_AGENT);
            headers.put("Accept", "application/xml, text/xml, */*");
            headers.put("Accept-Encoding", "identity");
            try {
                return download(url, headers, "EPG", false);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    /** xmltv.php asking for gzip. */
    public final CompletableFuture requestAlternateEpgStream() {
        String url = xmltvWithCredentials();
        return CompletableFuture.supplyAsync(() -> {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept-Encoding", "gzip, deflate");
            headers.put("User-Agent", USER_AGENT);
            headers.put("Accept", "application/xml, text/xml, */*");
            try {
                return download(url, headers, "EPG", true);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    private synchronized String xmltvWithCredentials() {
        return Uri.parse(xmltvUrl).buildUpon()
                .appendQueryParameter("username", username)
                .appendQueryParameter("password", password)
                .build().toString();
    }

    /** Opens {@code url} with the given headers; a gzip body is unpacked. The caller closes the stream. */
    public final InputStream download(String url, HashMap<String, String> headers, String label, boolean gzip) throws IOException {
        return openStream(url, headers, gzip, STREAM_READ_TIMEOUT_MS);
    }

    // ---- stream URLs ----

    public final String getLiveUrl(int streamId) {
        return String.format(Locale.US, "%s/live/%s/%s/%d.ts",
                getServerUrl(), Uri.encode(username), Uri.encode(password), streamId);
    }

    public final String getMovieUrl(int vodId) {
        return String.format(Locale.US, "%s/movie/%s/%s/%d.mp4",
                getServerUrl(), Uri.encode(username), Uri.encode(password), vodId);
    }

    // ---- lifecycle ----

    /** Stops the executor; running requests finish. */
    public final void release() {
        executor.shutdown();
    }

    public final void close() {
        release();
    }

    /** Stops the executor and interrupts running requests. */
    public final void cancel() {
        executor.shutdownNow();
    }

    // ---- HTTP ----

    /** Body of {@code url} as text, with the given headers. */
    public final String fetchWithHeaders(String url, HashMap<String, String> headers) throws IOException {
        return fetchWithFallback(url, headers);
    }

    /** Tries {@code url}, then the same path on the other known base URLs while plain I/O errors occur. */
    private String fetchWithFallback(String url, Map<String, String> headers) throws IOException {
        List<String> candidates = candidateUrls(url);
        IOException last = null;
        for (int i = 0; i < candidates.size(); i++) {
            String candidate = candidates.get(i);
            try (InputStream in = openStream(candidate, headers, true, READ_TIMEOUT_MS)) {
                String body = readFully(in);
                if (i > 0) promoteBase(candidate);
                return body;
            } catch (HttpStatusException e) {
                if (!isRetryableStatus(e.statusCode) || i + 1 >= candidates.size()) throw e;
                last = e;
            } catch (IOException e) {
                if (Thread.currentThread().isInterrupted()) throw e;
                last = e;
            }
        }
        throw last != null ? last : new IOException("No server URL");
    }

    private synchronized List<String> candidateUrls(String url) {
        ArrayList<String> list = new ArrayList<>();
        list.add(url);
        String base = serverUrl;
        if (base != null && !base.isEmpty() && url.startsWith(base)) {
            String path = url.substring(base.length());
            for (String host : hosts) {
                String candidate = host + path;
                if (!list.contains(candidate)) list.add(candidate);
            }
        }
        return list;
    }

    private synchronized void promoteBase(String answeredUrl) {
        for (String host : hosts) {
            if (answeredUrl.startsWith(host + "/")) {
                serverUrl = host;
                updateEndpoints();
                return;
            }
        }
    }

    /** GET with redirects followed by hand (at most 5, across schemes); non-200 throws HttpStatusException. */
    private static InputStream openStream(String url, Map<String, String> headers, boolean allowGzip, int readTimeout) throws IOException {
        String current = url;
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setRequestProperty("Accept", "application/json, text/plain, */*");
            connection.setRequestProperty("Accept-Encoding", allowGzip ? "gzip" : "identity");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            int code;
            try {
                code = connection.getResponseCode();
            } catch (IOException e) {
                connection.disconnect();
                throw e;
            }
            if (isRedirect(code)) {
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (location == null || location.isEmpty() || redirects >= MAX_REDIRECTS) {
                    throw new HttpStatusException(code, "redirect");
                }
                current = new URL(new URL(current), location).toString();
                continue;
            }
            if (code != 200) {
                String message = connection.getResponseMessage();
                connection.disconnect();
                throw new HttpStatusException(code, message);
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            return in;
        }
    }

    private static String readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** JSONObject, JSONArray, or null for an empty body. */
    private static Object parseJson(String body) throws JSONException {
        String trimmed = body == null ? "" : body.trim();
        if (trimmed.isEmpty() || "null".equals(trimmed)) return null;
        if (trimmed.startsWith("[")) return new JSONArray(trimmed);
        return new JSONObject(trimmed);
    }

    public static boolean isRedirect(int status) {
        return status == 301 || status == 302 || status == 303 || status == 307 || status == 308;
    }

    public static boolean isRetryableStatus(int status) {
        return status == 408 || status == 429 || status >= 500;
    }

    // ---- reply checks ----

    /** Makes {@code key} an object: the first element of an array, else an empty object. Missing or null stays. */
    public static void normalizeField(JSONObject root, String key) {
        Object value = root.opt(key);
        if (value == null || value == JSONObject.NULL || value instanceof JSONObject) {
            return;
        }
        JSONObject replacement = null;
        if (value instanceof JSONArray) {
            replacement = ((JSONArray) value).optJSONObject(0);
        }
        if (replacement == null) {
            replacement = new JSONObject();
        }
        try {
            root.put(key, replacement);
        } catch (JSONException ignore) {
        }
    }

    /**
     * A login reply that reports failure: auth 0/false/"0" (in user_info or at the top), an
     * expired/disabled/banned status, or an error or message naming an auth failure.
     */
    public static boolean isErrorResponse(JSONObject payload) {
        JSONObject userInfo = payload.optJSONObject("user_info");
        if (userInfo != null) {
            if (isAuthZero(userInfo.opt("auth"))) return true;
            if (isBlockedStatus(userInfo.optString("status", null))) return true;
        }
        if (isAuthZero(payload.opt("auth"))) return true;
        if (isBlockedStatus(payload.optString("status", null))) return true;
        return isAuthErrorMessage(payload.optString("error", null))
                || isAuthErrorMessage(payload.optString("message", null));
    }

    private static boolean isAuthZero(Object auth) {
        return (auth instanceof Number && ((Number) auth).intValue() == 0)
                || (auth instanceof Boolean && !(Boolean) auth)
                || "0".equals(String.valueOf(auth));
    }

    private static boolean isBlockedStatus(String status) {
        return status != null
                && ("expired".equalsIgnoreCase(status)
                || "disabled".equalsIgnoreCase(status)
                || "banned".equalsIgnoreCase(status));
    }

    private static boolean isAuthErrorMessage(String message) {
        if (message == null) return false;
        String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("invalid credentials")
                || lower.contains("invalid username")
                || lower.contains("invalid password")
                || lower.contains("authentication failed")
                || lower.contains("account expired")
                || lower.contains("account disabled")
                || lower.contains("account banned");
    }

    /** The cause inside CompletionException/ExecutionException wrappers. */
    public static Throwable unwrapCause(Throwable failure) {
        Throwable t = failure;
        while ((t instanceof CompletionException || t instanceof ExecutionException) && t.getCause() != null) {
            t = t.getCause();
        }
        return t;
    }

    /** Worth trying another server URL: plain I/O failures and retryable HTTP statuses. */
    public static boolean isRetryable(Throwable failure) {
        Throwable cause = unwrapCause(failure);
        if (cause instanceof HttpStatusException) {
            return isRetryableStatus(((HttpStatusException) cause).statusCode);
        }
        return cause instanceof IOException && !(cause instanceof SocketTimeoutException && Thread.currentThread().isInterrupted());
    }
}
