/*
 * Drives DeviceLoad's static state directly: activeBusyCount for an app on screen, lastBusyAt for
 * the last key, manualUpdateActive for a running manual update. The tests then read the caps that
 * limitRowBatch, limitBatchSize and cacheSizeLimit derive from that state, and the loop of
 * waitWhile. Robolectric's shadow clock moves time forward, so the 2.5 s key window can be crossed
 * at once.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Background work (playlist refresh, search index, M3U parse) backs off while the app is on screen
 * (BaseActivity.onStart counts it) and for 2.5 s after a key or touch (BaseActivity stamps
 * lastBusyAt), as PlaylistUpdater, SearchIndexManager and M3uParser read it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceLoadTest {

    @After
    public void resetLoad() {
        // The fields are static, so each test must set them back to idle, or the next test would
        // start under load.
        DeviceLoad.lastBusyAt.set(0);
        DeviceLoad.activeBusyCount.set(0);
        DeviceLoad.manualUpdateActive.set(false);
    }

    private static void keyPressed() {
        // Stamps the current shadow-clock time as a key press does, which opens the 2.5 s busy
        // window.
        DeviceLoad.lastBusyAt.set(SystemClock.elapsedRealtime());
    }

    @Test
    public void refreshRowBatchesShrinkOnScreenAndAfterAKeyPress() {
        // When idle, a request for 5000 rows is capped at 800. One on-screen count lowers the cap
        // to 128, and a fresh key press lowers it to 48.
        assertEquals(800, DeviceLoad.limitRowBatch(5000));
        DeviceLoad.activeBusyCount.incrementAndGet();
        assertEquals(128, DeviceLoad.limitRowBatch(5000));
        keyPressed();
        assertEquals(48, DeviceLoad.limitRowBatch(5000));
        // 2501 ms later the key window has closed, so only the on-screen cap of 128 is left.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2501));
        assertEquals(128, DeviceLoad.limitRowBatch(5000));
        // Negative requests come back as 0 here, while limitBatchSize returns them unchanged.
        assertEquals(0, DeviceLoad.limitRowBatch(-3));
    }

    @Test
    public void searchIndexBatchesHaveTheirOwnCapsAndPassNonPositiveThrough() {
        // The same three load levels give 800, 320 and 96 for the search index.
        assertEquals(800, DeviceLoad.limitBatchSize(2000));
        DeviceLoad.activeBusyCount.incrementAndGet();
        assertEquals(320, DeviceLoad.limitBatchSize(2000));
        keyPressed();
        assertEquals(96, DeviceLoad.limitBatchSize(2000));
        assertEquals(-1, DeviceLoad.limitBatchSize(-1));
    }

    @Test
    public void playlistParseCacheIsSmallerDuringAManualUpdateAndUnderLoad() {
        // The cache holds 4096 entries when idle, and each added condition shrinks it: 1024 during
        // a manual update, 512 with the app on screen as well, 128 after a key press too.
        assertEquals(4096, DeviceLoad.cacheSizeLimit());
        DeviceLoad.manualUpdateActive.set(true);
        assertEquals(1024, DeviceLoad.cacheSizeLimit());
        DeviceLoad.activeBusyCount.incrementAndGet();
        assertEquals(512, DeviceLoad.cacheSizeLimit());
        keyPressed();
        assertEquals(128, DeviceLoad.cacheSizeLimit());
    }

    @Test
    public void refreshWaitEndsAtOnceWhenCancelledOrOnTheMainThread() {
        // A check that returns false ends the wait at once with false. On the main thread the wait
        // is skipped and true comes back, even right after a key press.
        assertFalse(DeviceLoad.waitWhile(() -> false));
        keyPressed();
        assertTrue(DeviceLoad.waitWhile(() -> true));
    }

    @Test
    public void backgroundRefreshWaitStopsWhenCancelledDuringTheWait() throws Exception {
        keyPressed();
        AtomicInteger checks = new AtomicInteger();

        // supplyAsync runs the wait off the main thread, where it does loop. The check returns
        // true twice and false on its third call, so the wait ends with false after exactly three
        // checks.
        boolean carryOn = CompletableFuture.supplyAsync(() -> DeviceLoad.waitWhile(() -> checks.incrementAndGet() < 3))
                .get(10, TimeUnit.SECONDS);

        assertFalse(carryOn);
        assertEquals(3, checks.get());
    }

    @Test
    public void backgroundRefreshWaitGivesUpAfterOneAndAHalfSecondsOfKeyPresses() throws Exception {
        keyPressed();
        AtomicInteger checks = new AtomicInteger();

        boolean carryOn = CompletableFuture.supplyAsync(() -> DeviceLoad.waitWhile(() -> {
            checks.incrementAndGet();
            // Each check moves the clock on by a second and presses a key again, so the busy
            // window never closes. The assertions show three checks before waitWhile gives up
            // waiting and returns true.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
            keyPressed();
            return true;
        })).get(10, TimeUnit.SECONDS);

        assertTrue(carryOn);
        assertEquals(3, checks.get());
    }
}
