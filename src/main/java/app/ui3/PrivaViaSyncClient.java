/*
 * Wraps one delegate whose type depends on the constructor used, and each method casts it, so
 * calling a method on an instance built for another purpose throws ClassCastException. Mode 10
 * supplies the OkHttpClient for requestPrivaVia, mode 7 the LruCache behind the cached-list
 * methods, and the default mode the list of hardware-layered views. The Object constructor
 * supplies the SyncManager for buildSyncResult, the Toolbar for the menu callback, or the function
 * for applyPair. requestPrivaVia checks a path, sends one blocking request, and maps the JSON
 * reply or HTTP error to a result or a PrivaViaException.
 */
package app.ui3;

import android.os.Build;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.content.Context;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ToolbarAccess;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.simkl.persistence.SimklRecord;

import account.RedeemRequest;
import activity.windowtracker.BackupParserFactory;
import app.dao.ImportPreview;
import app.ui.ListFactory;
import app.dao.MediaEntry;
import app.dao.MediaRef;
import app.dao.SyncManager;
import app.database.dao.MultiCallback;
import app.epg3.ThrowHelper;
import app.func.TwoArgFunction;
import app.history.WatchHistorySync;
import app.http.DnsRequestOptions;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.internal.Util;
import okio.BufferedSource;
import app.privavia.sync.PrivaViaException;
import app.playback.ItemListHolder;
import app.playback.MediaUtils;
import app.ui.StreamKey;
import app.support.AppUtils;
import app.sync.SyncImporter;
import app.ui.widget.WidgetListener;
import stalker.StalkerCallbackHandler;
import useSystemLocale.ViewControllerApi30;
import androidx.appcompat.view.menu.MenuBuilder;
import app.core.DatabaseLocks;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import app.util.ArrayUtils;

public final class PrivaViaSyncClient implements MenuBuilder.Callback, WidgetListener {

    /**
     * Assigned once by whichever constructor ran; its runtime type decides which methods can be
     * used.
     */
    public final Object delegate;

    /**
     * Mode 7 gives an LruCache of 500 entries. Mode 10 gives an OkHttpClient with no retries,
     * redirects or cache. Mode 11 gives a HashMap. Any other mode gives an ArrayList for layer
     * views.
     */
    public PrivaViaSyncClient(int i) {
        Object obj;
        switch (i) {
            case 7:
                obj = new LruCache(500);
                break;
            case 10:
                OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                httpClientBuilder.retryOnConnectionFailure(false);
                httpClientBuilder.followRedirects(false);
                TimeUnit timeUnit = TimeUnit.SECONDS;
                httpClientBuilder.connectTimeout(15L, timeUnit);
                httpClientBuilder.readTimeout(35L, timeUnit);
                httpClientBuilder.writeTimeout(45L, timeUnit);
                httpClientBuilder.cache(null);
                obj = new OkHttpClient(httpClientBuilder);
                break;
            case 11:
                obj = new HashMap();
                break;
            default:
                obj = new ArrayList(3);
                break;
        }
        this.delegate = obj;
    }

    /**
     * Keeps the newest watch time per media fullKey in map. Times of zero or below, or more than
     * 300000 ms (five minutes) past the device clock, go to the throw helper and store nothing. An
     * existing entry is replaced only by a strictly later time: with 1000 stored, a new 900 or
     * 1000 leaves it unchanged, while 1100 replaces it.
     */
    public static void putIfNotExpired(LinkedHashMap map, MediaRef media, long watchedAtMillis) {
        if (watchedAtMillis <= 0 || watchedAtMillis > System.currentTimeMillis() + 300000) {
            com.google.protobuf.ThrowHelper.throwIllegalArgumentEmpty();
            return;
        }
        MediaEntry entry = (MediaEntry) map.get(media.fullKey());
        if (entry == null || entry.watchedAtMillis < watchedAtMillis) {
            map.put(media.fullKey(), new MediaEntry(media, watchedAtMillis));
        }
    }

    /**
     * The argument must be an Object[] of exactly two elements, which become the two arguments of
     * the delegate function. Any other length is passed with its size to the thrower instead.
     */
    public Object applyPair(Object pair) {
        Object[] objs = (Object[]) pair;
        if (objs.length == 2) {
            return ((TwoArgFunction) this.delegate).apply(objs[0], objs[1]);
        }
        androidx.media3.muxer.IllegalArgumentThrower.throwWithSize(objs.length, "Array of size 2 expected but got ");
        return null;
    }

    public void addHardwareLayerView(View view) {
        // Only views still at layer type 0 (none) are switched and recorded, so clearLayerViews
        // resets just the views this client changed. A null view, an already layered view, or a
        // second call for the same view is ignored.
        if (view != null && view.getLayerType() == 0) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            ((ArrayList) this.delegate).add(view);
        }
    }

    /**
     * Sends method to encodedPath on the fixed proxy host. Returns the parsed body with the
     * next-cursor, has-more and item-count headers. The last PrivaViaException argument is only
     * ever true for non-GET requests.
     */
    public RedeemRequest requestPrivaVia(String method, String encodedPath, String payload, JSONObject options) {
        try {
            // Path rules: a single leading slash (a leading '//' would name another host), no
            // backslash or fragment, and no '..' before the query. '/api/x?q=..' passes because
            // only the part before '?' is checked, while '/a/../b' fails.
            if (encodedPath.startsWith("/") && !encodedPath.startsWith("//") && !encodedPath.contains("\\") && !encodedPath.contains("#") && !encodedPath.split("\\?", 2)[0].contains("..")) {
                // The "privavia_api_base" setting points the proxy elsewhere (tests); the host is checked against it.
                String base = com.albevo.wave_iptv.MyApplication.appContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("privavia_api_base", "https://api-proxy.example");
                final HttpUrl url = HttpUrl.parse(base + encodedPath);
                // Base and path are joined as plain strings, so the result must still parse and
                // keep the base's host, or the path is rejected.
                if (url != null && HttpUrl.parse(base).host().equals(url.host())) {
                    for (String string : url.queryParameterNames()) {
                        // Credential-like query names are refused regardless of case, for example
                        // '?API_KEY=1'.
                        if ("apikey".equalsIgnoreCase(string) || "api_key".equalsIgnoreCase(string) || "access_token".equalsIgnoreCase(string)) {
                            StalkerCallbackHandler.throwFailure("invalid_api_path");
                            return null;
                        }
                    }
                    boolean notGet = !"GET".equals(method);
                    // options is the request JSON, and null is sent as {}. The same variable later
                    // holds the response text.
                    String jSONObject = options == null ? "{}" : options.toString();
                    byte[] bytes = jSONObject.getBytes(StandardCharsets.UTF_8);
                    // The encoded request JSON may be at most 131072 bytes (128 KiB). The limit
                    // applies even to methods that send no body.
                    if (bytes.length <= 131072) {
                        final Request.Builder httpRequestHelper = new Request.Builder();
                        httpRequestHelper.url(url);
                        httpRequestHelper.header("Accept", "application/json");
                        httpRequestHelper.header("Cache-Control", "no-store");
                        // payload, when non-null, is sent as the bearer token, not as the body.
                        if (payload != null) {
                            httpRequestHelper.header("Authorization", "Bearer " + payload);
                        }
                        RequestBody element;
                        // Only POST, PUT and PATCH carry the JSON bytes. Other methods get a null
                        // body, which OkHttp requires for GET and HEAD.
                        if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
                            Pattern pattern = DnsRequestOptions.pattern;
                            MediaType mediaType;
                            try {
                                mediaType = MediaType.parse("application/json; charset=utf-8");
                            } catch (IllegalArgumentException unused) {
                                mediaType = null;
                            }
                            int length = bytes.length;
                            Util.checkOffsetAndCount((long) bytes.length, 0, length);
                            element = RequestBody.create(mediaType, bytes, 0, length);
                        } else {
                            element = null;
                        }
                        httpRequestHelper.method(method, element);
                        RedeemRequest redeemRequest;
                        try {
                            Call httpCall = ((OkHttpClient) this.delegate).newCall(httpRequestHelper.build());
                            // execute blocks the calling thread until the response arrives, so
                            // this method has to run off the Android main thread.
                            final Response execute = httpCall.execute();
                            try {
                                ResponseBody responseBody = execute.body();
                                if (responseBody == null) {
                                    jSONObject = "{}";
                                } else if (responseBody.contentLength() <= 8388608) {
                                    BufferedSource source = responseBody.source();
                                    source.request(8388608 + 1);
                                    if (source.buffer().size() > 8388608) {
                                        throw new PrivaViaException("response_too_large");
                                    }
                                    jSONObject = source.readUtf8();
                                } else {
                                    throw new PrivaViaException("response_too_large");
                                }
                                try {
                                    // An empty body counts as {}. A top-level array is wrapped
                                    // under items, a bare scalar such as 42 becomes an empty
                                    // object, and unparsable text becomes invalid_response,
                                    // flagged only for a successful non-GET request.
                                    Object nextValue = new JSONTokener(!jSONObject.isEmpty() ? jSONObject : "{}").nextValue();
                                    if (nextValue instanceof JSONArray) {
                                        options = new JSONObject().put("items", nextValue);
                                    } else if (nextValue instanceof JSONObject) {
                                        options = (JSONObject) nextValue;
                                    } else {
                                        options = new JSONObject();
                                    }
                                } catch (Exception unused5) {
                                    int i2 = execute.code();
                                    throw new PrivaViaException(i2, 0L, "invalid_response", notGet && execute.isSuccessful());
                                }
                                if (!execute.isSuccessful()) {
                                    // The error code comes from the body's error field, or
                                    // http_<status> if there is none, and must be 1 to 80 letters,
                                    // digits or underscores. A 503 with no error field gives
                                    // http_503, while 'bad request!' becomes upstream_error.
                                    String optString = options.optString("error", "http_" + execute.code());
                                    if (!optString.matches("[a-zA-Z0-9_]{1,80}")) {
                                        optString = "upstream_error";
                                    }
                                    int i = execute.code();
                                    String header = execute.headers().get("Retry-After");
                                    long j = 0L;
                                    // A Retry-After value in seconds becomes milliseconds clamped
                                    // to between 0 and one day, so 120 gives 120000. Otherwise it
                                    // is read as an RFC 1123 date and turned into the non-negative
                                    // wait until then. An unreadable value leaves 0.
                                    if (header != null) {
                                        try {
                                            j = Math.min(86400000L, Math.max(0L, Long.parseLong(header) * 1000));
                                        } catch (Exception unused2) {
                                            try {
                                                j = Math.max(0L, ZonedDateTime.parse(header, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() - System.currentTimeMillis());
                                            } catch (Exception unused3) {
                                            }
                                        }
                                    }
                                    // The last argument is true only for non-GET requests that
                                    // failed with a 5xx status.
                                    throw new PrivaViaException(i, j, optString, notGet && execute.code() >= 500);
                                }
                                // For the user endpoint only the listed profile and limit fields
                                // are kept; every other field in the reply is dropped.
                                if ("/api/user".equals(url.encodedPath())) {
                                    JSONObject jSONObject2 = new JSONObject();
                                    for (String str4 : new String[]{"user_id", "username", "name", "avatar_url", "is_supporter", "plan", "limits", "rate_limit", "rate_limit_remaining", "rate_limit_reset", "patron_status"}) {
                                        if (options.has(str4)) {
                                            jSONObject2.put(str4, options.get(str4));
                                        }
                                    }
                                    options = jSONObject2;
                                }
                                // For the item count, X-Total-Items wins over
                                // X-Pagination-Item-Count, and -1 means neither is present. A
                                // non-numeric winner also leaves -1, so an X-Total-Items of 'abc'
                                // hides a valid pagination count.
                                long j = -1;
                                try {
                                    String header2 = execute.headers().get("X-Pagination-Item-Count");
                                    if (header2 == null) {
                                        header2 = "-1";
                                    }
                                    String header3 = execute.headers().get("X-Total-Items");
                                    j = Long.parseLong(header3 != null ? header3 : header2);
                                } catch (NumberFormatException unused4) {
                                }
                                final String header4 = execute.headers().get("X-Next-Cursor");
                                final String header5 = execute.headers().get("X-Has-More");
                                redeemRequest = new RedeemRequest(options, header4, header5, j);
                            } catch (Throwable th) {
                                try {
                                    execute.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                            execute.close();
                        } catch (PrivaViaException e) {
                            throw e;
                        } catch (IOException unused6) {
                            throw new PrivaViaException(0, 0L, "network_unavailable", notGet);
                        }
                        return redeemRequest;
                    }
                    StalkerCallbackHandler.throwFailure("request_too_large");
                    return null;
                }
                StalkerCallbackHandler.throwFailure("invalid_api_path");
                return null;
            }
            StalkerCallbackHandler.throwFailure("invalid_api_path");
            return null;
        } catch (Throwable undeclared) {
            // Every throwable from the steps above is rethrown unchanged, without a throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns a copy of the cached list for key while the entry is at most 900000 ms (15 minutes)
     * old by uptime, so callers can change the result without touching the cache. An older entry
     * is removed and, like a missing one, gives null. Uptime pauses in deep sleep, so sleep time
     * does not age entries.
     */
    public ArrayList getCachedList(String key) {
        LruCache lruCache = (LruCache) this.delegate;
        synchronized (lruCache) {
            ItemListHolder mediaList = (ItemListHolder) ((LruCache) this.delegate).get(key);
            if (mediaList != null) {
                if (SystemClock.uptimeMillis() - mediaList.id <= 900000) {
                    return new ArrayList(mediaList.items);
                }
                ((LruCache) this.delegate).remove(key);
            }
            return null;
        }
    }

    public PrivaViaSyncClient(Field field) {
        this.delegate = field;
        // The field is made accessible as it is stored, so reflective access through it is not
        // blocked by its visibility.
        field.setAccessible(true);
    }

    public PrivaViaSyncClient(EditText argument) {
        this.delegate = new WatchHistorySync(argument);
    }

    public PrivaViaSyncClient(View view) {
        // From API 30 a ViewControllerApi30 wraps the view, with its view field also set directly.
        // Older releases use BackupParserFactory.
        if (Build.VERSION.SDK_INT >= 30) {
            ViewControllerApi30 controller = new ViewControllerApi30(view);
            controller.view = view;
            this.delegate = controller;
            return;
        }
        this.delegate = new BackupParserFactory(view);
    }

    /**
     * Rejects a null params, any null row, a row count other than params.d, and any row whose
     * length is not params.b. It then keeps the result of cloneByteMatrix rather than the caller's
     * array. With params.d of 2 and params.b of 4, publicKey must be two non-null rows of four
     * bytes.
     */
    public PrivaViaSyncClient(androidx.datastore.preferences.protobuf.n_2 params, byte[][] publicKey) {
        Object clonedArray;
        if (params == null) {
            androidx.recyclerview.widget.ThrowHelpers.throwNullPointer("params == null");
            throw null;
        }
        for (int i = 0; i < publicKey.length; i++) {
            if (publicKey[i] == null) {
                androidx.recyclerview.widget.ThrowHelpers.throwNullPointer("publicKey byte array == null");
                throw null;
            }
        }
        if (publicKey.length != params.d) {
            com.google.protobuf.ThrowHelper.throwIllegalArgument("wrong publicKey size");
            throw null;
        }
        for (int i2 = 0; i2 < publicKey.length; i2++) {
            if (publicKey[i2].length != params.b) {
                com.google.protobuf.ThrowHelper.throwIllegalArgument("wrong publicKey format");
                throw null;
            }
        }
        clonedArray = MediaUtils.cloneByteMatrix(publicKey);
        this.delegate = clonedArray;
    }

    public PrivaViaSyncClient(Object obj) {
        this.delegate = obj;
    }

    public void clearLayerViews() {
        ArrayList arrayList = (ArrayList) this.delegate;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ((View) arrayList.get(i)).setLayerType(View.LAYER_TYPE_NONE, null);
        }
        arrayList.clear();
    }

    /**
     * Stores a copy of items stamped with the current uptime, which getCachedList reads back as
     * the entry's id for its age check. Both methods lock the cache, so a read, its age check and
     * any removal happen together.
     */
    public void putCachedList(String key, List items) {
        LruCache lruCache = (LruCache) this.delegate;
        synchronized (lruCache) {
            ((LruCache) this.delegate).put(key, new ItemListHolder(SystemClock.uptimeMillis(), new ArrayList(items)));
        }
    }

    /**
     * Plans which local watch entries to import. Entries from the database query are grouped by
     * base key, then due actions are read 100 at a time until a page shorter than 100 ends the
     * paging. So 250 actions take pages at offsets 0, 100 and 200, and exactly 100 actions need an
     * empty fourth page. Each read lock is released in a finally so a DAO failure leaves it free,
     * and a lock that cannot be taken fails with database_busy.
     */
    public ImportPreview buildSyncResult(StreamKey streamKey) throws JSONException {
        // A one-element array, so the query callback it is passed to and the loops below can share
        // the counter that becomes the preview's last value.
        final int[] iArr = {0};
        SyncManager syncManager = (SyncManager) this.delegate;
        SyncImporter syncImporter = (SyncImporter) syncManager.generation;
        SyncImporter syncImporter2 = (SyncImporter) syncManager.generation;
        Map map = (Map) syncImporter.queryDatabase(new MultiCallback(this, streamKey, iArr, 19));
        ArrayList arrayList = new ArrayList();
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // LinkedHashMap keeps the query's order, and each base key collects all of its entries.
        for (MediaEntry mediaEntry : (Collection<MediaEntry>) map.values()) {
            ((List) linkedHashMap.computeIfAbsent(mediaEntry.media.baseKey(), new ListFactory(1))).add(mediaEntry);
        }
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        HashSet hashSet = new HashSet();
        int i = 0;
        while (true) {
            if (!DatabaseLocks.tryAcquireReadLock()) {
                ThrowHelper.throwFailure("database_busy");
                return null;
            }
            ArrayList listDueActions;
            try {
                SimklDao simklDao = AppDatabase.getInstance(((SyncManager) syncImporter2.delegate).context).simklDao();
                long ownerId = streamKey.ownerId;
                listDueActions = simklDao.listDueActions(streamKey.source, ownerId, i, streamKey.position);
            } finally {
                DatabaseLocks.releaseReadLock();
            }
            syncManager.checkSession(streamKey);
            int size = listDueActions.size();
            int i2 = 0;
            int i3 = 0;
            while (i2 < size) {
                SimklRecord simklRecord = (SimklRecord) listDueActions.get(i2);
                i2++;
                MediaRef readMediaRef = ArrayUtils.parseMediaRef(new JSONObject(simklRecord.payloadJson));
                if (readMediaRef != null && !readMediaRef.tmdbId.isEmpty()) {
                    // The key is built as movie:tmdb:<id>, or show:tmdb:<id> for any other type.
                    // Only keys that match a grouped base key are tracked.
                    String m = kotlin.collections.unsigned.CommonHelpers.appendToString(new StringBuilder(), "movie".equals(readMediaRef.type) ? "movie" : "show", ":tmdb:", readMediaRef.tmdbId);
                    if (linkedHashMap.containsKey(m)) {
                        // The first base key seen for a tracked key is remembered. A later action
                        // with a different base key marks that key as conflicting.
                        String str = (String) linkedHashMap2.putIfAbsent(m, readMediaRef.baseKey());
                        if (str != null && !str.equals(readMediaRef.baseKey())) {
                            hashSet.add(m);
                        }
                    }
                }
            }
            if (listDueActions.size() < 100) {
                for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                    syncManager.checkSession(streamKey);
                    // A conflicting key adds all of its entries to the shared counter and imports
                    // none of them.
                    if (hashSet.contains(entry.getKey())) {
                        iArr[0] = iArr[0] + ((List) entry.getValue()).size();
                    } else {
                        String str2 = (String) linkedHashMap2.get(entry.getKey());
                        // The snapshot is looked up only for keys with a remembered base key;
                        // otherwise it stays null.
                        JSONObject fetchSnapshot = str2 == null ? null : syncImporter2.fetchSnapshot(streamKey, "library", str2);
                        for (MediaEntry mediaEntry2 : (List<MediaEntry>) entry.getValue()) {
                            // Per entry, an anime snapshot bumps the shared counter. Matching ids,
                            // or a history entry found for the media and watch time, count as
                            // already present. Only the remaining entries are imported.
                            if (fetchSnapshot != null && "anime".equals(MediaRef.readTrimmedId(fetchSnapshot, "_wave_type"))) {
                                iArr[0] = iArr[0] + 1;
                            } else if (!ArrayUtils.hasMatchingIds(fetchSnapshot, mediaEntry2.media)) {
                                if (!DatabaseLocks.tryAcquireReadLock()) {
                                    ThrowHelper.throwFailure("database_busy");
                                    return null;
                                }
                                boolean hasEntry;
                                try {
                                    hasEntry = AppUtils.hasHistoryEntry(AppDatabase.getInstance(((SyncManager) syncImporter2.delegate).context).simklDao(), streamKey, mediaEntry2.media, mediaEntry2.watchedAtMillis);
                                } finally {
                                    DatabaseLocks.releaseReadLock();
                                }
                                if (!hasEntry) {
                                    arrayList.add(mediaEntry2);
                                } else {
                                    i3++;
                                }
                            } else {
                                i3++;
                            }
                        }
                    }
                }
                return new ImportPreview(streamKey, arrayList, i3, iArr[0]);
            }
            i += 100;
        }
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilderHolder) {
        Toolbar toolbar = (Toolbar) this.delegate;
        // The menu providers prepare the menu only while the overflow menu is not showing. The
        // toolbar's menu-builder callback is notified in every case when it is non-null.
        if (!toolbar.isOverflowMenuShowing()) {
            ToolbarAccess.menuHostHelper(toolbar).onPrepareMenu(menuBuilderHolder);
        }
        MenuBuilder.Callback animator = ToolbarAccess.menuBuilderCallback(toolbar);
        if (animator != null) {
            animator.onMenuModeChange(menuBuilderHolder);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder holder, MenuItem item) {
        // Returning false leaves every menu item selection unhandled here.
        return false;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast never fails and the original exception is thrown
        // as-is. The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
