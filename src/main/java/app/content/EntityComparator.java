/*
 * Orders entities in one of two ways, picked by the mode passed to the constructor. Modes 0 and 1
 * cast both arguments to SerieEntity and put later release times first, using the times that
 * MyWaveLookup.parseReleaseTime derives from each entity and the shared map. Every other mode
 * casts to GroupEntity and orders by the position the map stores for each group id. Ids missing
 * from the map go last, and ties are broken by ascending id. The constructor stores the map
 * reference itself, so later changes to that map change the ordering.
 */
package app.content;

import android.os.PowerManager;

import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Comparator;
import java.util.HashMap;

public final class EntityComparator implements Comparator {

    /**
     * Selects the ordering. 0 and 1 behave identically; any other int, including negatives, uses
     * the map-position ordering.
     */
    public final int value;
    /**
     * In group modes this maps a group id (Long) to an Integer position. In series modes it is
     * only passed through to parseReleaseTime.
     */
    public final HashMap helperPositions;

    public EntityComparator(HashMap map, int entityComparator) {
        this.value = entityComparator;
        this.helperPositions = map;
    }

    @Override
    public final int compare(Object entityComparator, Object entity) {
        switch (this.value) {
            case 0: {
                SerieEntity first = (SerieEntity) entityComparator;
                SerieEntity second = (SerieEntity) entity;
                HashMap positions = helperPositions;

                long secondMillis = MyWaveLookup.parseReleaseTime(second, positions);
                long firstMillis = MyWaveLookup.parseReleaseTime(first, positions);
                // The arguments are swapped so the result is descending. For example, if the first
                // time is 100 and the second is 200, Long.compare(200, 100) is positive, so the
                // first entity sorts after the second.
                return Long.compare(secondMillis, firstMillis);
            }
            case 1: {
                SerieEntity first = (SerieEntity) entityComparator;
                SerieEntity second = (SerieEntity) entity;
                HashMap positions = helperPositions;

                long secondMillis = MyWaveLookup.parseReleaseTime(second, positions);
                long firstMillis = MyWaveLookup.parseReleaseTime(first, positions);
                return Long.compare(secondMillis, firstMillis);
            }
            case 2: {
                GroupEntity first = (GroupEntity) entityComparator;
                GroupEntity second = (GroupEntity) entity;
                HashMap positions = helperPositions;
                Long firstId = first.getId();
                // Unmapped ids get Integer.MAX_VALUE so they sort after every mapped group. For
                // example, with positions {5→0}, ids 5 and 9 compare as compare(0, MAX_VALUE) < 0,
                // so group 5 comes first.
                Integer missing = Integer.MAX_VALUE;
                int byPosition = Integer.compare((Integer) positions.getOrDefault(firstId, missing),
                        (Integer) positions.getOrDefault(second.getId(), missing));
                int result = byPosition;
                // Equal positions, including two unmapped ids, fall back to id order, so two
                // groups tie only when their ids are equal.
                if (byPosition == 0) {
                    result = Long.compare(first.getId(), second.getId());
                }

                return result;
            }
            default: {
                // Gives the same ordering as mode 2.
                GroupEntity first = (GroupEntity) entityComparator;
                GroupEntity second = (GroupEntity) entity;
                // static field read; the value is not used
                PowerManager.WakeLock wakeLock = UpdateService.wakeLock2;
                HashMap positions = helperPositions;
                Long firstId = first.getId();
                Integer missing = Integer.MAX_VALUE;
                int byPosition = Integer.compare((Integer) positions.getOrDefault(firstId, missing),
                        (Integer) positions.getOrDefault(second.getId(), missing));
                int result = byPosition;
                if (byPosition == 0) {
                    result = Long.compare(first.getId(), second.getId());
                }

                return result;
            }
        }
    }
}
