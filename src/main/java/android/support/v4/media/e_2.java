/*
 * Serves as a multi-purpose adapter: the int kind picks the behaviour and target holds the one
 * object that behaviour works on, such as an activity, fragment, key map, binding index, shared
 * buffer, counter or callback. The largest part checks signed ES256 JWT entitlement tokens against
 * the EC public keys that the kind 21 constructor loads into target, and returns a ServiceProvider
 * that carries either the parsed claims or a numeric failure state. The list constructor builds a
 * map from id keys to MediaId, which resolveBinding reads for applyBindings and
 * applyMovieBindings. The remaining methods implement focus, click, playback, Glide, Gson and
 * Retrofit callbacks by casting target to the type their kind expects, so target and kind have to
 * be set as a matching pair.
 */
package android.support.v4.media;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.p_2;
import androidx.leanback.widget.FocusSearchListener;
import androidx.leanback.widget.t1_2;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.onboarding.callbacks.ActivityAction;

import com.google.crypto.tink.internal.s;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.albevo.wavetvplayer.R;

import common.IdChecks;

import entitlement.AppInfo;

import app.epg3.ActivityTask;
import app.epg3.AppUtils;
import app.epg3.FavoritesManager;
import app.epg3.ItemEventListener;
import app.epg3.PreferenceActionTask;
import app.epg3.SearchResult;
import app.epg3.SetMembershipTask;

import focus.FocusTargets;

import app.framerate.PlaybackHost;

import j.CompatDecorState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

import app.callbacks.ServiceProvider;

import lists.ListEntry;
import app.ui.ListFactory;

import app.privavia.sync.MediaId;
import app.ui.TmdbMovieMapper;


import app.expand.SearchFocusRestorer;

import app.core.MenuCallback;
import app.core.PlaybackListener;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Each interface method casts target to the type it needs without checking kind first, so calling
 * a method meant for one kind on an instance of another kind throws ClassCastException instead of
 * returning a default.
 */
public final class e_2 implements FocusSearchListener, t1_2, com.bumptech.glide.util.pool.FactoryPools.Factory, com.bumptech.glide.Glide.RequestOptionsFactory, com.google.gson.internal.ObjectConstructor, com.bumptech.glide.load.Option.CacheKeyUpdater, OnApplyWindowInsetsListener,
        androidx.appcompat.app.ActionBarDrawerToggle.Delegate, Encoder, retrofit2.CallAdapter, MenuCallback, PlaybackListener, PlaybackHost, ItemEventListener {
    /**
     * Final, set once by a constructor; restoreFocus, focusAbove, onItemClick and onItemLongClick
     * treat 22 as the actor details screen and every other value as global search, and onCancel2
     * branches on 24 and 25.
     */
    public final int kind;
    /**
     * Mutable and shared by all methods of an instance; takeInputStream clears it, so a later
     * method that casts it will see null.
     */
    public Object target;

    // Indexes list bindings by "type:tmdb:id" and "type:imdb:id"
    public e_2(List bindings, long profileId, String source, long playlistId, long listId) {
        // Kind 5 marks the binding index; only resolveBinding and the two apply methods use the
        // map built here.
        this.kind = 5;
        // Each key maps to a list of MediaId, and one MediaId can be stored under both its tmdb
        // key and its imdb key.
        target = new HashMap<>();
        for (PrivaViaBindingEntity entity : (List<PrivaViaBindingEntity>) bindings) {
            // A binding counts only if it belongs to profileId, its generation equals the
            // playlistId argument, its accountId equals source and its own playlistId is positive;
            // source.equals means a null source throws, while a null accountId only fails the
            // match.
            if (entity.userId == profileId && entity.generation == playlistId && (source.equals(entity.accountId) && entity.playlistId > 0L)) {
                long itemId = entity.contentId;
                // contentId must lie in 1..2147483647, the positive int range; an unset listId
                // accepts bindings from every list, otherwise only those whose playlistId equals
                // listId.
                if (itemId > 0L && itemId <= 2147483647L && (IdChecks.isUnset(listId) || entity.playlistId == listId)) {
                    try {
                        // Which field combinations MediaId rejects is decided inside its
                        // constructor; any IllegalArgumentException it raises drops just this
                        // binding and the loop goes on.
                        MediaId mediaId = new MediaId(entity.mediaType, entity.tmdbId, entity.imdbId, entity.season, entity.episode, entity.playlistId, entity.contentId);
                        String imdbId = mediaId.imdbId;
                        String type = mediaId.mediaType;
                        String tmdbId = mediaId.tmdbId;
                        // Example: mediaType "movie" with tmdbId "603" is stored under
                        // "movie:tmdb:603"; empty ids are never indexed, so no key ends in a bare
                        // ":tmdb:" or ":imdb:".
                        if (!tmdbId.isEmpty()) {
                            String key = type + ":tmdb:" + tmdbId;
                            ((List) ((HashMap) target).computeIfAbsent(key, new ListFactory(1))).add(mediaId);
                        }
                        if (!imdbId.isEmpty()) {
                            String key = type + ":imdb:" + imdbId;
                            ((List) ((HashMap) target).computeIfAbsent(key, new ListFactory(1))).add(mediaId);
                        }
                    } catch (IllegalArgumentException e) {
                        // invalid bindings are skipped
                    }
                }
            }
        }
    }

    /**
     * Decodes the bytes as UTF-8 and parses them; anything other than a JSON object, such as an
     * array or a primitive, goes to ThrowHelper.throwIllegalArgument, and the null below is what
     * callers get if that call returns.
     */
    public static com.google.gson.JsonObject parseJsonObject(byte[] bytes) {
        com.google.gson.JsonElement element = AppUtils.parseJson(new String(bytes, StandardCharsets.UTF_8));
        if (element instanceof com.google.gson.JsonObject) {
            return element.getAsJsonObject();
        }
        ThrowHelper.throwIllegalArgument("Expected JSON object");
        return null;
    }

    /**
     * Needs "capabilities" to be a JSON array whose every element is a string primitive; a single
     * non-string element fails the whole claim. Values are trimmed, blanks are dropped and the set
     * removes duplicates, so ["premium", " hd ", "", "hd"] gives the unmodifiable set {"premium",
     * "hd"}.
     */
    public static Set<String> parseCapabilities(com.google.gson.JsonObject claims) {
        com.google.gson.JsonElement element = claims.get("capabilities");
        if (element != null && element instanceof com.google.gson.JsonArray) {
            com.google.gson.JsonArray array = element.getAsJsonArray();
            HashSet<String> capabilities = new HashSet<>();
            java.util.List items = array.asList();
            int size = items.size();
            int i = 0;
            while (i < size) {
                com.google.gson.JsonElement item = (com.google.gson.JsonElement) items.get(i);
                i++;
                if (!(item instanceof com.google.gson.JsonPrimitive) || !item.getAsJsonPrimitive().isString()) {
                    ThrowHelper.throwIllegalArgument("Invalid capability");
                    return null;
                }
                String capability = item.getAsString().trim();
                if (!capability.isEmpty()) {
                    capabilities.add(capability);
                }
            }
            return Collections.unmodifiableSet(capabilities);
        }
        ThrowHelper.throwIllegalArgument("Missing capabilities");
        return null;
    }

    /**
     * Only numeric primitives are accepted; longValueExact throws ArithmeticException for a
     * fractional value such as 1.5 or for a value outside the long range, and verifyToken turns
     * that into state 1.
     */
    public static long getNumericClaim(com.google.gson.JsonObject claims, String name) {
        com.google.gson.JsonElement element = claims.get(name);
        if (element != null && element instanceof com.google.gson.JsonPrimitive && element.getAsJsonPrimitive().isNumber()) {
            return element.getAsBigDecimal().longValueExact();
        }
        ThrowHelper.throwIllegalArgument("Missing numeric claim");
        return 0L;
    }

    /**
     * A number is rejected even though getAsString could render it, so "alg": 256 fails the same
     * way as a missing claim.
     */
    public static String getStringClaim(com.google.gson.JsonObject claims, String name) {
        com.google.gson.JsonElement element = claims.get(name);
        if (element != null && element instanceof com.google.gson.JsonPrimitive && element.getAsJsonPrimitive().isString()) {
            return element.getAsString();
        }
        ThrowHelper.throwIllegalArgument("Missing string claim");
        return null;
    }

    // Converts one 32-byte half of a raw ES256 signature to a DER INTEGER value
    public static byte[] toDerIntegerBytes(int offset, byte[] rawSignature) {
        int end = offset + 32;
        int start;
        // The scan stops at the 32nd byte even when it is zero, so at least one byte is always
        // copied and length is never 0.
        for (start = offset; start < offset + 31 && rawSignature[start] == 0; start++) {}
        int padding;
        if ((rawSignature[start] & 0x80) != 0) {
            padding = 1;
        } else {
            padding = 0;
        }
        int length = end - start;
        byte[] out = new byte[length + padding];
        System.arraycopy(rawSignature, start, out, padding, length);
        return out;
    }

    /**
     * Empty on either side counts as agreement: ("", "tt1") gives false, ("tt1", "tt1") gives
     * false, and only two different non-empty ids give true.
     */
    public static boolean isDifferentNonEmpty(String left, String right) {
        return !left.isEmpty() && !right.isEmpty() && !left.equals(right);
    }

    /**
     * Accepts only the unpadded base64url alphabet, so a segment with '=' padding, '+', '/' or
     * whitespace fails, and so does an empty one.
     */
    public static boolean isBase64UrlToken(String value) {
        return !value.isEmpty() && value.matches("[A-Za-z0-9_-]+");
    }

    // Wraps a raw r||s ES256 signature into a DER sequence
    public static byte[] toDerSignature(byte[] rawSignature) {
        if (rawSignature.length != 64) {
            ThrowHelper.throwIllegalArgument("Invalid ES256 signature length");
            return null;
        }
        byte[] r = toDerIntegerBytes(0, rawSignature);
        byte[] s = toDerIntegerBytes(32, rawSignature);
        // Each integer is at most 33 bytes, so the content length is at most 70 and fits the
        // one-byte short length form written below. Example: r of 32 bytes and s of 33 bytes give
        // 32+2+33+2 = 69 content bytes, 71 in total.
        int contentLength = r.length + 2 + s.length + 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength + 2);
        out.write(48);
        out.write(contentLength);
        out.write(2);
        out.write(r.length);
        out.write(r, 0, r.length);
        out.write(2);
        out.write(s.length);
        out.write(s, 0, s.length);
        return out.toByteArray();
    }

    /**
     * Hands the stream over to the caller and clears target, so a second call returns null and
     * this object no longer holds a reference to it.
     */
    public InputStream takeInputStream() {
        InputStream is = (InputStream) target;
        this.target = null;
        return is;
    }

    /**
     * For global search, focus goes to the first of these that exists: the last focused view, the
     * results list, then the filterAll button; when all three are missing, focus stays where it
     * is.
     */
    public void restoreFocus() {
        switch (kind) {
            case 22:
                {
                    ActorDetailsActivity activity = (ActorDetailsActivity) target;
                    activity.restoreFocus();
                    return;
                }
            default:
                {
                    GlobalSearchActivity activity = (GlobalSearchActivity) target;
                    View lastFocused = activity.lastFocusedView;
                    if (lastFocused != null) {
                        lastFocused.requestFocus();
                    } else {
                        View results = activity.resultsRecycler;
                        if (results != null) {
                            results.requestFocus();
                        } else {
                            View filterAll = activity.findViewById(R.id.filterAll);
                            if (filterAll != null) {
                                filterAll.requestFocus();
                            }
                        }
                    }
                    return;
                }
        }
    }

    /**
     * For global search, moves focus to the default filter button when it exists; kind 22 reuses
     * restoreFocus.
     */
    public void focusAbove() {
        switch (kind) {
            case 22:
                ((ActorDetailsActivity) target).restoreFocus();
                return;
            default:
                {
                    android.widget.Button filter = ((GlobalSearchActivity) target).defaultFilterButton;
                    if (filter != null) {
                        filter.requestFocus();
                    }
                    return;
                }
        }
    }

    @Override
    public Drawable getThemeUpIndicator() {
        // kinds nothing builds
        return null;
    }

    @Override
    public void setActionBarDescription(int a11yResId) {
        // kinds nothing builds
    }

    /**
     * Runs the checks in a fixed order and returns on the first failure: 1 malformed or any
     * exception, 2 wrong alg or typ, 3 unknown kid, 4 signature not 64 bytes, 5 signature
     * mismatch, 6 wrong claim values, 7 deviceId mismatch, 8 installationKeyId mismatch, 9 bad
     * timing, 10 expired, and state 0 with the AppInfo on success. The signature is verified
     * before the payload is parsed, and target must be the key map built by the kind 21
     * constructor.
     */
    public ServiceProvider verifyToken(long nowEpochSeconds, String token, String installationId, String publicKeyId) {
        // The 24576-character limit is checked before any splitting or base64 decoding.
        if (token == null || token.isEmpty() || token.length() > 24576) {
            return ServiceProvider.create(1);
        }
        try {
            // The limit -1 keeps trailing empty pieces, so "a.b." yields three parts and the empty
            // third part then fails isBase64UrlToken.
            String[] parts = token.split("\\.", -1);
            if (parts.length != 3 || !isBase64UrlToken(parts[0]) || !isBase64UrlToken(parts[1]) || !isBase64UrlToken(parts[2])) {
                return ServiceProvider.create(1);
            }
            com.google.gson.JsonObject header = parseJsonObject(Base64.getUrlDecoder().decode(parts[0]));
            if (!"ES256".equals(getStringClaim(header, "alg")) || !"JWT".equals(getStringClaim(header, "typ"))) {
                return ServiceProvider.create(2);
            }
            String selectedPublicKeyId = getStringClaim(header, "kid");
            // A missing "kid" claim throws inside getStringClaim and yields state 1; a kid that is
            // not in the map yields state 3.
            PublicKey key = (PublicKey) ((Map) this.target).get(selectedPublicKeyId);
            if (key == null) {
                return ServiceProvider.create(3);
            }
            byte[] rawSignature = Base64.getUrlDecoder().decode(parts[2]);
            if (rawSignature.length != 64) {
                return ServiceProvider.create(4);
            }
            Signature joseSignature = Signature.getInstance("SHA256withECDSA");
            joseSignature.initVerify(key);
            // The signed input is the header and payload text exactly as it appears in the token,
            // joined by a dot, not a re-encoding of the parsed JSON.
            joseSignature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!joseSignature.verify(toDerSignature(rawSignature))) {
                return ServiceProvider.create(5);
            }
            com.google.gson.JsonObject claims = parseJsonObject(Base64.getUrlDecoder().decode(parts[1]));
            // ver must equal exactly 1, and iss, aud and entitlement must equal these literals;
            // any missing one throws and becomes state 1 rather than 6.
            if (getNumericClaim(claims, "ver") != 1L || !"waveo-entitlement".equals(getStringClaim(claims, "iss")) || !"com.albevo.wavetvplayer:fire".equals(getStringClaim(claims, "aud")) || !"premium".equals(getStringClaim(claims, "entitlement"))) {
                return ServiceProvider.create(6);
            }
            if (!installationId.equals(getStringClaim(claims, "deviceId"))) {
                return ServiceProvider.create(7);
            }
            if (!publicKeyId.equals(getStringClaim(claims, "installationKeyId"))) {
                return ServiceProvider.create(8);
            }
            // Trimming means a whitespace-only sub or planId counts as empty and gives state 6.
            String subscriptionId = getStringClaim(claims, "sub").trim();
            String planId = getStringClaim(claims, "planId").trim();
            if (subscriptionId.isEmpty() || planId.isEmpty()) {
                return ServiceProvider.create(6);
            }
            long issuedAt = getNumericClaim(claims, "iat");
            long notBefore = getNumericClaim(claims, "nbf");
            long expiresAt = getNumericClaim(claims, "exp");
            // Times are in seconds: 300 allows a five-minute clock skew and 604800 caps the
            // lifetime at seven days; nbf may fall at most 300 before iat. Example with now
            // 1000000: iat 999000, nbf 999000 and exp 1500000 pass, since the lifetime of 501000
            // is under 604800; iat 1000400 fails as more than 300 ahead of now.
            if (issuedAt <= 0 || notBefore <= 0 || expiresAt <= issuedAt || expiresAt <= notBefore || notBefore + 300 < issuedAt || expiresAt - issuedAt > 604800 || issuedAt > nowEpochSeconds + 300 || notBefore > nowEpochSeconds + 300) {
                return ServiceProvider.create(9);
            }
            // Expiry allows 300 seconds of grace: with exp 1000, now 1299 passes (999 < 1000) and
            // now 1300 gives state 10.
            if (nowEpochSeconds - 300L >= expiresAt) {
                return ServiceProvider.create(10);
            }
            Set<String> capabilities = parseCapabilities(claims);
            if (!capabilities.contains("premium")) {
                return ServiceProvider.create(6);
            }
            // requestNonce is optional and becomes null when absent; if present but not a string,
            // getStringClaim throws and the outer catch returns state 1.
            return new ServiceProvider(new AppInfo(installationId, publicKeyId, issuedAt, notBefore, expiresAt, capabilities, claims.has("requestNonce") ? getStringClaim(claims, "requestNonce") : null), 0);
        } catch (Exception e) {
            return ServiceProvider.create(1);
        }
    }

    // On a timing failure, retries with the token's own issue time when that lies ahead of the given time
    public ServiceProvider verifyTokenWithRetry(long expiredCheckEpochSeconds, String token, String installationId, String publicKeyId) {
        // Only state 9 triggers a retry, and the retry runs every check again. Example: with the
        // given time at 1000 and a token whose iat is 2000, the first pass fails at iat > now+300;
        // the second pass uses 2000 as the time.
        ServiceProvider result = verifyToken(expiredCheckEpochSeconds, token, installationId, publicKeyId);
        // A non-null data field marks success; any failure state other than 9 is returned
        // unchanged.
        if (result.data != null) {
            return result;
        }
        if (result.state == 9) {
            try {
                String[] parts = token != null ? token.split("\\.", -1) : new String[0];
                if (parts.length == 3 && isBase64UrlToken(parts[1])) {
                    long iat = getNumericClaim(parseJsonObject(Base64.getUrlDecoder().decode(parts[1])), "iat");
                    if (iat > expiredCheckEpochSeconds) {
                        return verifyToken(iat, token, installationId, publicKeyId);
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Reads iat from the payload before any signature check and passes it as the current time, so
     * the timing checks run relative to the token's issue time rather than a clock; a payload
     * without a numeric iat gives state 1.
     */
    public ServiceProvider verifyTokenAtIssuedTime(String token, String installationId, String publicKeyId) {
        try {
            String[] parts = token != null ? token.split("\\.", -1) : new String[0];
            if (parts.length == 3 && isBase64UrlToken(parts[1])) {
                return verifyToken(getNumericClaim(parseJsonObject(Base64.getUrlDecoder().decode(parts[1])), "iat"), token, installationId, publicKeyId);
            }
            return ServiceProvider.create(1);
        } catch (Exception e) {
            return ServiceProvider.create(1);
        }
    }

    /**
     * This method, getWindowManager2, getWindow and getPlayer expect target to be a
     * VideoPlayerActivity and read its members on every call, so they reflect the activity's
     * current state.
     */
    @Override
    public PlayerView getPlayerView() {
        return ((VideoPlayerActivity) target).playerView;
    }

    /**
     * Kind 22 passes the item to onDataLoaded; global search first records the clicked view with
     * its focus controller, if one exists, so focus can return there after the result is opened.
     */
    @Override
    public void onItemClick(View view, Object o) {
        switch (kind) {
            case 22:
                {
                    ActorDetailsActivity actorDetailsActivity = (ActorDetailsActivity) target;
                    actorDetailsActivity.onDataLoaded(o);
                    return;
                }
            default:
                {
                    GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) target;
                    SearchFocusRestorer focusRestorer = globalSearchActivity.focusController;
                    if (focusRestorer != null) {
                        focusRestorer.captureBeforePlay(view, o);
                    }
                    globalSearchActivity.openResult(o);
                    return;
                }
        }
    }

    @Override
    public void onActionComplete() {
    }

    /**
     * Returns the stored options as they are, or a fresh default instance on each call when target
     * is null.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions build() {
        com.bumptech.glide.request.RequestOptions requestOptions = (com.bumptech.glide.request.RequestOptions) target;
        if (requestOptions != null) {
            return requestOptions;
        }
        return new com.bumptech.glide.request.RequestOptions();
    }

    /**
     * Adds the key bytes and then the value as a 4-byte big-endian int to the digest; a null value
     * leaves the digest untouched. Example: value 1 adds the bytes 00 00 00 01.
     */
    @Override
    public void update(byte[] bytes, Object value, MessageDigest digest) {
        Integer integer = (Integer) value;
        if (integer != null) {
            digest.update(bytes);
            ByteBuffer byteBuffer = (ByteBuffer) target;
            // The 4-byte buffer from the kind 17 constructor is shared by every call, so it is
            // locked while in use, and its position is reset because putInt advances it; without
            // the reset a second call would overflow.
            synchronized (byteBuffer) {
                ((Buffer) byteBuffer).position(0);
                digest.update(byteBuffer.putInt(integer.intValue()).array());
                return;
            }
        }
    }

    @Override
    public Object create() {
        // kinds nothing builds
        return null;
    }

    /**
     * Unwraps a SearchResult to its payload, then queues a favourites membership task on the
     * manager's worker for a FilmEntity or a SerieEntity; it reports the click as handled only for
     * those two types, so any other item returns false.
     */
    @Override
    public boolean onItemLongClick(View view, Object o) {
        switch (kind) {
            case 22:
                {
                    ActorDetailsActivity activity = (ActorDetailsActivity) target;
                    if (o instanceof SearchResult) {
                        o = ((SearchResult) o).payload;
                    }
                    boolean handled = false;
                    if (o != null) {
                        if (o instanceof FilmEntity) {
                            FilmEntity film = (FilmEntity) o;
                            FavoritesManager manager = FavoritesManager.getOrCreate(activity);
                            int id = film.type;
                            ActivityAction callback = new ActivityAction(activity, manager, film, 1);
                            SetMembershipTask task = new SetMembershipTask(manager, id, callback, 0);
                            manager.worker.execute(new ActivityTask(manager, task, 6));
                        } else {
                            if (!(o instanceof SerieEntity)) {
                                return handled;
                            }
                            SerieEntity serie = (SerieEntity) o;
                            FavoritesManager manager = FavoritesManager.getOrCreate(activity);
                            int id = serie.providerId;
                            ActivityAction callback = new ActivityAction(activity, manager, serie, 2);
                            SetMembershipTask task = new SetMembershipTask(manager, id, callback, 2);
                            manager.worker.execute(new ActivityTask(manager, task, 7));
                        }
                        handled = true;
                    }
                    return handled;
                }
            default:
                {
                    GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) target;
                    return globalSearchActivity.openItemDetails(o);
                }
        }
    }

    /**
     * Posts the work to the fragment's handler, so it runs on that handler's thread rather than
     * the caller's.
     */
    @Override
    public void onUpdate(int lastPositionMs, int durationMs, boolean isPlaying) {
        PreferencesFragment fragment = (PreferencesFragment) target;
        fragment.mainHandler.post(new PreferenceActionTask(fragment, isPlaying, lastPositionMs, durationMs));
    }

    @Override
    public WindowManager getWindowManager2() {
        return ((VideoPlayerActivity) target).getWindowManager();
    }

    @Override
    public Type responseType() {
        return (Type) target;
    }

    @Override
    public Window getWindow() {
        return ((VideoPlayerActivity) target).getWindow();
    }

    /**
     * Enqueues the call without blocking and returns the future at once; the callback created here
     * receives the future so it can be completed when the response arrives.
     */
    @Override
    public Object adapt(retrofit2.Call call) {
        lk.CallCancelFuture future = new lk.CallCancelFuture(call);
        call.enqueue(new p_2(future, 18));
        return future;
    }

    @Override
    public Context getActionBarThemedContext() {
        // kinds nothing builds
        return null;
    }

    @Override
    public ExoPlayer getPlayer() {
        return ((VideoPlayerActivity) target).player;
    }

    @Override
    public void onEvent(int first, int second, int third, String message) {}

    @Override
    public void setActionBarUpIndicator(Drawable indicator, int a11yResId) {
        // kinds nothing builds
    }

    /**
     * Throws on every call with the stored message, so any attempt to build an instance through
     * this constructor fails.
     */
    @Override
    public Object construct() {
        String message = (String) target;
        throw new com.google.gson.JsonIOException(message);
    }

    // Copies the stream into the file using a pooled buffer
    @Override
    public boolean encode(Object data, File file, Options options) {
        InputStream input = (InputStream) data;
        ArrayPool arrayPool = (ArrayPool) target;
        byte[] buffer = arrayPool.get(65536, byte[].class);
        boolean success = false;
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // Closing before success is set means a failed flush on close counts as a failed
            // write; the second close in finally does nothing more on a stream that is already
            // closed.
            output.close();
            success = true;
        } catch (IOException e) {
            // reported to the caller as a failed write
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {}
            }
            arrayPool.put(buffer);
        }
        return success;
    }

    // The TmdbMovieMapper twin of applyBindings: an item without a list binding takes the single
    // unambiguous match's playlist and content ids.
    public ArrayList applyMovieBindings(ArrayList items) {
        // Keeps the input order and returns a new list; an item that resolves is replaced by a new
        // TmdbMovieMapper, and any other item is added as the same object.
        ArrayList result = new ArrayList<>(items.size());
        int size = items.size();
        int i = 0;
        while (i < size) {
            TmdbMovieMapper item = (TmdbMovieMapper) items.get(i);
            i++;
            MediaId resolved = resolveBinding(item.source);
            if (resolved != null) {
                item = new TmdbMovieMapper(resolved, item.json, item.rating, item.timestamp, item.dbId);
            }
            result.add(item);
        }
        return result;
    }

    // Copies list ids onto entries that have none, when the matching bindings agree on one list item
    public ArrayList applyBindings(ArrayList entries) {
        // Keeps the order and the rank, listedAt, title and source of each entry; only the MediaId
        // is replaced, and only for entries that resolve.
        ArrayList result = new ArrayList<>(entries.size());
        int size = entries.size();
        int i = 0;
        while (i < size) {
            ListEntry entry = (ListEntry) entries.get(i);
            i++;
            MediaId resolved = resolveBinding(entry.mediaId);
            if (resolved != null) {
                entry = new ListEntry(resolved, entry.rank, entry.listedAt, entry.title, entry.source);
            }
            result.add(entry);
        }
        return result;
    }

    // The ids of the one list item the bindings agree on, for ids without a list binding; null when
    // the ids have one already, nothing matches or the matches disagree.
    private MediaId resolveBinding(MediaId mediaId) {
        HashMap bindings = (HashMap) target;
        String type = mediaId.mediaType;
        String tmdbId = mediaId.tmdbId;
        String imdbId = mediaId.imdbId;
        // Entries that already carry a positive playlistId and contentId are left alone and return
        // null.
        if (mediaId.playlistId <= 0L || mediaId.contentId <= 0L) {
            // The constructor stores one MediaId under both keys, so the set keeps it once when
            // both lookups find it.
            HashSet candidates = new HashSet<>();
            // An empty id builds a key such as "movie:tmdb:", which the constructor never stores,
            // so that lookup returns null.
            List byTmdb = (List) bindings.get(type + ":tmdb:" + tmdbId);
            List byImdb = (List) bindings.get(type + ":imdb:" + imdbId);
            if (byTmdb != null) {
                candidates.addAll(byTmdb);
            }
            if (byImdb != null) {
                candidates.addAll(byImdb);
            }
            boolean hasTitleLevelMatch = false;
            Iterator iterator = candidates.iterator();
            while (iterator.hasNext()) {
                MediaId candidate = (MediaId) iterator.next();
                if (candidate.season == null && candidate.episode == null && !isDifferentNonEmpty(tmdbId, candidate.tmdbId) && !isDifferentNonEmpty(imdbId, candidate.imdbId)) {
                    hasTitleLevelMatch = true;
                    break;
                }
            }
            MediaId match = null;
            String resolvedTmdbId = tmdbId;
            String resolvedImdbId = imdbId;
            boolean ambiguous = false;
            Iterator matches = candidates.iterator();
            while (matches.hasNext()) {
                MediaId candidate = (MediaId) matches.next();
                boolean idsAgree = !isDifferentNonEmpty(tmdbId, candidate.tmdbId) && !isDifferentNonEmpty(imdbId, candidate.imdbId);
                if (idsAgree && (!hasTitleLevelMatch || candidate.season == null && candidate.episode == null)) {
                    if (match != null && (match.playlistId != candidate.playlistId || match.contentId != candidate.contentId || isDifferentNonEmpty(resolvedTmdbId, candidate.tmdbId) || isDifferentNonEmpty(resolvedImdbId, candidate.imdbId))) {
                        ambiguous = true;
                        break;
                    }
                    if (resolvedTmdbId.isEmpty()) {
                        resolvedTmdbId = candidate.tmdbId;
                    }
                    if (resolvedImdbId.isEmpty()) {
                        resolvedImdbId = candidate.imdbId;
                    }
                    match = candidate;
                }
            }
            if (!ambiguous && match != null) {
                return new MediaId(mediaId.mediaType, resolvedTmdbId, resolvedImdbId, mediaId.season, mediaId.episode, match.playlistId, match.contentId);
            }
        }
        return null;
    }

    /**
     * Expects the counter from the kind 12 constructor; the value 1 means cancelled, and any other
     * value lets the caller go on.
     */
    public void throwIfCancelled() {
        if (isCancelled()) {
            throw new CancellationException("Profile clone cancelled");
        }
    }

    @Override
    public void onItemSelectionChanged(View itemView, Object item, boolean isSelected) {
    }

    /**
     * Uses the Android constants FOCUS_UP (33), FOCUS_DOWN (130), FOCUS_LEFT (17) and FOCUS_RIGHT
     * (66), and layout direction 1 for right-to-left. Moving up from any view other than the
     * anchor returns the anchor. When focus is inside the anchor and the move is down or forward
     * (right in LTR, left in RTL), it returns the container. Every other case returns null.
     */
    @Override
    public View onFocusSearch(int direction, View focused) {
        switch (kind) {
            default:
                {
                    FocusTargets targets = (FocusTargets) target;
                    View result = (View) targets.anchor;
                    if (focused == result || direction != 33) {
                        int forward = focused.getLayoutDirection() == 1 ? 17 : 66;
                        if (result.hasFocus() && (direction == 130 || direction == forward)) {
                            result = (ViewGroup) targets.container;
                        } else {
                            result = null;
                        }
                    }
                    return result;
                }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // kinds nothing builds
        return null;
    }

    public boolean isCancelled() {
        return ((AtomicInteger) target).get() == 1;
    }

    @Override
    public boolean isNavigationVisible() {
        // kinds nothing builds
        return false;
    }

    /**
     * Kind 24 runs the callback only while EpgFragment reports itself active. Kind 25 sets the
     * reload, pending-group and opened flags before it starts group management, so the activity
     * can reload and refocus the current group when it resumes. Any other kind marks access as
     * checked and refreshes the list.
     */
    @Override
    public void onCancel2() {
        switch (kind) {
            case 24:
                if (EpgFragment.isActive()) {
                    ((Function0) target).invoke();
                }
                return;
            case 25:
                {
                    FilmsActivity activity = (FilmsActivity) target;
                    if (activity.canOpenGroupManagement()) {
                        activity.reloadOnResume = true;
                        activity.pendingFocusGroup = activity.currentGroup;
                        activity.openedGroupManagement = true;
                        Intent intent = new Intent(activity, CustomGroupManagementActivity.class);
                        intent.putExtra("extra_group_type", "VOD");
                        intent.putExtra("extra_entrypoint", "entry_films");
                        activity.startActivity(intent);
                    }
                    return;
                }
            default:
                {
                    GroupVisibilityListFragment groupVisibilityListFragment = (GroupVisibilityListFragment) target;
                    groupVisibilityListFragment.accessChecked = true;
                    groupVisibilityListFragment.refreshList();
                    return;
                }
        }
    }

    /**
     * Performs no check that target fits kind; a mismatch only shows up as a ClassCastException
     * when a method runs.
     */
    public e_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // The constructor taking a ComponentName is called by nothing: e_2UnbuiltKinds.

    public e_2(int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                target = new ArrayDeque<>();
                return;
            case 11:
                return;
            case 12:
                target = new AtomicInteger(0);
                return;
            case 17:
                target = ByteBuffer.allocate(4);
                return;
            case 21:
                {
                    // Trusted entitlement signing keys by key id
                    HashMap<String, String> encodedKeys = new HashMap<>();
                    encodedKeys.put("waveo-fire-2026-01",
                            "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEO-SJbqs0mdDlJ0spJtxJGzm5pjouMY-yvfEUAmztIYMq23x0dpgFEA5M-KKfNVKMEdm1pkwJOPENxLgEjHphTw");
                    // Each value is URL-safe base64 of an X.509 public key; an entry is kept only
                    // if it parses as an EC key with a 256-bit field, so an empty map makes every
                    // verifyToken call return state 3.
                    HashMap<String, PublicKey> keys = new HashMap<>();
                    for (Map.Entry<String, String> entry : encodedKeys.entrySet()) {
                        try {
                            byte[] bytes = Base64.getUrlDecoder().decode(entry.getValue());
                            PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(bytes));
                            if (key instanceof ECPublicKey
                                    && ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize() == 256) {
                                keys.put(entry.getKey(), key);
                            }
                        } catch (Exception e) {
                            // unusable keys are left out
                        }
                    }
                    // The map is wrapped as unmodifiable, so verifyToken only reads from it and
                    // nothing can add keys after construction.
                    target = Collections.unmodifiableMap(keys);
                    return;
                }
            default:
                target = null;
                return;
        }
    }

    /**
     * The fragment argument is not stored; only the callback is kept, and onCancel2 runs it under
     * kind 24.
     */
    public e_2(EpgFragment fragment, Function0 onCancel) {
        this.kind = 24;
        this.target = onCancel;
    }
}
