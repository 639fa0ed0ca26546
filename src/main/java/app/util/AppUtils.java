package app.util;

import app.reflect.PrivilegedReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.datastore.preferences.protobuf.ByteString;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.ConcatAndHash;
import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.ThrowHelpers;
import androidx.media3.common.Player;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.content.PlaylistServerUrls;

import java.io.IOException;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.error.AsnTag;

import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import entitlement.InstallationIdentity;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ratings.SessionHandle;
import app.ratings.XtreamApiClient;

import app.dao.MediaRef;

import app.core.PlaylistUtils;

import okhttp3.Headers;


import entitlement.EntitlementManager;

import work.ExecutorThreadFactory;
import app.core.StringUtils;

public abstract class AppUtils {
    public static volatile Boolean signatureVerified;

    public AppUtils() {}

    public AppUtils(int i) {}

    public static Class loadClassSafely(Class anchorClass, String className) {
        try {
            ClassLoader loader = anchorClass.getClassLoader();
            if (loader != null) {
                return loader.loadClass(className);
            }
            return (Class) AccessController.doPrivileged(new PrivilegedReader(className, 1));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static LinkedHashMap parseListItems(JSONObject data, String pageUrl) {
        LinkedHashMap items = new LinkedHashMap();
        String normalizedUrl = normalizePagePath(pageUrl);
        if (normalizedUrl.isEmpty() || data == null) {
            return items;
        }
        JSONArray array = null;
        for (String candidateKey : new String[]{"lists", "items", "results", "search"}) {
            array = data.optJSONArray(candidateKey);
            if (array != null) {
                break;
            }
        }
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                JSONObject listPayload = item.optJSONObject("list");
                if (listPayload != null) {
                    item = listPayload;
                }
                String listUrl = buildListItemsUrl(item, normalizedUrl);
                String title = optFirstString(item, "name", "title");
                if (!listUrl.isEmpty() && !title.isEmpty()) {
                    items.put(listUrl, title);
                }
            }
        }
        return items;
    }

    public static String buildListItemsUrl(JSONObject item, String pageUrl) {
        JSONObject dataCandidate = item.optJSONObject("list");
        if (dataCandidate != null) {
            item = dataCandidate;
        }
        String normalizedUrl = normalizePagePath(pageUrl);
        if (normalizedUrl.isEmpty()) {
            return "";
        }
        String identifier = optFirstString(item, "id", "list_id");
        if ("/lists/official".equals(normalizedUrl)) {
            String slug = optFirstString(item, "slug");
            if (!slug.isEmpty()) {
                identifier = slug;
            }
            return identifier.matches("[A-Za-z0-9_-]+") ? "/lists/official/" + identifier + "/items" : "";
        } else if (!identifier.matches("[1-9][0-9]*")) {
            return "";
        } else {
            return ("/external/lists/user".equals(normalizedUrl) ? "/external/lists/" : "/lists/") + identifier + "/items";
        }
    }

    public static String optFirstString(JSONObject item, String... keys) {
        for (String key : keys) {
            Object value = item.opt(key);
            if (value instanceof String || (value instanceof Number)) {
                String text = value.toString().trim();
                if (!text.isEmpty() && !"null".equals(text)) {
                    return text;
                }
            }
        }
        return "";
    }

    public static String normalizePagePath(String value) {
        if (value == null) {
            return "";
        }
        String path = value.startsWith("page:") ? value.substring(5) : value;
        int questionIndex = path.indexOf('?');
        int colonIndex = path.indexOf(':');
        if (questionIndex >= 0) {
            path = path.substring(0, questionIndex);
        } else if (colonIndex >= 0) {
            path = path.substring(0, colonIndex);
        }
        return path.matches("/lists/(user|liked|official|curated|top|search)") || "/external/lists/user".equals(path) ? path : "";
    }

    public static final androidx.navigation.NavOptions buildNavOptions(Function1 builderAction) {
        return androidx.navigation.NavOptionsBuilderKt.navOptions(builderAction);
    }

    public static Headers headersOf(String... namesAndValues) {
        if (namesAndValues.length % 2 != 0) {
            ThrowHelper.throwIllegalArgument("Expected alternating header names and values");
            return null;
        }
        String[] trimmed = namesAndValues.clone();
        for (int i = 0; i < trimmed.length; i++) {
            String entry = trimmed[i];
            if (entry == null) {
                ThrowHelper.throwIllegalArgument("Headers cannot be null");
                return null;
            }
            trimmed[i] = StringsKt.trim(entry).toString();
        }
        int lastNameIndex = ProgressionUtilKt.getProgressionLastElement(0, trimmed.length - 1, 2);
        if (lastNameIndex >= 0) {
            int i = 0;
            while (true) {
                String name = trimmed[i];
                String value = trimmed[i + 1];
                checkHeaderName(name);
                checkHeaderValue(value, name);
                if (i == lastNameIndex) {
                    break;
                }
                i += 2;
            }
        }
        return Headers.of(trimmed);
    }

    public static void checkHeaderName(String name) {
        if (name.length() <= 0) {
            ThrowHelper.throwIllegalArgument("name is empty");
            return;
        }
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char ch = name.charAt(i);
            if ('!' > ch || ch >= '\u007f') {
                ThrowHelper.throwIllegalArgumentFromObject(okhttp3.internal.Util.format("Unexpected char %#04x at %d in header name: %s", (int) ch, i, name));
                break;
            }
        }
    }

    public static void checkHeaderValue(String value, String name) {
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char ch = value.charAt(i);
            if (ch != '\t' && (' ' > ch || ch >= '\u007f')) {
                ThrowHelper.throwIllegalArgumentFromObject(okhttp3.internal.Util.format("Unexpected char %#04x at %d in %s value", (int) ch, i, name)
                        .concat(okhttp3.internal.Util.isSensitiveHeader(name) ? "" : ": ".concat(value)));
                return;
            }
        }
    }

    public static void checkProvidedNotNull(Object provided) {
        if (provided != null) {
            return;
        }
        ThrowHelpers.throwNullPointer("Cannot return null from a non-@Nullable @Provides method");
    }

    // Number of bytes the string takes when encoded as UTF-8; a lone surrogate counts as one byte.
    public static long utf8Size(String text) {
        int endIndex = text.length();
        if (endIndex < 0) {
            ThrowHelper.throwIllegalArgumentFromObject(InflateAndConcat.joinLabeled(endIndex, 0, "endIndex < beginIndex: ", " < "));
            return 0L;
        }
        if (endIndex > text.length()) {
            String message = InflateAndConcat.startBuilder(endIndex, "endIndex > string.length: ", " > ").append(text.length()).toString();
            throw new IllegalArgumentException(message);
        }
        long byteCount = 0L;
        int i = 0;
        while (i < endIndex) {
            char ch = text.charAt(i);
            if (ch < '\u0080') {
                byteCount += 1L;
            } else if (ch < '\u0800') {
                byteCount += 2L;
            } else if (ch < '\ud800' || ch > '\udfff') {
                byteCount += 3L;
            } else {
                char next = i + 1 < endIndex ? text.charAt(i + 1) : '\0';
                if (ch <= '\udbff' && next >= '\udc00' && next <= '\udfff') {
                    byteCount += 4L;
                    i += 2;
                    continue;
                }
                byteCount += 1L;
            }
            i++;
        }
        return byteCount;
    }

    public static boolean attachPlayerSurface(ExoPlayer exoPlayer, PlayerView playerView) {
        if (exoPlayer == null) {
            return false;
        }
        try {
            View surfaceView = playerView != null ? playerView.getVideoSurfaceView() : null;
            if (surfaceView == null) {
                logSurfaceState(playerView);
                return false;
            }
            boolean ready = surfaceView.isShown() && surfaceView.getWidth() > 0 && surfaceView.getHeight() > 0;
            if (!ready) {
                logSurfaceState(playerView);
                surfaceView.getWidth();
                surfaceView.getHeight();
                surfaceView.isShown();
                return false;
            } else if (surfaceView instanceof TextureView) {
                TextureView textureView = (TextureView) surfaceView;
                if (!textureView.isAvailable()) {
                    logSurfaceState(playerView);
                    return false;
                }
                logSurfaceState(playerView);
                exoPlayer.clearVideoSurface();
                exoPlayer.setVideoTextureView(textureView);
                if (exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady()) {
                    try {
                        exoPlayer.play();
                    } catch (Exception e) {
                        exoPlayer.setPlayWhenReady(true);
                    }
                }
                logSurfaceState(playerView);
                return true;
            } else if (surfaceView instanceof SurfaceView) {
                Surface surface = ((SurfaceView) surfaceView).getHolder().getSurface();
                if (surface != null) {
                    if (surface.isValid()) {
                        logSurfaceState(playerView);
                        surface.isValid();
                        exoPlayer.clearVideoSurface();
                        exoPlayer.setVideoSurfaceView((SurfaceView) surfaceView);
                        if (exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady()) {
                            try {
                                exoPlayer.play();
                            } catch (Exception e) {
                                exoPlayer.setPlayWhenReady(true);
                            }
                        }
                        logSurfaceState(playerView);
                        return true;
                    } else {
                        logSurfaceState(playerView);
                    }
                } else {
                    logSurfaceState(playerView);
                    return false;
                }
            } else {
                Surface fallbackSurface = getSurfaceFromView(playerView);
                if (fallbackSurface == null) {
                    logSurfaceState(playerView);
                    return false;
                } else if (!fallbackSurface.isValid()) {
                    logSurfaceState(playerView);
                    return false;
                } else {
                    logSurfaceState(playerView);
                    fallbackSurface.isValid();
                    exoPlayer.clearVideoSurface();
                    exoPlayer.setVideoSurface(fallbackSurface);
                    if (exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady()) {
                        try {
                            exoPlayer.play();
                        } catch (Exception e) {
                            exoPlayer.setPlayWhenReady(true);
                        }
                    }
                    logSurfaceState(playerView);
                    fallbackSurface.isValid();
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static Surface getSurfaceFromView(PlayerView playerView) {
        try {
            if (playerView != null && playerView.getVideoSurfaceView() != null) {
                View surfaceView = playerView.getVideoSurfaceView();
                if (surfaceView instanceof SurfaceView) {
                    return ((SurfaceView) surfaceView).getHolder().getSurface();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void logSurfaceState(PlayerView playerView) {
        if (playerView == null) {
            return;
        }
        View surfaceView = playerView.getVideoSurfaceView();
        if (surfaceView instanceof SurfaceView) {
            try {
                ((SurfaceView) surfaceView).getHolder().getSurface().isValid();
            } catch (Exception ignored) {
            }
            System.identityHashCode(surfaceView);
        } else if (surfaceView instanceof TextureView) {
            TextureView textureView = (TextureView) surfaceView;
            System.identityHashCode(surfaceView);
            textureView.isAvailable();
        } else if (surfaceView != null) {
            System.identityHashCode(surfaceView);
        }
    }

    public static String signatureSha256Hex(Signature signature) throws java.security.NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return hex.toString();
    }

    public static boolean isSignatureTrusted(Context context) {
        HashSet allowedDigests = new HashSet();
        for (String token : "E2B7413EE0FD05C320B0F6EE04D10649390EDCE1EA060EDC480CD775A483A24A".split(",")) {
            String digest = token
                    .replace(":", "")
                    .replace(" ", "")
                    .trim()
                    .toUpperCase(Locale.US);
            if (digest.matches("[0-9A-F]{64}")) {
                allowedDigests.add(digest);
            }
        }
        if (allowedDigests.isEmpty()) {
            return false;
        }
        try {
            PackageInfo packageInfo = null;
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || packageInfo.signingInfo == null) {
                return anySignatureMatches(packageInfo.signatures, allowedDigests);
            }
            Signature[] currentSigners = packageInfo.signingInfo.getApkContentsSigners();
            if (packageInfo.signingInfo.hasMultipleSigners()) {
                return allSignaturesMatch(currentSigners, allowedDigests);
            }
            return anySignatureMatches(packageInfo.signingInfo.getSigningCertificateHistory(), allowedDigests)
                    || anySignatureMatches(currentSigners, allowedDigests);
        } catch (PackageManager.NameNotFoundException | java.security.NoSuchAlgorithmException | RuntimeException ignored) {
            return false;
        }
    }

    public static boolean allSignaturesMatch(Signature[] signatures, HashSet allowedDigests) throws java.security.NoSuchAlgorithmException {
        if (signatures == null || signatures.length == 0) {
            return false;
        }
        for (Signature signature : signatures) {
            if (signature == null || !allowedDigests.contains(signatureSha256Hex(signature))) {
                return false;
            }
        }
        return true;
    }

    public static boolean anySignatureMatches(Signature[] signatures, HashSet allowedDigests) throws java.security.NoSuchAlgorithmException {
        if (signatures == null || signatures.length == 0) {
            return false;
        }
        for (Signature signature : signatures) {
            if (signature != null && allowedDigests.contains(signatureSha256Hex(signature))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppSignatureValid(Context context) {
        Boolean cached = signatureVerified;
        if (cached != null) {
            return cached;
        }
        synchronized (AppUtils.class) {
            if (signatureVerified == null) {
                if (!isSignatureTrusted(context.getApplicationContext())) {
                    return false;
                }
                signatureVerified = Boolean.TRUE;
            }
            return signatureVerified;
        }
    }

    public static boolean hasEntitlement(Context context) {
        if (EntitlementManager.getInstance(context).isActive()) {
            return true;
        }
        return false;
    }

    public static boolean putEntitlementParams(Context context, HashMap params) {
        InstallationIdentity keyMaterial;
        EntitlementManager manager = EntitlementManager.getInstance(context);
        if (!manager.isActive() || (keyMaterial = manager.installationKeys.getInstallationIdentity()) == null) {
            return false;
        }
        params.put("entitlementProtocolVersion", 1);
        params.put("installationPublicKey", (String) keyMaterial.publicKey);
        params.put("installationKeyId", (String) keyMaterial.keyId);
        String nonce;
        synchronized (manager) {
            nonce = manager.nonceSource.nextNonce(SystemClock.elapsedRealtime());
        }
        params.put("entitlementRequestNonce", nonce);
        return true;
    }

    public static void blurBitmap(Context context, Bitmap bitmap) {
        RenderScript renderScript = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            renderScript = RenderScript.create(context);
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(renderScript, bitmap,
                    Allocation.MipmapControl.MIPMAP_NONE, 1);
            output = Allocation.createTyped(renderScript, input.getType());
            blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blur.setInput(input);
            blur.setRadius(25);
            blur.forEach(output);
            output.copyTo(bitmap);
        } finally {
            if (renderScript != null) {
                RenderScript.releaseAllContexts();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
        }
    }

    public static void applyTokenExpiry(long nowMs, JSONObject payload) throws JSONException {
        HashSet<String> scopes = new HashSet<>(Arrays.asList(payload.optString("scope", "").trim().split("\\s+")));
        if (!scopes.contains("media:write") || !scopes.contains("media:read")
                || MediaRef.readTrimmedId(payload, "access_token").isEmpty()
                || MediaRef.readTrimmedId(payload, "refresh_token").isEmpty()) {
            app.epg3.ThrowHelper.throwFailure("write_scope_required");
            return;
        }
        long expiresInSec = payload.optLong("expires_in", 0L);
        if (expiresInSec <= 0L || expiresInSec > 365L * 86400L) {
            app.epg3.ThrowHelper.throwFailure("invalid_response");
            return;
        }
        payload.put("expires_at", nowMs + expiresInSec * 1000L);
        payload.put("refresh_expires_at", nowMs + 180L * 86_400_000L);
    }

    public static SessionHandle fetchPlaylistJson(Context context, PlaylistEntity playlistEntity, long requestTimeoutSeconds) {
        if (playlistEntity.getPlaylistId() <= 0L
                || playlistEntity.getUsername() == null || playlistEntity.getUsername().trim().isEmpty()
                || playlistEntity.getPassword() == null || playlistEntity.getPassword().trim().isEmpty()) {
            ThrowHelper.throwIllegalArgumentEmpty();
            return null;
        }
        PlaylistServerUrls serverUrls = new PlaylistServerUrls(context);
        ArrayList<String> candidateUrls = new ArrayList<>(serverUrls.getOrderedUrls(playlistEntity.getPlaylistId()));
        if (candidateUrls.isEmpty()) {
            String messageId = PlaylistUtils.normalizeServerUrl(playlistEntity.getServerUrl());
            if (messageId != null) {
                candidateUrls.add(messageId);
            }
        }
        if (candidateUrls.isEmpty()) {
            ThrowHelper.throwIllegalArgumentEmpty();
            return null;
        }
        Throwable lastFailure = null;
        for (String candidateUrl : candidateUrls) {
            XtreamApiClient apiClient = null;
            try {
                apiClient = new XtreamApiClient(
                        candidateUrl,
                        playlistEntity.getUsername(),
                        playlistEntity.getPassword(), false, false
                );
                JSONObject response = (JSONObject) apiClient
                        .getAccountInfo()
                        .get(requestTimeoutSeconds, TimeUnit.SECONDS);
                if (!isUserInfoActive(response)) {
                    lastFailure = new IOException();
                    apiClient.reset();
                    continue;
                }
                serverUrls.setPreferredUrl(playlistEntity.getPlaylistId(), candidateUrl);
                return new SessionHandle(apiClient, response);
            } catch (InterruptedException exception) {
                if (apiClient != null) {
                    apiClient.reset();
                }
                Thread.currentThread().interrupt();
                throw sneakyThrow(exception);
            } catch (Exception exception) {
                if (apiClient != null) {
                    apiClient.reset();
                }
                Throwable failure = exception;
                if (failure instanceof ExecutionException && failure.getCause() instanceof Exception) {
                    failure = failure.getCause();
                }
                lastFailure = failure;
            }
        }
        throw sneakyThrow(lastFailure == null ? new IOException() : lastFailure);
    }

    public static boolean isUserInfoActive(JSONObject response) {
        JSONObject userInfo = response != null ? response.optJSONObject("user_info") : null;
        if (userInfo == null) {
            return false;
        }
        if (userInfo.has("auth") && userInfo.optInt("auth", 0) != 1) {
            return false;
        }
        String status = userInfo.optString("status", "").trim().toLowerCase(Locale.ROOT);
        String message = userInfo.optString("message", "").trim().toLowerCase(Locale.ROOT);
        return !"expired".equals(status) && !"disabled".equals(status) && !"banned".equals(status)
                && !message.contains("expired") && !message.contains("disabled") && !message.contains("banned");
    }

    // SQL condition hiding catalog rows whose group is parentally locked; alias and type are validated first.
    public static String parentalLockFilter(String tableAlias, String contentType) {
        if (tableAlias.matches("[A-Za-z][A-Za-z0-9_]*")
                && ("VOD".equals(contentType) || "SERIE".equals(contentType) || "LIVE".equals(contentType))) {
            StringBuilder builder = InflateAndConcat.startBuilderOf("NOT EXISTS (SELECT 1 FROM group_locks parental_lock WHERE parental_lock.userId = ",
                    tableAlias, ".userId AND parental_lock.isLocked = 1 AND (parental_lock.groupId = ", tableAlias,
                    ".groupId OR EXISTS (SELECT 1 FROM custom_group_entries parental_entry WHERE parental_entry.userId = ");
            ConcatAndHash.appendFour(builder, tableAlias, ".userId AND parental_entry.playlistId = ", tableAlias,
                    ".playlistId AND parental_entry.contentId = ");
            return InflateAndConcat.appendFourAndBuild(builder, tableAlias, ".id AND UPPER(parental_entry.contentType) = '", contentType,
                    "' AND parental_entry.groupId = parental_lock.groupId)))");
        }
        ThrowHelper.throwIllegalArgument("Unsupported parental catalog query");
        return null;
    }

    public static void startActivitySafely(Context context, Intent intent, boolean playerTransition) {
        try {
            if (playerTransition) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (playerTransition && context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (RuntimeException ignored) {
        }
    }

    public static final ExecutorService newExecutor(boolean daemonThreads) {
        ExecutorThreadFactory threadFactory = new ExecutorThreadFactory(daemonThreads);
        ExecutorService service = Executors.newFixedThreadPool(Math.max(2,
                Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), threadFactory);
        return service;
    }

    public static StickyLinearLayoutManager createStickyLayoutManager(float topMarginPercentage, Context context) {
        StickyLinearLayoutManager layoutManager = new StickyLinearLayoutManager(0);
        layoutManager.setStickyCount(1);
        layoutManager.setAnchorFraction(context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1.0f - topMarginPercentage : topMarginPercentage);
        layoutManager.stickyEnabled = true;
        layoutManager.smoothScrollEnabled = true;
        return layoutManager;
    }

    public static StickyFocusLinearLayoutManager newFocusLayoutManager() {
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeItemCount(1);
        layoutManager.setAnchorRatio(0.42f);
        layoutManager.stickyEnabled = true;
        layoutManager.smoothScrollEnabled = true;
        layoutManager.smoothScrollWhenFocused = true;
        return layoutManager;
    }

    // Tag classes: 64 = application, 128 = context-specific, 192 = private, otherwise universal.
    public static void checkContextTag(AsnTag tag) {
        int actualClass = tag.tagClass;
        if (actualClass != 128) {
            ThrowHelper.throwIllegalStateMessage(StringUtils.concat("Expected ", "CONTEXT", " tag but found ",
                    actualClass == 64 ? "APPLICATION"
                            : actualClass == 192 ? "PRIVATE" : "UNIVERSAL"));
        }
    }

    public abstract int encodeBytes(byte[] src, int inputOffset, int inputLength);

    public abstract int encodeString(String text, byte[] dst, int outputOffset, int length);

    public boolean isEncodeSuccess(byte[] value, int offset, int length) {
        return encodeBytes(value, offset, length) == 0;
    }

    public abstract void writeString(String body);

    public static String describeTag(int tagClass, int tagNumber) {
        String prefix = tagClass == 64 ? "[APPLICATION "
                : tagClass == 128 ? "[CONTEXT "
                : tagClass == 192 ? "[PRIVATE "
                : "[UNIVERSAL ";
        return InflateAndConcat.wrap(tagNumber, prefix, "]");
    }

    public abstract String decodeBytes(byte[] bytes, int offset, int targetOffset);

    public static String escapeBytesToString(ByteString bytes) {
        StringBuilder builder = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); i++) {
            byte ch = bytes.byteAt(i);
            switch (ch) {
                case '\"':
                    builder.append("\\\"");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                case '\u000b':
                    builder.append("\\v");
                    break;
                case '\f':
                    builder.append("\\f");
                    break;
                case '\u0007':
                    builder.append("\\a");
                    break;
                case '\b':
                    builder.append("\\b");
                    break;
                default:
                    if (ch >= 32 && ch <= 126) {
                        builder.append((char) ch);
                    } else {
                        builder.append('\\');
                        builder.append((char) ('0' + ((ch >>> 6) & 3)));
                        builder.append((char) ('0' + ((ch >>> 3) & 7)));
                        builder.append((char) ('0' + ((ch) & 7)));
                    }
                    break;
            }
        }
        return builder.toString();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
