/*
 * Checks that the guide's delete action on a completed recording removes both its database row and
 * its file. The test writes a four-byte file into the first recording directory and stores a
 * COMPLETED recording that points at it. It then builds the card the action reads, carrying the
 * row id and the output path. The action runs with premium granted, and the test polls until the
 * file is gone and the row can no longer be found.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;

import android.app.Application;
import app.recording.RecordingUtils;
import app.callbacks.BadgeType;
import app.callbacks.CardStatus;
import app.callbacks.ChannelTab;
import app.callbacks.TvMyWaveItem;
import app.epg3.RecordingActionCallback;
import com.albevo.wave_iptv.entity.RecordingEntity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 35 (delete): in the guide (started as LiveLaunchTest starts it), a done recording's delete action
 * (RecordingActionCallback kind 2, the card menu's delete) removes its entry and its file; it needs premium.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideRecordingDeleteTest {

    @Test
    public void deletingARecordingRemovesItsEntryAndFile() throws Exception {
        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        Application app = RuntimeEnvironment.getApplication();
        // get(0) is the first directory the app records into; its parent directories are created
        // in case they do not exist yet.
        File file = new File(RecordingUtils.INSTANCE.getRecordingDirs(app).get(0), "news.ts");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
        RecordingEntity done = new RecordingEntity();
        done.userId = LiveLaunchTest.userId;
        done.playlistId = LiveLaunchTest.playlistId;
        done.channelId = 100;
        done.title = "News at Now";
        done.status = "COMPLETED";
        done.outputPath = file.getAbsolutePath();
        // Matches the four bytes written above.
        done.bytesRecorded = 4;
        AppDatabase db = AppDatabase.getInstance(app);
        long id = call(() -> db.recordingDao().insertRecording(done));
        // The card id is "r" plus the row id, and the row id is passed again further along so the
        // action can find the entry.
        TvMyWaveItem card = new TvMyWaveItem("r" + id, ChannelTab.RECORDINGS_COMPLETED, BadgeType.RECORDING_COMPLETED,
                done.userId, done.playlistId, 100, null, -1L, false, "News One", null, null, done.outputPath, done.title,
                null, null, done.title, null, 0L, 0L, null, null, null, null, CardStatus.SUCCESS, -1L, id, done.status,
                4L, null, null, 0L, 0L, null, false, false);
        JobTestSupport.grantPremium(app);
        try {
            // Kind 2 is the delete action.
            new RecordingActionCallback(guide, card, 2).invoke();
            waitForValue(() -> !file.exists() && call(() -> db.recordingDao().findRecordingById(id)) == null ? true : null);
        } finally {
            // Reset in finally so a failed wait leaves no grant behind.
            JobTestSupport.resetPremium(app);
        }
    }
}
