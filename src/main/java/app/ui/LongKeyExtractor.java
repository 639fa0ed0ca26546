/*
 * ToLongFunction whose selector picks which long value to read from the argument: a timestamp, an
 * id, a playlist id, a file's modification time or a JSON "version". The argument must be of the
 * type the selector expects, or the cast throws ClassCastException. Selectors 8 and 9 behave the
 * same. Selectors 7, 11, 12 and every other value fall to the default, which reads a
 * WatchNextItem's last engagement time.
 */
package app.ui;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.privavia.sync.ListOptions;
import app.privavia.sync.ListRecord;
import app.epg3.GroupRow;
import app.epg3.PlaylistGroupsSnapshot;
import app.epg3.TimeWindow;
import app.watchnext.WatchNextItem;

import java.io.File;
import java.util.function.ToLongFunction;

import kotlin.text.Regex;

import org.json.JSONObject;

public final class LongKeyExtractor implements ToLongFunction<Object> {
    public final int selector;

    public LongKeyExtractor(int selector) {
        this.selector = selector;
    }

    @Override // java.util.function.ToLongFunction
    public final long applyAsLong(Object obj) {
        switch (this.selector) {
            case 0:
                return ((TmdbMovieMapper) obj).timestamp;
            case 1:
                return ((EPGEntity) obj).id;
            case 2:
                return ((GroupEntity) obj).id;
            case 3:
                GroupEntity group = (GroupEntity) obj;
                Regex regex = EpgFragment.REGEX;
                return group.playlistId;
            case 4:
                PlaylistGroupsSnapshot snapshot = (PlaylistGroupsSnapshot) obj;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                return snapshot.id;
            case 5:
                return ((TimeWindow) obj).rangeStart;
            case 6:
                // File.lastModified returns 0 when the file does not exist or cannot be read.
                return ((File) obj).lastModified();
            case 8:
                // optLong returns 0 when "version" is missing or not a number.
                return ((JSONObject) obj).optLong("version");
            case 9:
                return ((JSONObject) obj).optLong("version");
            case 10:
                return ((GroupRow) obj).getId();
            case 13:
                return ((ListOptions) obj).startTime;
            case 14:
                return ((ListRecord) obj).updatedAt;
            default:
                return ((WatchNextItem) obj).lastEngagementTime;
        }
    }
}
