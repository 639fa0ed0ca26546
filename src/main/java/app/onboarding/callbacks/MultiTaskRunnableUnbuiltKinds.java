// Kinds of MultiTaskRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.onboarding.callbacks;

import app.ui.ContentType;
import com.albevo.wave_iptv.SerieDetailsActivity;
import trakt.sync.MediaIds;

public final class MultiTaskRunnableUnbuiltKinds implements Runnable {
    public final Object target;
    public final int index;
    public final Object payload;
    public final boolean enabled;
    public final int kind;

    public MultiTaskRunnableUnbuiltKinds(Object target, int index, Object payload, boolean enabled, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                SerieDetailsActivity context = (SerieDetailsActivity) target;
                MediaIds mediaIds = (MediaIds) payload;

                // Writes the season's watched state through trakt sync for the TV type. The index
                // is the season number and enabled is the new state.
                context.syncManager.traktSync.setSeasonWatched(context.appContext, context.playlistId, ContentType.TV, mediaIds, enabled, index);
                break;
            }
        }
    }
}
