package app.onboarding.callbacks;

import android.app.Activity;

import java.util.HashMap;
import com.albevo.wave_iptv.entity.GroupEntity;

import org.json.JSONArray;

/**
 * Kind 0 loads series and any other value loads films. If the normal fetch throws, the full JSON
 * list is requested and imported instead. A failure in that fallback is thrown on, so the import's
 * wait for its jobs reports it as a loading error; no UI task is posted.
 */
final public class CacheLoadRunnable implements Runnable {
    public final IntroPlaylistImportTask host;
    public final HashMap playlists;
    public final int kind;

    public CacheLoadRunnable(IntroPlaylistImportTask host, HashMap playlists, int kind) { this.kind = kind; this.host = host; this.playlists = playlists; }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                HashMap playlist = playlists;
                IntroPlaylistImportTask task = host;
                Activity callbacks = task.activity;
                try {
                    task.fetchSeries((HashMap<String, GroupEntity>) playlist);

                    callbacks.runOnUiThread(new IntroNavTask(task, 1));
                } catch (Exception loadException) {
                    try {
                        JSONArray array = (JSONArray) task.client.getSeries().get();
                        task.importSeries(array, playlist);
                        callbacks.runOnUiThread(new FallbackImportTask(task, array, 1));
                    } catch (Exception fallbackException) {
                        throw new RuntimeException(fallbackException);
                    }
                }
                break;
            }
            default: {
                HashMap playlist = playlists;
                IntroPlaylistImportTask task = host;
                Activity callbacks = task.activity;
                try {
                    task.fetchFilms((HashMap<String, GroupEntity>) playlist);

                    callbacks.runOnUiThread(new IntroNavTask(task, 0));

                } catch (Exception loadException) {
                    try {
                        JSONArray array = (JSONArray) task.client.getVodStreams().get();
                        task.importFilms(array, playlist);
                        callbacks.runOnUiThread(new FallbackImportTask(task, array, 0));
                    } catch (Exception fallbackException) {
                        throw new RuntimeException(fallbackException);
                    }
                }
                break;
            }
        }
    }
}
