package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.content.ActivationError;
import app.dao.SyncApiException;
import app.dao.ThrowingAction;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One holder whose fields mean different things per constructor and kind:
 * kind 28 is the Simkl proxy client (primary holds its OkHttpClient); kind 0 an activation result
 * (primary the ActivationError, secondary a restore token); kind 6 a DNS-over-HTTPS service (url,
 * bootstrap addresses); kind 10 a pair of results (map, set); kind 21 and 22 premium-gate callbacks;
 * forTreeUri a document (context, document uri); the four-argument Uri form a recording output
 * (uri, display name, size getter, openOutput); with a PlaybackListener as primary a restore
 * progress reporter; with an EpgFragment as primary a frame-rate host.
 */
public final class PlaylistCloner implements MenuCallback {

    /** The proxy that serves the Simkl API; blank means Simkl is not configured. */
    private static final String PROXY_BASE_URL = "https://simkl-proxy.example";

    /** The proxy in use: the setting simkl_proxy_base, else PROXY_BASE_URL. */
    private static String proxyBaseUrl() {
        return com.albevo.wave_iptv.MyApplication.appContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getString("simkl_proxy_base", PROXY_BASE_URL);
    }

    public final Object primary;
    public final Object secondary;
    public final Object third;
    /** Recording output: (Boolean append) -> OutputStream. */
    public final Function1 openOutput;
    public final boolean flag;
    public final int kind;

    public PlaylistCloner(int kind) {
        this.kind = kind;
        this.secondary = null;
        this.third = null;
        this.openOutput = null;
        this.flag = false;
        if (kind == 28) {
            // No retries or redirects: a request is sent once, to the proxy host only.
            this.primary = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectTimeout(15L, TimeUnit.SECONDS)
                    .readTimeout(35L, TimeUnit.SECONDS)
                    .writeTimeout(45L, TimeUnit.SECONDS)
                    .cache(null)
                    .build();
        } else {
            this.primary = null;
        }
    }

    public PlaylistCloner(Object primary, Object secondary, int kind) {
        this(primary, secondary, false, kind);
    }

    public PlaylistCloner(Object primary, Object secondary, boolean flag, int kind) {
        this.primary = primary;
        this.secondary = secondary;
        this.third = null;
        this.openOutput = null;
        this.flag = flag;
        this.kind = kind;
    }

    /** A recording output: where it is, its name, its size so far and how to open it. */
    public PlaylistCloner(Uri uri, String displayName, Function0 sizeGetter, Function1 openOutput) {
        this.primary = uri;
        this.secondary = displayName;
        this.third = sizeGetter;
        this.openOutput = openOutput;
        this.flag = false;
        this.kind = 3;
    }

    /** Simkl goes through the proxy only; without one every Simkl path stays off. */
    public static boolean isProxyConfigured() {
        return !proxyBaseUrl().trim().isEmpty();
    }

    public static PlaylistCloner invalidFormat() {
        return new PlaylistCloner(ActivationError.INVALID_FORMAT, null, 0);
    }

    public static PlaylistCloner unknownFormat() {
        return new PlaylistCloner(ActivationError.UNKNOWN, null, 0);
    }

    // ---- document (storage access framework) ----

    /** The document of a tree uri picked with ACTION_OPEN_DOCUMENT_TREE. */
    public static PlaylistCloner forTreeUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri)
                : DocumentsContract.getTreeDocumentId(treeUri);
        return new PlaylistCloner(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId), 4);
    }

    public Context getContext() {
        return (Context) primary;
    }

    public Uri getUri() {
        return (Uri) secondary;
    }

    /** Creates a child document of this directory; null when the provider refuses. */
    public PlaylistCloner createDocument(String mimeType, String displayName) {
        Context context = (Context) primary;
        Uri created;
        try {
            created = DocumentsContract.createDocument(context.getContentResolver(), (Uri) secondary, mimeType, displayName);
        } catch (Exception e) {
            created = null;
        }
        return created != null ? new PlaylistCloner(context, created, 4) : null;
    }

    // ---- preferences ----

    public SharedPreferences prefs(String name) {
        return ((Context) primary).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // ---- restore progress ----

    /** One table restored: its position, the table count, the rows written and its name. */
    public void reportItem(int index, int total, int count, String name) {
        PlaybackListener listener = (PlaybackListener) primary;
        if (listener != null) {
            listener.onEvent(index, total, count, name);
        }
    }

    // ---- frame-rate host ----

    public boolean isEpgLoaded() {
        Fragment fragment = (Fragment) primary;
        return fragment.isAdded() && fragment.getView() != null;
    }

    public Context requireAppContext() {
        return ((Fragment) primary).requireContext().getApplicationContext();
    }

    /** The frame rate or HDR label changed: the player screen is redrawn. */
    public void notifyEpgUpdated() {
        View view = ((Fragment) primary).getView();
        if (view != null) {
            view.postInvalidate();
        }
    }

    // ---- premium gate callbacks ----

    @Override
    public void onActionComplete() {
        switch (kind) {
            case 21:
                // Access granted: the gated action runs.
                ((Function0) secondary).invoke();
                return;
            case 22: {
                Context context = (Context) primary;
                if (context instanceof FilmsActivity) {
                    ((FilmsActivity) context).openSection("mywave");
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onCancel2() {
        switch (kind) {
            case 21:
                ((EpgFragment) primary).restoreFocus();
                return;
            case 22: {
                View view = (View) secondary;
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            default:
                return;
        }
    }

    // ---- Simkl proxy client ----

    /**
     * Sends method to path on the proxy. The token goes in the Authorization header only, a JSON
     * body only with POST, PUT and PATCH. beforeSend, when given, runs just before the call and may
     * refuse it. Returns the parsed body (an array is wrapped under "items") with the HTTP status.
     * A failure throws SyncApiException with the body's "error" code or "http_<status>", and the
     * Retry-After delay.
     */
    public ApiResponse requestApi(String method, String path, String token, JSONObject body, ThrowingAction beforeSend)
            throws SyncApiException {
        if (!isProxyConfigured()) {
            throw new SyncApiException("configuration_required");
        }
        if (path == null || !path.startsWith("/") || path.startsWith("//") || path.contains("\\") || path.contains("#")
                || path.split("\\?", 2)[0].contains("..")) {
            throw new SyncApiException("invalid_api_path");
        }
        HttpUrl base = HttpUrl.parse(proxyBaseUrl().trim());
        HttpUrl url = HttpUrl.parse(proxyBaseUrl().trim() + path);
        if (base == null || url == null || !base.host().equals(url.host())) {
            throw new SyncApiException("invalid_api_path");
        }
        boolean notGet = !"GET".equals(method);
        Request.Builder builder = new Request.Builder().url(url)
                .header("Accept", "application/json")
                .header("Cache-Control", "no-store");
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        RequestBody requestBody = null;
        if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
            byte[] bytes = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
            requestBody = RequestBody.create(bytes, MediaType.parse("application/json; charset=utf-8"));
        }
        builder.method(method, requestBody);
        if (beforeSend != null) {
            beforeSend.execute();
        }
        try (Response response = ((OkHttpClient) primary).newCall(builder.build()).execute()) {
            String text;
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                text = "";
            } else if (responseBody.contentLength() > 8388608L) {
                throw new SyncApiException(response.code(), 0L, "response_too_large", false);
            } else {
                text = responseBody.string();
            }
            JSONObject json;
            try {
                Object value = new JSONTokener(text.isEmpty() ? "{}" : text).nextValue();
                if (value instanceof JSONArray) {
                    json = new JSONObject().put("items", value);
                } else if (value instanceof JSONObject) {
                    json = (JSONObject) value;
                } else {
                    json = new JSONObject();
                }
            } catch (Exception e) {
                throw new SyncApiException(response.code(), 0L, "invalid_response", notGet && response.isSuccessful());
            }
            if (!response.isSuccessful()) {
                String code = json.optString("error", "http_" + response.code());
                if (!code.matches("[a-zA-Z0-9_]{1,80}")) {
                    code = "upstream_error";
                }
                throw new SyncApiException(response.code(), retryAfterMillis(response.header("Retry-After")), code,
                        notGet && response.code() >= 500);
            }
            return new ApiResponse(response.code(), json);
        } catch (IOException e) {
            throw new SyncApiException(0, 0L, "network_unavailable", notGet);
        }
    }

    /** A proxy answer: the HTTP status and the parsed body. */
    public static final class ApiResponse {
        public final int statusCode;
        public final JSONObject body;

        public ApiResponse(int statusCode, JSONObject body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public JSONObject json() {
            return body;
        }
    }

    /** Seconds ("120" gives 120000, capped at a day) or an RFC 1123 date; 0 when absent or unreadable. */
    private static long retryAfterMillis(String header) {
        if (header == null) {
            return 0L;
        }
        try {
            return Math.min(86400000L, Math.max(0L, Long.parseLong(header.trim()) * 1000L));
        } catch (NumberFormatException e) {
            try {
                return Math.max(0L, ZonedDateTime.parse(header.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()
                        - System.currentTimeMillis());
            } catch (Exception ignored) {
                return 0L;
            }
        }
    }
}
