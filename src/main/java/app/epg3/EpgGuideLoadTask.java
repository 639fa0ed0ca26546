/*
 * Builds the programme guide for every stored channel and hands it to EPGGuideActivity.
 * doInBackground reads all channels, runs ChannelGroupLoader on the IO dispatcher and blocks until
 * it returns a map keyed by source id and channel id. It then stores each channel's programme list
 * under its tvgId and widens the overall start–end range. onPostExecute runs on the UI thread and
 * publishes the map to ChannelController.cache and the activity's adapter. It draws the timeline
 * only when at least one programme gave a usable range.
 */
package app.epg3;

import android.content.Context;
import android.os.AsyncTask;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EPGGuideActivity;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import app.ui.adapter.PreviewAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import coroutines.CoroutineLauncher;
import org.threeten.bp.LocalDate;

public final class EpgGuideLoadTask extends AsyncTask {
    public final EPGGuideActivity activity;
    /**
     * Keyed by tvgId. When two channels share a tvgId, the one later in the channel list replaces
     * the earlier entry.
     */
    public final HashMap combinedEpgData = new HashMap<>();
    /**
     * The extreme starting values make the first parsed programme set both bounds. If no programme
     * parses, minStart stays above maxEnd and no timeline is drawn.
     */
    public long minStart = Long.MAX_VALUE;
    public long maxEnd = Long.MIN_VALUE;

    public EpgGuideLoadTask(EPGGuideActivity epgGuideActivity) {
        this.activity = epgGuideActivity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        EPGGuideActivity epgGuideActivity = this.activity;
        List<ChaineTVEntity> allChannels = AppDatabase.getDatabase(epgGuideActivity.getApplicationContext()).chaineTvDao().getAllChannels();
        Context applicationContext = epgGuideActivity.getApplicationContext();
        LocalDate now = LocalDate.now();
        ChannelEpgRepository loader = ChannelEpgRepository.INSTANCE;
        MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
        // runBlocking holds this background thread until the loader finishes, so the map is
        // complete before the loop reads it.
        Map map = (Map) CoroutineLauncher.runBlocking(Dispatchers.getIO(), new ChannelGroupLoader(allChannels, applicationContext, now, null));
        for (ChaineTVEntity chaineTvEntity : allChannels) {
            List list = (List) map.get(new ChannelProgramKey(chaineTvEntity.sourceId, chaineTvEntity.id));
            if (list == null) {
                // A channel with no programmes still gets an entry, an empty list, so the adapter
                // sees every channel.
                list = Collections.EMPTY_LIST;
            }
            this.combinedEpgData.put(chaineTvEntity.tvgId, list);
            // Track the overall time range covered by the programmes
            for (EPGEntity epgEntity : (List<EPGEntity>) list) {
                try {
                    // Times are expected as 14 digits of year to second, a space and a numeric
                    // zone offset. A string in any other form throws ParseException and that
                    // programme is left out of the range.
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
                    Date start = dateFormat.parse(epgEntity.startTime);
                    Date end = dateFormat.parse(epgEntity.endTime);
                    if (start != null && end != null) {
                        // Both bounds are epoch milliseconds, so programmes in different zone
                        // offsets compare correctly.
                        this.minStart = Math.min(this.minStart, start.getTime());
                        this.maxEnd = Math.max(this.maxEnd, end.getTime());
                    }
                } catch (ParseException e) {
                    // programmes with unparsable times are skipped
                }
            }
        }
        return this.combinedEpgData;
    }

    @Override
    public final void onPostExecute(Object result) {
        Map map = (Map) result;
        // The static cache is replaced with the same map the adapter gets, so both see one set of
        // data.
        ChannelController.cache = map;
        EPGGuideActivity epgGuideActivity = this.activity;
        PreviewAdapter epgProgramAdapter = epgGuideActivity.epgAdapter;
        HashMap items = (HashMap) epgProgramAdapter.items;
        // The adapter's map is cleared and refilled in place instead of swapped, so any holder of
        // that map sees the new data.
        items.clear();
        items.putAll(map);
        epgProgramAdapter.notifyDataSetChanged();
        long minStart = this.minStart;
        long maxEnd = this.maxEnd;
        // Strict comparison: a range whose start equals its end, or the untouched starting values,
        // skips populateTimeline.
        if (minStart < maxEnd) {
            EPGGuideActivity.populateTimeline(epgGuideActivity, minStart, maxEnd);
        }
    }
}
