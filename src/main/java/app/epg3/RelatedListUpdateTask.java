/*
 * A Runnable that passes a list, a film entity and a start and end position to the activity's
 * updateRelatedList. Both kind branches make the same call with the captured arguments. A later
 * run passes exactly the values given to the constructor, including the same list reference.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class RelatedListUpdateTask implements Runnable {

    public final int kind;
    public final VideoPlayerActivity activity;
    public final ArrayList list;
    public final FilmEntity entity;
    public final long startPos;
    public final long endPos;

    public RelatedListUpdateTask(VideoPlayerActivity videoPlayerActivity, ArrayList arrayList, FilmEntity filmEntity, long startPos, long endPos, int kind) {
        this.kind = kind;
        this.activity = videoPlayerActivity;
        this.list = arrayList;
        this.entity = filmEntity;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // startPos and endPos are passed on as given, with no range check here.
                this.activity.updateRelatedList(this.list, this.entity, this.startPos, this.endPos);
                return;
            }
            default: {
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                this.activity.updateRelatedList(this.list, this.entity, this.startPos, this.endPos);
                return;
            }
        }
    }
}
