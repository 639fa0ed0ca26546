package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.DispatchTask;
import app.dao.SyncApiException;
import app.dao.MediaMatcher;
import app.dao.MediaRef;
import app.dao.SyncManager;
import app.privavia.PrivaViaReportStrings;
import app.sports.RememberedEventRecord;
import app.sports.SportsBroadcast;
import app.sync.SyncImporter;
import app.ui.StreamKey;

/**
 * Shared static helpers: sync errors turned into message resources, matching of media identities
 * against synced JSON entries, focus and visibility helpers for panels and lists, QR encoding and
 * the remembered sports event parser.
 */
public final class ArrayUtils {
    /** Slide distance of a panel shown or hidden by toggleVisibility, in dp. */
    private static final float PANEL_SLIDE_DP = 16f;
    private static final long PANEL_ANIMATION_MS = 180L;

    private ArrayUtils() {
    }

    // ── Errors ──────────────────────────────────────────────────────────────────────────────

    /**
     * The error code carried by a failure: an SyncApiException's code, else the message of the
     * innermost failure when it is a plain code ("session_changed"), else the code
     * SyncApiException.errorCodeOf gives the failure's kind.
     */
    private static String errorCodeOf(Throwable error) {
        Throwable cur = error;
        while ((cur instanceof CompletionException || cur instanceof ExecutionException
                || cur instanceof InvocationTargetException) && cur.getCause() != null) {
            cur = cur.getCause();
        }
        if (cur != null && !(cur instanceof SyncApiException)) {
            String message = cur.getMessage();
            if (message != null && message.matches("[A-Za-z0-9_]{1,80}")) {
                return message;
            }
        }
        return SyncApiException.errorCodeOf(error);
    }

    /** The string resource describing a sync failure; unknown codes give the generic error. */
    public static int errorMessageRes(Throwable error) {
        return PrivaViaReportStrings.INSTANCE.reportStatusText(errorCodeOf(error));
    }

    public static int errorResId(Throwable error) {
        return errorMessageRes(error);
    }

    public static int messageResFor(Throwable error) {
        return errorMessageRes(error);
    }

    public static int errorMessage(Throwable error) {
        return errorMessageRes(error);
    }

    public static int errorCode(Throwable error) {
        return errorMessageRes(error);
    }

    // ── Media identity ──────────────────────────────────────────────────────────────────────

    /**
     * Same title, whatever the season and episode: movies only match movies, shows and anime
     * match each other. Equal Simkl ids decide alone; otherwise every id both sides carry must
     * agree and at least one must be shared.
     */
    public static boolean sameMedia(MediaRef a, MediaRef b) {
        if (a == null || b == null) {
            return false;
        }
        if ("movie".equals(a.type) != "movie".equals(b.type)) {
            return false;
        }
        if (!a.simklId.isEmpty() && !b.simklId.isEmpty()) {
            return a.simklId.equals(b.simklId);
        }
        String[][] pairs = {{a.tmdbId, b.tmdbId}, {a.imdbId, b.imdbId}, {a.tvdbId, b.tvdbId}};
        boolean shared = false;
        for (String[] pair : pairs) {
            if (!pair[0].isEmpty() && !pair[1].isEmpty()) {
                if (!pair[0].equals(pair[1])) {
                    return false;
                }
                shared = true;
            }
        }
        return shared;
    }

    public static boolean isSameMedia(MediaRef a, MediaRef b) {
        return sameMedia(a, b);
    }

    public static boolean matchesRef(MediaRef a, MediaRef b) {
        return sameMedia(a, b);
    }

    /**
     * A playback entry ({"movie"|"show"|"anime": {"ids"}, "episode": {"season", "number"}})
     * for the title of ref, and for its episode when ref names one.
     */
    public static boolean matchesMedia(JSONObject entry, MediaRef ref) {
        return entry != null && ref != null && new MediaMatcher(ref, 1).test(entry);
    }

    public static boolean containsMedia(List<?> entries, MediaRef ref) {
        if (entries == null) {
            return false;
        }
        for (Object entry : entries) {
            if (entry instanceof JSONObject && matchesMedia((JSONObject) entry, ref)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsPlayback(List<?> entries, MediaRef ref) {
        return containsMedia(entries, ref);
    }

    /** The identity of a library or list entry, from its "_wave_type" and its media object. */
    public static MediaRef toMediaRef(JSONObject entry) {
        if (entry == null) {
            return null;
        }
        String key = entry.has("movie") ? "movie" : entry.has("anime") ? "anime" : "show";
        String type = MediaRef.readTrimmedId(entry, "_wave_type");
        if (!"movie".equals(type) && !"show".equals(type) && !"anime".equals(type)) {
            type = key;
        }
        return MediaRef.fromSimklIds(entry.optJSONObject(key), type);
    }

    /** The media of a queued action's payload ({"media": {...}}); null when absent or invalid. */
    public static MediaRef parseMediaRef(JSONObject payload) {
        JSONObject media = payload == null ? null : payload.optJSONObject("media");
        if (media == null) {
            return null;
        }
        try {
            return MediaRef.fromJson(media);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The synced library entry of ref's title, stored under its base key; a show is also looked
     * up as anime and the other way round. Null when the title is not in the library.
     */
    public static JSONObject findEntry(SyncManager manager, StreamKey key, MediaRef ref) {
        if (ref == null) {
            return null;
        }
        SyncImporter importer = (SyncImporter) manager.generation;
        String idPart = ref.baseKey().substring(ref.type.length());
        List<String> types = new ArrayList<>();
        types.add(ref.type);
        if ("show".equals(ref.type)) {
            types.add("anime");
        } else if ("anime".equals(ref.type)) {
            types.add("show");
        }
        for (String type : types) {
            JSONObject entry = importer.fetchSnapshot(key, "library", type + idPart);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    public static JSONObject findListEntry(SyncManager manager, StreamKey key, MediaRef ref) {
        return findEntry(manager, key, ref);
    }

    public static JSONObject loadBindingJson(SyncManager manager, StreamKey key, MediaRef ref) {
        return findEntry(manager, key, ref);
    }

    private static JSONObject findNumbered(JSONArray array, int number) {
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optInt("number", -1) == number) {
                return item;
            }
        }
        return null;
    }

    private static int watchedEpisodeCount(JSONArray seasons) {
        int count = 0;
        if (seasons != null) {
            for (int i = 0; i < seasons.length(); i++) {
                JSONObject season = seasons.optJSONObject(i);
                JSONArray episodes = season == null ? null : season.optJSONArray("episodes");
                if (episodes != null) {
                    count += episodes.length();
                }
            }
        }
        return count;
    }

    /**
     * Whether a library entry shows ref as watched: an episode listed in its season, a season
     * with watched episodes, or a title marked completed (a movie also once it has a watch
     * time).
     */
    public static boolean isWatched(JSONObject entry, MediaRef ref) {
        if (entry == null || ref == null) {
            return false;
        }
        if (ref.season == null) {
            if ("completed".equals(entry.optString("status"))) {
                return true;
            }
            return "movie".equals(ref.type)
                    && !"plantowatch".equals(entry.optString("status"))
                    && !MediaRef.readTrimmedId(entry, "last_watched_at").isEmpty();
        }
        JSONObject season = findNumbered(entry.optJSONArray("seasons"), ref.season);
        if (season == null) {
            return false;
        }
        JSONArray episodes = season.optJSONArray("episodes");
        if (ref.episode == null) {
            return episodes != null && episodes.length() > 0;
        }
        return findNumbered(episodes, ref.episode) != null;
    }

    public static boolean coversMedia(JSONObject entry, MediaRef ref) {
        return isWatched(entry, ref);
    }

    /** Any watch history on a library entry: completed, watched episodes or a watch time. */
    public static boolean hasHistory(JSONObject entry) {
        if (entry == null) {
            return false;
        }
        return "completed".equals(entry.optString("status"))
                || entry.optInt("watched_episodes_count", 0) > 0
                || watchedEpisodeCount(entry.optJSONArray("seasons")) > 0
                || !MediaRef.readTrimmedId(entry, "last_watched_at").isEmpty();
    }

    public static boolean isWatchedEntry(JSONObject entry) {
        return hasHistory(entry);
    }

    /** The library entry is for media's title and already has media watched. */
    public static boolean hasMatchingIds(JSONObject entry, MediaRef media) {
        return entry != null && sameMedia(toMediaRef(entry), media) && isWatched(entry, media);
    }

    // ── Focus and visibility ────────────────────────────────────────────────────────────────

    private static boolean isReady(View view) {
        return view.isAttachedToWindow() && view.isLaidOut() && view.isShown();
    }

    /** Focuses target now if anchor is laid out and shown, else after its next layout that is. */
    public static void requestFocusWhenReady(final View target, View anchor) {
        if (target == null) {
            return;
        }
        final View waitFor = anchor != null ? anchor : target;
        if (isReady(waitFor)) {
            target.requestFocus();
            return;
        }
        waitFor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isReady(waitFor)) {
                    return;
                }
                waitFor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (target.isShown()) {
                    target.requestFocus();
                }
            }
        });
    }

    /** Focuses the list's focused row, else its first shown row, else the list. */
    public static boolean requestListFocus(RecyclerView list) {
        if (list == null || !list.isShown()) {
            return false;
        }
        View focused = list.getFocusedChild();
        if (focused != null && focused.requestFocus()) {
            return true;
        }
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        if (layoutManager != null) {
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View child = layoutManager.getChildAt(i);
                if (child != null && child.isShown() && child.requestFocus()) {
                    return true;
                }
            }
        }
        return list.requestFocus();
    }

    public static boolean isFocusWithin(View view) {
        return view != null && view.hasFocus();
    }

    /**
     * Called once a panel's list is bound and shown: focus held by the panel while it was
     * loading moves to the list as soon as the list is laid out.
     */
    public static void attachList(View panelRoot, RecyclerView list) {
        if (list == null) {
            return;
        }
        if (panelRoot == null || panelRoot.hasFocus()) {
            requestFocusWhenReady(list, list);
        }
    }

    /** Lets the view's children take focus, or blocks them and drops the focus they hold. */
    public static void setInteractive(View view, boolean interactive) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setDescendantFocusability(interactive
                    ? ViewGroup.FOCUS_AFTER_DESCENDANTS
                    : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        if (!interactive && view.hasFocus()) {
            view.clearFocus();
        }
    }

    /**
     * Slides and fades the panel in or out; action runs when it is done. A panel that is already
     * hidden is reset and action runs at once.
     */
    public static void toggleVisibility(View panel, boolean show, Runnable action) {
        panel.animate().cancel();
        float slide = PANEL_SLIDE_DP * panel.getResources().getDisplayMetrics().density;
        if (show) {
            if (panel.getVisibility() != View.VISIBLE) {
                panel.setAlpha(0f);
                panel.setTranslationY(slide);
                panel.setVisibility(View.VISIBLE);
            }
            setInteractive(panel, true);
            ViewPropertyAnimator animator = panel.animate().alpha(1f).translationY(0f)
                    .setDuration(PANEL_ANIMATION_MS);
            if (action != null) {
                animator.withEndAction(action);
            }
            animator.start();
            return;
        }
        DispatchTask hide = new DispatchTask(panel, action, 11);
        if (panel.getVisibility() != View.VISIBLE) {
            hide.run();
            return;
        }
        setInteractive(panel, false);
        panel.animate().alpha(0f).translationY(slide).setDuration(PANEL_ANIMATION_MS)
                .withEndAction(hide).start();
    }

    // ── QR codes ────────────────────────────────────────────────────────────────────────────

    public static BitMatrix encode(String contents, int width, int height, Map<EncodeHintType, ?> hints)
            throws WriterException {
        return new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
    }

    // ── Remembered sports events ────────────────────────────────────────────────────────────

    private static String optText(JSONObject json, String name) {
        if (json.isNull(name)) {
            return null;
        }
        String value = json.optString(name, "").trim();
        return value.isEmpty() ? null : value;
    }

    private static List<String> optTexts(JSONObject json, String name) {
        List<String> values = new ArrayList<>();
        JSONArray array = json.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    String value = array.optString(i, "").trim();
                    if (!value.isEmpty()) {
                        values.add(value);
                    }
                }
            }
        }
        return values;
    }

    /**
     * Reads one record written by RememberedEventsStore.saveEvents. Null when the key, provider
     * or start time is missing. An older record without artworkUrls uses its thumbUrl; one
     * without an expiry expires when the event ends (two hours after the start if no end).
     */
    public static RememberedEventRecord parseRememberedEvent(JSONObject json) {
        String key = optText(json, "key");
        String providerId = optText(json, "providerId");
        long start = json.optLong("startUtcMillis", 0L);
        if (key == null || providerId == null || start <= 0L) {
            return null;
        }
        long end = json.optLong("endUtcMillis", 0L);
        long expireAt = json.optLong("expireAtUtcMillis", 0L);
        if (expireAt <= 0L) {
            expireAt = end > start ? end : start + 7200000L;
        }
        List<String> artwork = optTexts(json, "artworkUrls");
        String thumb = optText(json, "thumbUrl");
        if (artwork.isEmpty() && thumb != null) {
            artwork.add(thumb);
        }
        List<SportsBroadcast> broadcasts = new ArrayList<>();
        JSONArray broadcastArray = json.optJSONArray("broadcasts");
        if (broadcastArray != null) {
            for (int i = 0; i < broadcastArray.length(); i++) {
                JSONObject item = broadcastArray.optJSONObject(i);
                String channelName = item == null ? null : optText(item, "channelName");
                if (channelName != null) {
                    broadcasts.add(new SportsBroadcast(optText(item, "channelId"), channelName,
                            optText(item, "countryName")));
                }
            }
        }
        String title = optText(json, "title");
        String metaText = optText(json, "metaText");
        return new RememberedEventRecord(key, providerId, title == null ? "" : title,
                metaText == null ? "" : metaText, optText(json, "broadcastText"), artwork,
                optTexts(json, "homeTeamLogoUrls"), optTexts(json, "awayTeamLogoUrls"),
                optText(json, "sport"), optText(json, "league"), optText(json, "homeTeam"),
                optText(json, "awayTeam"), start, end, (List) broadcasts,
                optTexts(json, "sourceProviderIds"), expireAt);
    }
}
