package com.albevo.wave_iptv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import account.PremiumManager;
import account.SessionManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import java.util.Date;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Setup blocks shared by the job tests (waves 162-164): waiting, off-main DB work, seeding, the premium grant. */
public final class JobTestSupport {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private JobTestSupport() {
    }

    /** Runs the work on one background thread and waits for it (Room refuses main-thread queries). */
    public static <T> T onWorker(Callable<T> work) throws Exception {
        return WORKER.submit(work).get();
    }

    /** onWorker for lambdas that can't throw (row readers in waits): a failure comes back as a RuntimeException. */
    public static <T> T call(Callable<T> work) {
        try {
            return onWorker(work);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Idles the main looper until done holds, 200 tries 25 ms apart. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(200, done);
    }

    /** Idles the main looper until done holds, at most tries times 25 ms apart; then fails with "timed out". */
    public static void waitFor(int tries, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /**
     * Idles the main looper 100 ms at a time (400 steps) until value gives non-null, and returns that; else fails.
     * Each step also waits 50 ms of real time for the program's background threads (about 20 s in all, as a loaded CI machine needs).
     */
    public static <T> T waitForValue(Supplier<T> value) throws InterruptedException {
        for (int step = 0; step < 400; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        fail("nothing shown in time");
        return null;
    }

    /** The test's own premium grant (a lifetime purchase); billing itself answers unpaid. */
    public static void grantPremium(Context context) {
        PremiumManager.getInstance(context).grantPremium(null, "lifetime", null, true, null);
    }

    /** PremiumManager is a process-wide singleton: a grant must not outlive its test. */
    public static void resetPremium(Context context) {
        PremiumManager.getInstance(context).resetPremium(false);
    }

    /**
     * The profile "Home" and its active M3U playlist "Test" as the M3U import stores them; returns {userId, playlistId}.
     * Call off the main thread.
     */
    public static long[] seedM3uUserAndPlaylist(AppDatabase db) {
        UserEntity user = new UserEntity();
        user.setName("Home");
        user.setAvatar("profil55");
        long userId = db.userDao().insertUser(user);
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setUserOwnerId(userId);
        playlist.setName("Test");
        playlist.setType("M3U");
        playlist.setServerUrl("http://127.0.0.1:9/list.m3u");
        playlist.setActive(true);
        playlist.setDisplayOrder(0);
        playlist.setAddedDate(new Date());
        return new long[] {userId, db.playlistDao().insertPlaylist(playlist)};
    }

    /**
     * The profile "Parent", its active m3u playlist "Home", the VOD group "Action" holding films 101 "Night Train"
     * (added 2) and 102 "Blue Harbour" (added 1), put into films, then the session on them; returns {userId, playlistId}.
     */
    public static long[] seedFilmsAndSession(Context app, ArrayList<FilmEntity> films) throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        long userId = onWorker(() -> db.userDao().insertUser(new UserEntity("Parent", "profil55")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setUserOwnerId(userId);
        playlist.setName("Home");
        playlist.setType("m3u");
        playlist.setServerUrl("http://127.0.0.1/list.m3u");
        playlist.setActive(true);
        playlist.setAddedDate(new Date());
        long playlistId = onWorker(() -> db.playlistDao().insertPlaylist(playlist));
        GroupEntity group = onWorker(() -> db.groupDao().getOrCreateGroup(playlistId, "7", "Action", "VOD", userId, true));
        films.add(film(101, "Night Train", userId, playlistId, group.getId(), 2));
        films.add(film(102, "Blue Harbour", userId, playlistId, group.getId(), 1));
        onWorker(() -> { db.filmDao().insertFilms(films); return null; });
        if (!onWorker(() -> SessionManager.getInstance(app).activateSession(userId, playlistId))) {
            throw new AssertionError("session not activated");
        }
        return new long[] {userId, playlistId};
    }

    /** userId signed in to Trakt (a live session, its first import done), premium granted, as the Trakt jobs need. */
    public static void signInToTrakt(Context app, long userId) throws Exception {
        new trakt.sync.TraktAuthStore(app).saveSession(userId, System.currentTimeMillis() + 86_400_000L, "tok", "r", "viewer", "viewer");
        onWorker(() -> { new trakt.sync.TraktSyncManager(app).saveLastImport(userId); return null; });
        grantPremium(app);
    }

    /** seedFilmsAndSession, film 101 with TMDB id 601, and its user signed in to Trakt; returns {userId, playlistId}. */
    public static long[] seedTraktFilmUser(Context app) throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = seedFilmsAndSession(app, new ArrayList<>());
        onWorker(() -> {
            FilmEntity film = db.filmDao().findFilm(101, ids[0], ids[1]);
            film.trailerUrl = "601"; // the film's TMDB id
            db.filmDao().updateFilm(film);
            return null;
        });
        signInToTrakt(app, ids[0]);
        return ids;
    }

    /** The LIVE channel number i of a group, with the fields the M3U import sets (owner, playlist, group, order). */
    public static ChaineTVEntity liveChannel(int i, String name, GroupEntity group, long userId, long playlistId) {
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.id = 100 + i;
        channel.playlistId = userId;
        channel.sourceId = playlistId;
        channel.setName(name);
        channel.streamUrl = "http://127.0.0.1:9/live/" + i + ".ts";
        channel.groupName = group.originalName;
        channel.lastSeen = group.id;
        channel.setEpgName(group.categoryId);
        channel.quality = group.order;
        channel.previousNumber = i;
        channel.lastPosition = i;
        channel.position = (int) (System.currentTimeMillis() / 1000);
        return channel;
    }

    /** A film row with the fields the M3U import sets (stream URL, owner, playlist, group, genre, added order). */
    public static FilmEntity film(int id, String title, long userId, long playlistId, long groupId, int added) {
        FilmEntity film = new FilmEntity();
        film.type = id;
        film.title = title;
        film.originalTitle = "http://127.0.0.1/movie/u/p/" + id + ".mp4";
        film.startTime = userId;
        film.endTime = playlistId;
        film.fileSize = groupId;
        film.setGenre("Action");
        film.episodeCount = added;
        return film;
    }

    /** Opens the onboarding with the splash's intent and presses Next three times, to its connection slide. */
    public static AppIntroActivity openConnectionSlide(Context app) {
        Intent intent = new Intent(app, AppIntroActivity.class)
                .putExtra("networkConnected", true).putExtra("skip_welcome_slide", false);
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.view.View next = intro.findViewById(com.github.appintro.R.id.next);
        for (int i = 0; i < 3; i++) {
            next.performClick();
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the connection slide is not shown", intro.connectionMenuFragment.getView());
        return intro;
    }

    // Views a user must see whole
    /** Whether a TextView under view that reads text is shown, has a size and lies whole within the window. */
    public static boolean wholeOnScreen(android.view.View view, String text) {
        android.graphics.Rect seen = new android.graphics.Rect();
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                    && seen.width() == view.getWidth() && seen.height() == view.getHeight();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (wholeOnScreen(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** A remote key on screen: an arrow no view uses moves focus as the framework does (to the default focus when none has it). */
    public static void press(android.app.Activity screen, int key) {
        android.view.View root = screen.getWindow().getDecorView(), focused = root.findFocus();
        if (!screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key)) && key == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
            android.view.View next = focused == null ? null : focused.focusSearch(android.view.View.FOCUS_DOWN);
            if (focused == null) root.restoreDefaultFocus(); else if (next != null) next.requestFocus(android.view.View.FOCUS_DOWN);
        }
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key));
        ShadowLooper.idleMainLooper();
    }

    /** A key pressed on a TV remote: down and up through the window; an arrow no view uses moves focus as the framework does. */
    public static void press(android.view.View root, int key, int direction) throws InterruptedException {
        android.view.View focused = root.findFocus();
        if (!root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key)) && direction != 0) focused.focusSearch(direction).requestFocus(direction);
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key));
        waitForValue(() -> true);
    }
}
