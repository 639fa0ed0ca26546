/*
 * One Predicate class whose constructor value picks which unrelated test test() runs. Each branch
 * casts its argument to the type it expects, so passing the wrong kind of object throws
 * ClassCastException. Value 11 and every value without its own case, negatives included, run a
 * low-saturation check: 11 reads a ThemeMode's swatch and the others read a ColorSwatch directly.
 */
package app.ui;

import android.graphics.Color;

import app.core.AppUtils;
import app.net.Cea608Formats;
import app.playback.TrackOption;
import app.sync3.SyncState;
import app.sync3.WatchHistoryEntry;
import app.theme2.ColorSwatch;
import app.theme2.ThemeMode;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.concurrent.Future;
import java.util.function.Predicate;

public final class GroupFilter implements Predicate {
    private final int kind;

    public GroupFilter(int value) {
        this.kind = value;
    }

    public boolean test(Object t) {
        // Starts true so that the custom-group and id branches only have to clear it when their
        // check fails.
        boolean z = true;
        switch (this.kind) {
            case 0: {
                TmdbMovieMapper movie = (TmdbMovieMapper) t;
                // True outside the open range 0 to 100. A rating of 0 or 100 passes and 50 fails,
                // while NaN fails because both comparisons are false.
                if (movie.rating <= 0.0d || movie.rating >= 100.0d) {
                    return true;
                }
                return false;
            }
            case 1: {
                TmdbMovieMapper movie2 = (TmdbMovieMapper) t;
                if (movie2.rating <= 0.0d || movie2.rating >= 100.0d) {
                    return true;
                }
                return false;
            }
            case 2: {
                Future<?> future = (Future) t;
                return future.isDone();
            }
            case 3: {
                GroupEntity group = (GroupEntity) t;
                return AppUtils.isAllLiveGroup(group);
            }
            case 4: {
                GroupEntity g = (GroupEntity) t;
                // A null group fails here instead of throwing.
                if (g == null || !g.isCustom()) {
                    z = false;
                }
                return z;
            }
            case 5: {
                GroupEntity g2 = (GroupEntity) t;
                if (g2 == null || !g2.isCustom()) {
                    z = false;
                }
                return z;
            }
            case 6: {
                GroupEntity g3 = (GroupEntity) t;
                if (g3 == null || !g3.isCustom()) {
                    z = false;
                }
                return z;
            }
            case 7: {
                GroupEntity g4 = (GroupEntity) t;
                // Passes only a non-null group whose id equals -1000.
                if (g4 == null || g4.getId() != -1000) {
                    z = false;
                }
                return z;
            }
            case 8: {
                TrackOption option = (TrackOption) t;
                return !Cea608Formats.isAccepted(option.getFormat());
            }
            case 9: {
                SyncState local = (SyncState) t;
                // A null contentType also passes, since "tv".equals(null) is false.
                return !"tv".equals(local.contentType);
            }
            case 10: {
                WatchHistoryEntry entry = (WatchHistoryEntry) t;
                return !"tv".equals(entry.contentType);
            }
            case 11: {
                ColorSwatch s = ((ThemeMode) t).swatch;
                float[] hsv = new float[3];
                Color.colorToHSV(s.color, hsv);
                // Saturation from colorToHSV runs from 0 to 1. A gray such as 0x808080 has 0 and
                // passes, while a pure red has 1 and fails.
                return hsv[1] <= 0.18f;
            }
            default: {
                ColorSwatch s2 = (ColorSwatch) t;
                float[] hsv2 = new float[3];
                Color.colorToHSV(s2.color, hsv2);
                return hsv2[1] <= 0.18f;
            }
        }
    }
}
