// Statements of EpgSearchHelper's programme search that cannot compile here: the per-day schedule load of the
// allowed channels builds `new EpgLoader2(filtered, context, date, null)`, a block of another version (EpgLoader2 is
// an object in the tree; its per-channel day load takes an organisateur id whose meaning nothing shows). They stand
// here as they are, out of the build (the loop over the day buckets, word for word); the staying search groups no
// programme by channel, so it returns no programme results.
package app.epg3;

import android.content.Context;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import coroutines.CoroutineLauncher;
import org.threeten.bp.LocalDate;
import app.groups.ParentalFilter;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;

final class EpgSearchHelperUnbuiltKinds {
    // In the search's batch loop, after the day buckets are filled and before the batch's matches are read.
    static void groupByChannel(Context context, ParentalFilter ctx, long offsetMillis, List<ChaineTVEntity> filtered,
            Map<LocalDate, List<EPGEntity>> dateBuckets, Map<Long, Map<Integer, EPGEntity>> programsByChannel) {
            for (Map.Entry<LocalDate, List<EPGEntity>> entry : dateBuckets.entrySet()) {
                LocalDate date = entry.getKey();
                HashSet<Long> targetChannelIds = new HashSet<>();
                // Only loaded programs whose id appears among this bucket's entries are kept.
                for (EPGEntity en : entry.getValue()) targetChannelIds.add(en.id);

                CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                // Waits for the day schedule of the allowed channels before grouping. The result
                // is a map of id to programs.
                Map<Long, List<EPGEntity>> grouped = (Map<Long, List<EPGEntity>>)
                        CoroutineLauncher.runBlocking(
                                Dispatchers.getIO(),
                                new EpgLoader2(filtered, context, date, null)
                        );

                for (List<EPGEntity> progList : grouped.values()) {
                    for (EPGEntity prog : progList) {
                        if (!targetChannelIds.contains(prog.id) || !ctx.isAllowed(prog)) continue;
                        Map<Integer, EPGEntity> chMap = programsByChannel.get(prog.id);
                        if (chMap == null) { chMap = new LinkedHashMap<>(); programsByChannel.put(prog.id, chMap); }
                        // putIfAbsent keeps the first program seen per index across day buckets.
                        // Programs are shifted by the timezone offset before they are stored.
                        chMap.putIfAbsent(prog.index, EpgShifter.shiftEntity(prog, offsetMillis));
                    }
                }
            }
    }
}
