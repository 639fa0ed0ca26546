package com.albevo.wave_iptv.workers;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.work.WorkManager;
import com.albevo.wave_iptv.AppDatabase;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The scheduled refresh of an Xtream playlist: UpdateWorker's recovery run, as WorkManager runs it, steps through
 * films, series and channels of the changed player API on 127.0.0.1: new rows stored, changed renamed, removed gone.
 */
@RunWith(RobolectricTestRunner.class)
public class XtreamScheduledRefreshTest {

    @Test
    public void scheduledRunRefreshesXtreamContent() throws Exception {
        HttpServer server = XtreamButtonRefreshTest.serve();
        Application app = RuntimeEnvironment.getApplication();
        UpdateWorkerScheduledRefreshTest.startWorkManager(app);
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = call(() -> XtreamButtonRefreshTest.seed(app, db, server));
        ShadowLooper.idleMainLooper();
        try {
            UpdateWorkerScheduledRefreshTest.scheduleNextMinute(app, ids);
            // WorkManager's clock passes the recovery run's delay (the slot, then 15 minutes); its content steps end in the EPG follow-up.
            UpdateWorkerScheduledRefreshTest.runDueWork(Duration.ofMinutes(17), () -> !call(() -> WorkManager.getInstance(app)
                    .getWorkInfosForUniqueWork("auto_update_followup_" + ids[1]).get()).isEmpty());
            assertEquals(XtreamButtonRefreshTest.STORED, call(() -> XtreamButtonRefreshTest.content(db, ids)));
        } finally {
            server.stop(0);
        }
    }
}
