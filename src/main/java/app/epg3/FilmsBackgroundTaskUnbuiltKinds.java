// Kind 1 of FilmsBackgroundTask (the FilmsActivity constructor with a Handler and an executor: a group list reload posted as TaskRunnable kind 15), which nothing in this tree builds either (the only callers of the FilmsActivity constructors pass kinds 2 and 3) and which cannot compile here (PlaylistDao has no getEntries); set apart as it is, out of the build.
package app.epg3;

import android.os.Handler;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.concurrent.ExecutorService;

public final class FilmsBackgroundTaskUnbuiltKinds {
    public final int type;

    public final Object context;
    public final long id;
    public final Object text;
    public final boolean flag;
    public final Object payload;

    public FilmsBackgroundTaskUnbuiltKinds(FilmsActivity context, long id, Object text, boolean flag, Object payload, int action) {
        this.type = action;
        this.context = context;
        this.id = id;
        this.text = text;
        this.flag = flag;
        this.payload = payload;
    }

    public final void run() {
        switch (type) {
            case 1:
                FilmsActivity act4 = (FilmsActivity) context;
                Handler countryHandler = (Handler) text;
                ExecutorService exec = (ExecutorService) payload;
                java.util.ArrayList appFilms = new java.util.ArrayList();
                try {
                    // On failure the list stays empty, so the handler still receives a post.
                    appFilms = act4.database.playlistDao().getEntries(id);
                } catch (Exception e) {
                }
                long activeGroupId = act4.getActiveGroupId();
                countryHandler.post(new androidx.media3.common.video.TaskRunnable(act4, appFilms, activeGroupId, 15));
                // When flag is set this task shuts the executor down, so nothing may be submitted
                // to it afterwards.
                if (flag) {
                    exec.shutdown();
                }
                break;
        }
    }
}
