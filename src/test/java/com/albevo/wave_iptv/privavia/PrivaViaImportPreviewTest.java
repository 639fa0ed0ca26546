/*
 * Robolectric test of the settings' account sync screen against a loopback server.
 * linkedProfileWithWatchedFilms starts that server, installs an in-memory "AndroidKeyStore"
 * provider, seeds three watched films and stores a linked account whose sealed token the server
 * expects as a bearer token. The single test then walks through the import preview dialog, an
 * import stopped by its premium check, a film details row that queues a watchlist change, the sync
 * report listing that change, and a stored retry after a simulated server error. row, texts and
 * find search views and fragments by text or type; the two @After methods remove the grant, the
 * provider and the server.
 */
package com.albevo.wave_iptv.privavia;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.security.keystore.KeyGenParameterSpec;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.onboarding.callbacks.LatencyCache;
import app.privavia.sync.AuthStore;
import app.privavia.sync.OutboxUpdateTask;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaOutboxWorker;
import app.privavia.sync.PrivaViaRepository;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * PrivaVia import preview (jobs.md row 44) from the settings' My Wave section: with the profile's account linked,
 * "Import" reads the account's watched list from a server on 127.0.0.1 and counts the profile's watched films
 * against it: one the account lacks, one it holds, one without an id it cannot recognize; starting the import
 * then stops at its premium check. A film's PrivaVia watchlist row queues its change in the outbox.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PrivaViaImportPreviewTest {
    /**
     * The Robolectric application, used for preferences, strings, intents and the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        // Undoes grantPremium, so a later test starts without premium.
        resetPremium(app);
        // Security.addProvider does nothing when a provider of the same name is installed, so
        // removing it lets a later test install its own.
        Security.removeProvider("AndroidKeyStore");
    }

    private HttpServer server;
    /**
     * Paths of every non-GET request; filled on the server's thread, hence a CopyOnWriteArrayList.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /**
     * A server on 127.0.0.1 whose watched list holds TMDB 603 and whose other lists are empty; the profile's films
     * 101 (TMDB 603), 102 (TMDB 604) and 103 (no id), all watched; the profile's account linked. Returns {userId, playlistId}.
     */
    private long[] linkedProfileWithWatchedFilms() throws Exception {
        // Binds to loopback on a free port chosen by the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only non-GET requests are recorded, so an empty list means nothing was sent to the
            // account.
            boolean get = exchange.getRequestMethod().equals("GET");
            if (!get) posted.add(exchange.getRequestURI().getPath());
            boolean watched = exchange.getRequestURI().getPath().equals("/sync/watched");
            boolean ok = "Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            // /sync/watched returns one movie with TMDB id 603; other GET requests get an empty
            // array and other methods an empty object.
            byte[] body = (watched ? "[{\"movie\":{\"ids\":{\"tmdb\":603}},\"last_watched_at\":\"2024-01-01T00:00:00Z\"}]" : get ? "[]" : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            // Answers 200 only with the bearer token stored below, otherwise 401 with the same
            // body.
            exchange.sendResponseHeaders(ok ? 200 : 401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Security.addProvider(new TestKeyStore()); // the device's key store, where the account token is sealed
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both base preferences point at this server, so every account call stays on loopback.
        app.getSharedPreferences("IPTVPrefs", 0).edit().putString("simkl_proxy_base", base).putString("privavia_api_base", base).commit();
        app.getSharedPreferences("privavia_features", 0).edit().putBoolean("enabled", true).commit();
        ArrayList<FilmEntity> films = new ArrayList<>();
        long[] ids = seedFilmsAndSession(app, films); // films 101 and 102
        // trailerUrl carries the id the import matches: 603 is on the server's watched list, 604
        // is not.
        films.get(0).trailerUrl = "603";
        films.get(1).trailerUrl = "604";
        // A third film with no trailerUrl, tied to the same ids[0] and ids[1] through startTime
        // and endTime.
        FilmEntity third = new FilmEntity();
        third.type = 103;
        third.title = "No Ids";
        third.startTime = ids[0];
        third.endTime = ids[1];
        films.add(third);
        AppDatabase db = AppDatabase.getInstance(app);
        onWorker(() -> {
            db.filmDao().insertFilms(films);
            for (int filmId : new int[] {101, 102, 103}) {
                // Each of the three films gets a progress row built with the flag true, dated a
                // minute in the past.
                FilmProgressEntity watched = new FilmProgressEntity(ids[0], ids[1], filmId, 5000, 5000, true);
                watched.lastWatchedDate = new Date(System.currentTimeMillis() - 60_000);
                db.filmProgressDao().saveFilmProgress(watched);
            }
            // encryptPayload seals the token with a key from the provider added above, so that
            // provider must be installed first; the server accepts only this token.
            new AuthStore(app).saveAccount(ids[0], new JSONObject("{\"user\":{\"username\":\"viewer\",\"ids\":{\"slug\":\"viewer\"}}}"),
                    AuthStore.encryptPayload(new JSONObject("{\"access_token\":\"tok\"}")));
            return null;
        });
        grantPremium(app); // the My Wave settings entry is offered with premium only
        return ids;
    }

    @Test
    public void importPreviewsAndWatchlistRowQueues() throws Exception {
        long[] ids = linkedProfileWithWatchedFilms();
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().visible().get();
        // Opens the account screen; the looper is then idled so the fragment transaction runs.
        hub.openTraktOrPrivaVia(false);
        ShadowLooper.idleMainLooper();
        PrivaViaSettingsFragment screen = waitForValue(() -> find(hub));
        RecyclerView rows = screen.requireView().findViewById(R.id.privaviaScreenRows);
        // Waits until the screen's list has bound its Import row.
        View importRow = waitForValue(() -> row(rows, app.getString(R.string.privavia_import)));
        importRow.performClick();
        waitFor(400, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog preview = ShadowDialog.getLatestDialog();
        // The preview text, formatted with the counts 1, 0, 1, 1, must be among the dialog's
        // texts.
        String expected = app.getString(R.string.privavia_import_preview, 1, 0, 1, 1);
        assertTrue(texts(preview.getWindow().getDecorView()).contains(expected));

        // Start: the import stops at its premium check (it needs the release signature, in force here) and
        // the screen shows the error; nothing is sent.
        preview.findViewById(android.R.id.button1).performClick();
        // The error row appears once the import run has stopped.
        waitFor(400, () -> row(rows, app.getString(R.string.privavia_error)) != null);
        // Nothing was posted: the run stopped before any write request.
        assertEquals(List.of(), posted);
        // The profile's stored status records why the run stopped.
        assertEquals("premium_required", PrivaViaRepository.getInstance(app).getStatus(ids[0]).error);

        // A film's details: its PrivaVia watchlist row (the film is not on the account's empty watchlist) queues the
        // add in the outbox, where the sync sends it from.
        app.getSharedPreferences("privavia_features", 0).edit().putBoolean("premium", true).putBoolean("hasTimestamp", true).commit();
        onWorker(() -> { // the account's watchlist as the last sync stored it: complete and empty
            // Stores the watchlist snapshot for this profile's session, marked complete with no
            // items.
            PrivaViaRepository.getInstance(app).saveSnapshot(new AuthStore(app).getSession(ids[0]), "/watchlist/items",
                    new JSONObject("{\"items\":[],\"_complete\":true}"));
            return null;
        });
        // Opens the film list offline on the films content type.
        Intent open = new Intent(app, FilmsActivity.class).putExtra("initialContentType", "films")
                .putExtra("networkConnected", false).putExtra("focusTarget", "films").putExtra("fastPath", false);
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        waitFor(() -> films.contentRecycler.findViewHolderForAdapterPosition(1) != null);
        films.contentRecycler.findViewHolderForAdapterPosition(1).itemView.performClick(); // Night Train (TMDB 603)
        // getNextStartedActivity returns the intent the row click fired; the details activity is
        // built from it.
        FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, shadowOf(films).getNextStartedActivity()).setup().visible().get();
        RecyclerView actions = details.actionsList;
        String add = app.getString(R.string.privavia_watchlist_add);
        // Waits for the add row to be bound before tapping it.
        View watchlist = waitForValue(() -> row(actions, add));
        watchlist.performClick();
        // After the tap, the row switches to the remove label.
        waitFor(400, () -> row(actions, app.getString(R.string.privavia_watchlist_remove)) != null);
        // One change is waiting in the outbox.
        assertEquals(1, PrivaViaRepository.getInstance(app).getStatus(ids[0]).pendingCount);

        // The sync report of a run: starting the import again opens an "import" operation that takes in the
        // queued change before the premium check stops the run and closes it; the report lists that change as
        // pending (its row below the scope row, where the list scrolls to) and the run as finished.
        waitForValue(() -> row(rows, app.getString(R.string.privavia_import))).performClick();
        // Waits for a new dialog, other than the first preview, to be showing.
        waitFor(400, () -> ShadowDialog.getLatestDialog() != preview && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(400, () -> { // "Sync now", once the import's run has ended and the row takes taps again, opens the report
            // The tap repeats on every poll until the report fragment exists.
            row(rows, app.getString(R.string.trakt_sync_now_button)).performClick();
            ShadowLooper.idleMainLooper();
            return screen.getChildFragmentManager().findFragmentByTag("privavia_sync_report") != null;
        });
        // The report is a DialogFragment under the screen's child fragment manager; requireDialog
        // gives its dialog.
        Dialog report = ((androidx.fragment.app.DialogFragment) screen.getChildFragmentManager().findFragmentByTag("privavia_sync_report")).requireDialog();
        RecyclerView reportRows = report.findViewById(R.id.privaviaScreenRows);
        View entry = waitForValue(() -> {
            // Scrolls to the last row on every poll, because rows are bound only after the list
            // lays out at that position.
            reportRows.scrollToPosition(reportRows.getAdapter().getItemCount() - 1);
            return row(reportRows, app.getString(R.string.privavia_watchlist_add));
        });
        assertTrue(texts(entry).contains(app.getString(R.string.privavia_report_pending)));
        waitFor(400, () -> { // the run's counts, and no longer running
            String summary = texts(report.findViewById(R.id.privaviaScreenDescription));
            // The summary must show the counts 1, 0, 1, 0, 0, 0, 0 and no longer the running
            // label.
            return summary.contains(app.getString(R.string.privavia_report_summary, 1, 0, 1, 0, 0, 0, 0))
                    && !summary.contains(app.getString(R.string.trakt_sync_status_running));
        });

        // A failed send of the queued change (a server error) stores its retry: one attempt and the next try's time.
        PrivaViaRepository repository = PrivaViaRepository.getInstance(app);
        // The session's maxSize, currentSize and store fields key the outbox queries below.
        LatencyCache session = new AuthStore(app).getSession(ids[0]);
        // The first outbox row for this session is the change queued from the details screen.
        PrivaViaOutboxEntity queued = onWorker(() -> (PrivaViaOutboxEntity) repository.getDao().findOutbox(session.maxSize, session.currentSize, (String) session.store).get(0));
        onWorker(() -> {
            // Runs the outbox update in the database with a retryable 500 error and
            // 4_000_000_000_000L as the next try time.
            repository.runInDatabase(session, new OutboxUpdateTask(new PrivaViaOutboxWorker(repository), session, queued,
                    new PrivaViaException(500, 0L, "http_500", true), 4_000_000_000_000L, false, false));
            return null;
        });
        // Reads the row again by its query, to see what the update stored.
        PrivaViaOutboxEntity stored = onWorker(() -> repository.getDao().findOutboxEntry(session.maxSize, session.currentSize, (String) session.store, queued.query));
        assertEquals(1, stored.attempts);
        // generation holds the next try time that was passed in.
        assertEquals(4_000_000_000_000L, stored.generation);
    }

    /** The platform's "AndroidKeyStore" for the test: AES keys made by alias, kept in memory. */
    public static final class TestKeyStore extends Provider {
        /**
         * Keys by alias, shared by Generator and Store and by every instance, since the map is
         * static.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        /**
         * The JCA finds the "KeyStore.AndroidKeyStore" and "KeyGenerator.AES" entries and creates
         * the named classes by reflection, which is why they are public static classes with
         * no-argument constructors.
         */
        public TestKeyStore() {
            super("AndroidKeyStore", 1.0, "test key store");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            private String alias;
            @Override protected void engineInit(SecureRandom random) {}
            /**
             * Only this init records an alias; after either of the other two, the alias stays null
             * and the key is stored under null.
             */
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
            @Override protected void engineInit(int size, SecureRandom random) {}
            /**
             * 32 random bytes make a 256-bit AES key, stored under the alias and returned.
             */
            @Override protected SecretKey engineGenerateKey() {
                byte[] key = new byte[32];
                new SecureRandom().nextBytes(key);
                SecretKey made = new SecretKeySpec(key, "AES");
                KEYS.put(alias, made);
                return made;
            }
        }

        public static final class Store extends KeyStoreSpi {
            /**
             * The password is ignored; an unknown alias gives null.
             */
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {}
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) {}
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            /**
             * store and load do nothing, so loading with a null stream succeeds.
             */
            @Override public void engineStore(OutputStream stream, char[] password) {}
            @Override public void engineLoad(InputStream stream, char[] password) {}
        }
    }

    /**
     * Idles the main looper first, so pending layout and binding are done; only bound children are
     * searched, and the first whose texts contain title is returned, or null.
     */
    private static View row(RecyclerView rows, String title) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(title)) return rows.getChildAt(i);
        }
        return null;
    }

    /**
     * A TextView gives its text, a ViewGroup its children's texts joined with newlines, and any
     * other view an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i))).append('\n');
        }
        return all.toString();
    }

    /**
     * Breadth-first over the activity's fragments and their child fragments; returns the first
     * account screen that has a view, or null before it is created.
     */
    private static PrivaViaSettingsFragment find(SettingsActivity hub) {
        ArrayList<Fragment> todo = new ArrayList<>(hub.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.remove(0);
            if (f instanceof PrivaViaSettingsFragment && f.getView() != null) return (PrivaViaSettingsFragment) f;
            todo.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }
}
