// Kinds of IndexedClickListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui2;

import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

import app.epg3.SeasonTabAdapter;

/** Kind 1 of {@link IndexedClickListener}, same shape (see /work/cp/s9/w64-2-notes.md). */
public final class IndexedClickListenerUnbuiltKinds implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;
    public IndexedClickListenerUnbuiltKinds(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        int i = this.position;
        switch (this.kind) {
            case 1: {
                SeasonTabAdapter adapter = (SeasonTabAdapter) this.target;
                VideoPlayerActivity activity = adapter.listener.activity;
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // Selection is applied before the cache refresh, so the refresh sees the new
                // episode index.
                activity.selectEpisodeIndex(i);
                activity.refreshCache();
                return;
            }
        }
    }
}
