/*
 * Backs the playlist edit form: the screen writes field values into the input LiveData, and
 * savePlaylist reads them, validates them and reports the first problem through an error channel.
 * For Xtream logins, prepareServerUrls turns the typed URL and the URL list into an ordered,
 * deduplicated set. When the loaded playlist's EPG URL was matched to a server that is no longer
 * in that set, savePlaylist builds a replacement XMLTV URL and asks the user first through
 * statusMessage. Accepted saves go to a SavePlaylistTask on a single worker thread. The static
 * helpers compare, reorder and clean URL lists through PlaylistUtils.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.MediatorLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import app.content.EpgChannelMatcher;
import app.content.PlaylistServerUrls;
import app.content.SearchFilter;
import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.playlist.ErrorCodeException;
import app.playlist.SavePlaylistTask;
import app.playlist.StringPair;
import app.ratings.XtreamApiClient;

import account.SessionManager;


import app.model.ChannelListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import lastSession.ActionCodes;

public class EditPlaylistViewModel extends AndroidViewModel {

    /**
     * Caps the server list both in normalizeUrls and in prepareServerUrls, and is passed into the
     * "too many" error message.
     */
    private static final int MAX_SERVER_URLS = 4;
    public final PlaylistDao           playlistDao;
    public final SessionManager        settings;
    public final EpgChannelMatcher     playlistRepository;
    public final PlaylistServerUrls    syncRepository;
    /**
     * Runs save tasks one at a time, in the order they were queued; it is shut down in onCleared.
     */
    public final ExecutorService       executor = Executors.newSingleThreadExecutor();

    // ── Données ───────────────────────────────────────────────────────────────
    @Nullable
    public PlaylistEntity playlist;

    @Nullable
    public volatile String statusEvent;
    /**
     * Server URLs compared by the EPG check in savePlaylist; a position in this list maps to the
     * same position in the new URL list when a replacement server is picked.
     */
    @NonNull
    public volatile List<String> existingUrls = Collections.emptyList();
    /**
     * Moved to the front of existingUrls before the EPG source is resolved, so it is tried first.
     */
    @Nullable
    public volatile String preferredServerUrl;
    /** The EPG URL matched when the playlist was loaded; the save compares the typed one with it. */
    @Nullable
    public volatile String pendingServerUrl;

    /** True if the EPG URL check must be skipped. */
    public volatile boolean skipUrlCheck;

    // ── LiveData — inputs ─────────────────────────────────────────────────────
    @NonNull
    public final MutableLiveData<Object> pendingState = new MutableLiveData<>();

    @NonNull public final MutableLiveData<String> nameInput      = new MutableLiveData<>("");
    @NonNull public final MutableLiveData<String> loginType      = new MutableLiveData<>("id");
    @NonNull public final MutableLiveData<String> usernameInput  = new MutableLiveData<>("");
    @NonNull public final MutableLiveData<String> passwordInput  = new MutableLiveData<>("");
    @NonNull public final MutableLiveData<String> m3uUrlInput    = new MutableLiveData<>("");
    @NonNull public final MutableLiveData<String> epgUrlInput    = new MutableLiveData<>("");

    /**
     * URL in the edit box; prepareServerUrls writes it over one slot of serverUrlList unless the
     * list already holds a matching URL.
     */
    @NonNull public final MutableLiveData<String> serverUrlInput = new MutableLiveData<>("");
    /** Up to 4 main server URLs for Xtream save. */
    @NonNull public final MutableLiveData<List<String>> serverUrlList =
            new MutableLiveData<>(Collections.singletonList(""));

    /**
     * Chooses the slot the typed URL overwrites; when it is null or matches nothing, slot 0 is
     * used.
     */
    @NonNull public final MutableLiveData<String> currentServerUrl =
            new MutableLiveData<>("");

    // ── LiveData — UI state ───────────────────────────────────────────────────
    @NonNull
    public final MutableLiveData<Boolean> isLoading    = new MutableLiveData<>(false);
    @NonNull
    public final MutableLiveData<Boolean> saveEnabled  = new MutableLiveData<>(false);
    @NonNull public final MutableLiveData<Boolean> canSave = new MutableLiveData<>(true);
    /** Validation error for the username or password. */
    @NonNull
    public final MediatorLiveData credentialsError           = new androidx.lifecycle.SingleEventMediator(1);
    /**
     * nameError, urlError and credentialsError get a message string on failure and are set to null
     * once a save is accepted.
     */
    @NonNull public final MediatorLiveData  nameError      = new androidx.lifecycle.SingleEventMediator(1);
    @NonNull public final MediatorLiveData  urlError       = new androidx.lifecycle.SingleEventMediator(1);
    @NonNull public final MediatorLiveData  status       = new androidx.lifecycle.SingleEventMediator(1);
    @NonNull public final MediatorLiveData  messageEvent   = new androidx.lifecycle.SingleEventMediator(1);
    /** Emits StringPair(oldEpg, newEpg) when the EPG URL should be updated too. */
    @NonNull public final MediatorLiveData  statusMessage  = new androidx.lifecycle.SingleEventMediator(1);

    // ── Constructeur ──────────────────────────────────────────────────────────

    public EditPlaylistViewModel(@NonNull Application application) {
        super(application);
        // Event channels that are created but never exposed
        new androidx.lifecycle.SingleEventMediator(1);
        new androidx.lifecycle.SingleEventMediator(1);
        new androidx.lifecycle.SingleEventMediator(1);
        // One database instance feeds both the DAO and PlaylistServerUrls.
        AppDatabase db = AppDatabase.getInstance(application);
        this.playlistDao      = db.playlistDao();
        this.settings         = SessionManager.getInstance(application);
        this.playlistRepository  = new EpgChannelMatcher(application);
        this.syncRepository   = new PlaylistServerUrls(db);
    }

    /**
     * shutdown() lets a save that is already queued finish, but any task submitted afterwards is
     * rejected.
     */
    @Override
    public final void onCleared() { executor.shutdown(); }

    /**
     * Copies these twelve fields one by one; any other field of PlaylistEntity keeps its default
     * in the copy.
     */
    public static PlaylistEntity copyPlaylist(@NonNull PlaylistEntity source) {
        PlaylistEntity copy = new PlaylistEntity();
        copy.setPlaylistId(source.getPlaylistId());
        copy.setUserOwnerId(source.getUserOwnerId());
        copy.setName(source.getName());
        copy.setType(source.getType());
        copy.setServerUrl(source.getServerUrl());
        copy.setUsername(source.getUsername());
        copy.setPassword(source.getPassword());
        copy.setActive(source.isActive());
        copy.setDisplayOrder(source.getDisplayOrder());
        copy.setAddedDate(source.getAddedDate());
        copy.setLastUpdateDate(source.getLastUpdateDate());
        copy.setEpgUrl(source.getEpgUrl());
        return copy;
    }

    /**
     * Blocks the caller for up to 15 seconds per URL, so n URLs can take up to 15n seconds. The
     * first URL whose account info contains "user_info" wins; timeouts and other exceptions just
     * move on to the next URL. The client is reset in every case. Returns null when no URL
     * answers.
     */
    @Nullable
    public static String findReachableUrl(@NonNull ArrayList<String> urls,
                                          @NonNull String username,
                                          @NonNull String password) {
        for (String url : urls) {
            XtreamApiClient client = new XtreamApiClient(url, username, password, false, false);
            try {
                JSONObject auth = (JSONObject) client.getAccountInfo()
                        .get(15L, TimeUnit.SECONDS);
                if (auth != null && auth.has("user_info")) return url;
            } catch (Exception ignored) {
            } finally {
                client.reset();
            }
        }
        return null;
    }

    /**
     * Returns the list's own spelling of the match, not target, so callers keep the form already
     * stored in the list.
     */
    @Nullable
    public static String findMatchingUrl(@Nullable String target, @NonNull List<String> urls) {
        if (target == null) return null;
        for (String url : urls) {
            if (PlaylistUtils.isSameUrl(url, target)) return url;
        }
        return null;
    }

    /**
     * Always returns a new mutable list, even when the input is null.
     */
    @NonNull
    public static ArrayList<String> copyToArrayList(@Nullable List<String> urls) {
        return urls != null ? new ArrayList<>(urls) : new ArrayList<>();
    }

    /**
     * Puts the list's match for matched in front and keeps the rest in order, dropping every other
     * entry that equals the match. Example: matched "b", urls [a, b, c] gives [b, a, c].
     */
    @NonNull
    public static ArrayList<String> moveMatchingFirst(@Nullable String matched,
                                                      @NonNull List<String> urls) {
        ArrayList<String> out = new ArrayList<>(urls.size());
        String match = findMatchingUrl(matched, urls);
        if (match != null) out.add(match);
        for (String url : urls) {
            if (!PlaylistUtils.isSameUrl(url, match)) out.add(url);
        }
        return out;
    }

    /**
     * The usable URLs in their normalized spelling, in order: entries PlaylistUtils rejects
     * (blank or malformed) are dropped, repeats (same canonical form) keep the first, and at most
     * MAX_SERVER_URLS are kept.
     */
    @NonNull
    public static ArrayList<String> normalizeUrls(@NonNull ArrayList<String> urls) {
        LinkedHashMap<String, String> byKey = new LinkedHashMap<>();
        for (String raw : urls) {
            String value = PlaylistUtils.normalizeServerUrl(raw);
            if (value == null) continue;
            String key = PlaylistUtils.canonicalUrl(value);
            if (!byKey.containsKey(key)) byKey.put(key, value);
            // The check follows the put, so the loop stops as soon as four distinct URLs have been
            // kept and ignores the rest of the input.
            if (byKey.size() >= MAX_SERVER_URLS) break;
        }
        return new ArrayList<>(byKey.values());
    }

    /**
     * Primary source is the first active entry, or else the first entry. A blank server removes
     * it. Otherwise its query becomes the new server, and a new active source with sortOrder 1 is
     * added when the list is empty. originalSources is copied, never modified.
     */
    public final void savePrimaryUrl(@NonNull PlaylistEntity p,
                                     @NonNull ArrayList<SearchFilter> originalSources,
                                     @Nullable String canonicalServer) {
        String newServer = trimToNull(canonicalServer);
        ArrayList<SearchFilter> merged = new ArrayList<>(originalSources);

        SearchFilter primary = null;
        for (SearchFilter source : merged) {
            if (source != null && source.active) { primary = source; break; }
        }
        if (primary == null && !merged.isEmpty()) primary = merged.get(0);

        if (newServer == null) {
            if (primary != null) merged.remove(primary);
        } else {
            if (primary == null) {
                primary = new SearchFilter();
                primary.sortOrder = 1;
                primary.active = true;
                merged.add(primary);
            }
            primary.query = newServer;
        }

        playlistRepository.saveEpgSourcesForPlaylist(
                p.getUserOwnerId(), p.getPlaylistId(),
                merged, newServer, true, false, null);
    }

    /**
     * Also maps the literal text "null" in any case to null, so "  NULL " gives null.
     */
    @Nullable
    public static String trimToNull(@Nullable String value) {
        String trimmed = trimOrEmpty(value);
        if (trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed)) return null;
        return trimmed;
    }

    @NonNull
    public static String trimOrEmpty(@Nullable String value) {
        return value != null ? value.trim() : "";
    }

    /** Ordered URL set ready to save, or throws a validation failure. */
    @NonNull
    public final List<String> prepareServerUrls(@Nullable String typedServerUrl,
                                                @Nullable List<String> inputUrls)
            throws ErrorCodeException {
        // A copy, so the validation below never changes the caller's list.
        ArrayList<String> candidates = copyToArrayList(inputUrls);
        if (candidates.isEmpty()) {
            // With no list, the typed URL is the only candidate; a null or empty one fails below
            // with code 1.
            candidates.add(typedServerUrl);
        } else {
            String typed = typedServerUrl;
            if (!TextUtils.isEmpty(typed)
                    && findMatchingUrl(typed, candidates) == null) {
                // Example: list [a, b], currentServerUrl b, typed c gives [a, c]; with no
                // selection the result is [c, b].
                int replaceIndex = 0;
                String selected = currentServerUrl.getValue();
                if (selected != null) {
                    for (int i = 0; i < candidates.size(); i++) {
                        if (PlaylistUtils.isSameUrl(candidates.get(i), selected)) {
                            replaceIndex = i;
                            break;
                        }
                    }
                }
                candidates.set(replaceIndex, typed);
            }
        }

        // Counts raw entries before cleaning, so five entries fail with code 2 even if some of
        // them are duplicates.
        if (candidates.size() > MAX_SERVER_URLS) {
            throw new ErrorCodeException(2);
        }

        LinkedHashMap<String, String> cleaned = new LinkedHashMap<>();
        for (String raw : candidates) {
            if (TextUtils.isEmpty(raw)) {
                // An empty first entry means no URL was given (code 1); an empty later entry
                // counts as invalid (code 3).
                throw new ErrorCodeException(cleaned.isEmpty() ? 1 : 3);
            }
            String value = PlaylistUtils.normalizeServerUrl(raw);
            if (value == null) throw new ErrorCodeException(3);
            String key = PlaylistUtils.canonicalUrl(value);
            // Two spellings with the same canonical form fail with code 4 and are not silently
            // merged, unlike in normalizeUrls.
            if (cleaned.containsKey(key)) throw new ErrorCodeException(4);
            cleaned.put(key, value);
        }
        if (cleaned.isEmpty()) {
            throw new ErrorCodeException(1);
        }
        return Collections.unmodifiableList(
                copyToArrayList(new ArrayList<>(cleaned.values())));
    }

    // ── Save ──────────────────────────────────────────────────────────────────
    public final void savePlaylist(@Nullable Boolean persistChoice) {
        // Inputs are read and errors are posted with setValue, so this must run on the main
        // thread.
        String name         = trimOrEmpty(nameInput.getValue());
        String loginTypeValue = trimOrEmpty(loginType.getValue());
        // Login type "id" selects Xtream, which needs credentials and server URLs; any other type
        // only needs an M3U URL.
        boolean isXtream    = "id".equalsIgnoreCase(loginTypeValue);
        String username     = trimOrEmpty(usernameInput.getValue());
        String password     = trimOrEmpty(passwordInput.getValue());
        String m3uUrl       = trimOrEmpty(m3uUrlInput.getValue());
        String xmltvUrl     = trimOrEmpty(epgUrlInput.getValue());

        // Checks run as name, username, password, then URLs, and stop at the first failure,
        // leaving earlier error messages in place.
        if (name.isEmpty()) {
            nameError.setValue(getApplication().getString(R.string.error_nom_vide_edit));
            return;
        }
        List<String> serverUrls = Collections.emptyList();
        if (isXtream) {
            if (username.isEmpty()) {
                credentialsError.setValue(getApplication().getString(R.string.error_username_required));
                return;
            }
            if (password.isEmpty()) {
                credentialsError.setValue(getApplication().getString(R.string.error_password_required));
                return;
            }
            try {
                serverUrls = prepareServerUrls(serverUrlInput.getValue(), serverUrlList.getValue());
            } catch (ErrorCodeException e) {
                String message;
                // Error codes are turned into positions by ActionCodes.indexOf; any position not
                // listed here shows the invalid-format message.
                switch (ActionCodes.indexOf(e.code)) {
                    case 0:
                        message = getApplication().getString(R.string.server_urls_error_at_least_one);
                        break;
                    case 1:
                        message = getApplication().getString(
                                R.string.server_urls_error_too_many,
                                MAX_SERVER_URLS);
                        break;
                    case 3:
                        message = getApplication().getString(
                                R.string.server_urls_error_duplicate);
                        break;
                    default:
                        message = getApplication().getString(
                                R.string.error_invalid_server_url_format);
                        break;
                }
                urlError.setValue(message);
                return;
            }
        } else if (m3uUrl.isEmpty()) {
            urlError.setValue(getApplication().getString(R.string.error_url_m3u_vide_edit));
            return;
        }

        // ── XMLTV URL check ────────────────────────────────────────────────
        StringPair epgConflict = null;
        // Runs only for Xtream saves of a loaded playlist that is already Xtream, and only when
        // skipUrlCheck is false.
        if (isXtream && !skipUrlCheck && playlist != null
                && AppUtils.isXtreamPlaylist(playlist)) {
            // Reads the volatile list once, so the whole check sees a single snapshot.
            List<String> urlChecks = existingUrls;
            ChannelListener xmltv = PlaylistUtils.resolveEpgSource(
                    playlist, xmltvUrl, moveMatchingFirst(preferredServerUrl, urlChecks));
            String epgServer = xmltv.serverUrl;
            // Flags a conflict only when the current EPG URL was matched to a server that the new
            // URL set no longer contains.
            if (xmltv.matched && epgServer != null
                    && findMatchingUrl(epgServer, serverUrls) == null) {
                int oldIndex = -1;
                for (int i = 0; i < urlChecks.size(); i++)
                    if (PlaylistUtils.isSameUrl(urlChecks.get(i), epgServer)) { oldIndex = i; break; }
                // Example: existing [a, b], EPG on b (index 1), new [a, c] gives c. If the index
                // is out of range, the typed URL's match is used, and failing that the first new
                // URL.
                String replacement = (oldIndex >= 0 && oldIndex < serverUrls.size())
                        ? serverUrls.get(oldIndex)
                        : findMatchingUrl(serverUrlInput.getValue(), serverUrls);
                if (replacement == null && !serverUrls.isEmpty()) {
                    replacement = serverUrls.get(0);
                }
                String newEpg  = PlaylistUtils.buildXmltvUrl(replacement, username, password);
                String oldEpg  = trimToNull(xmltvUrl);
                // Needs both URLs and a real difference; an empty XMLTV field never raises a
                // conflict.
                if (oldEpg != null && newEpg != null && !TextUtils.equals(oldEpg, newEpg)) {
                    epgConflict = new StringPair(oldEpg, newEpg);
                }
            }
        }

        // EPG URL change waiting for the user's choice
        if (epgConflict != null && persistChoice == null) {
            statusMessage.setValue(epgConflict);
            return;
        }

        // Loading starts and the name, credentials and URL errors are cleared before the task is
        // queued, not after it finishes.
        isLoading.setValue(true);
        nameError.setValue(null);
        credentialsError.setValue(null);
        urlError.setValue(null);

        // Effectively final copies so they can be handed to the task.
        final StringPair finalRoleChange = epgConflict;
        final List<String> finalServerUrls = serverUrls;

        // The task gets this ViewModel, so it can use its DAO, repositories and LiveData from the
        // worker thread.
        executor.execute(new SavePlaylistTask(this,
                isXtream, username, password, finalServerUrls, xmltvUrl, finalRoleChange, persistChoice,
                m3uUrl, name));
    }
}
