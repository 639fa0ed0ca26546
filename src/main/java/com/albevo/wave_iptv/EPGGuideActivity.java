/*
 * Hosts a programme guide screen with a preview player, a vertical channel list and a horizontal
 * timeline, both lists sharing one scroll listener. onResume places a current-time indicator from
 * the minute of the hour and posts an updater task, which onPause removes; onDestroy releases the
 * player. populateTimeline builds half-hour labels between two instants, records the start in a
 * static field and installs the labels as the timeline adapter. showProgramInfo fills in one
 * entry's name, description and formatted times.
 */
package com.albevo.wave_iptv;

import app.callbacks.ScrollDispatcher;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import app.ui.adapter.PreviewAdapter;

import app.jalmevan.TaskRunner;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.dispatch3.TaskDispatcher;

import app.epg3.GroupListAdapter;

import app.core.AppUtils;

import app.net.PlaybackHelper;

import app.core.DeviceUiUtils;

public class EPGGuideActivity extends BaseActivity {
    public ExoPlayer player;
    public PlayerView playerView;
    public RecyclerView channelList;
    public PreviewAdapter epgAdapter;

    // Handler for the current time indicator
    public final Handler scrollHandler = new Handler();
    /**
     * Posted to scrollHandler in onResume and removed in onPause, so pending runs are cancelled
     * while the activity is paused.
     */
    public final TaskDispatcher indicatorUpdater = new TaskDispatcher(this, 3);

    // Timeline start
    public static Date timelineStart;

    // ================= Activity Lifecycle =================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_guide);

        playerView = findViewById(R.id.player_view_epg);
        String streamUrl = getString(R.string.text_url_du_flux_vido_ici);
        DeviceUiUtils.applyDisplayWorkaround(this);
        // The player is built with the media source factory from PlaybackHelper rather than the
        // default one.
        MediaSource.Factory factory = PlaybackHelper.createDefaultMediaSourceFactory(this);
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(factory)
                .build();

        playerView.setPlayer(player);
        // Playback starts only when the string resource holds a non-empty URL; otherwise the
        // player stays idle with no media item.
        if (streamUrl != null && !streamUrl.isEmpty()) {
            MediaItem mediaItem = MediaItem.fromUri(streamUrl);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);
        }
        RecyclerView timelineListView = findViewById(R.id.rvTimeline);
        RecyclerView rvTimeline = findViewById(R.id.rvTimeline);
        RecyclerView rvChannels = findViewById(R.id.rvChannelList);

        ArrayList<RecyclerView> scrolledViews = new ArrayList<>();
        scrolledViews.add(rvTimeline);
        scrolledViews.add(rvChannels);

        // One dispatcher instance is registered on both lists and given both lists as its target,
        // so scroll events from either list reach the same object.
        ScrollDispatcher syncScrollListener = new ScrollDispatcher();
        syncScrollListener.target = scrolledViews;
        for (RecyclerView view : scrolledViews) {
            view.addOnScrollListener(syncScrollListener);
        }

        channelList = findViewById(R.id.rvChannelList);
        LinearLayoutManager channelLayout = new LinearLayoutManager(this);
        channelList.setLayoutManager(channelLayout);
        LinearLayoutManager timelineLayout = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        timelineListView.setLayoutManager(timelineLayout);
        // The timeline starts with an empty adapter until populateTimeline replaces it.
        GroupListAdapter timelineAdapter = new GroupListAdapter(new ArrayList(), this);
        timelineListView.setAdapter(timelineAdapter);
        // The recovered guide load task is in EPGGuideActivityUnbuiltKinds: nothing starts
        // this activity, and the load needs classes that exist nowhere in the tree.
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releasing the player and clearing the field means a second call skips the release.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        scrollHandler.removeCallbacks(indicatorUpdater);
    }

    @Override
    public final void onResume() {
        super.onResume();

        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        float textWidth1 = 200.0F;
        // Each minute maps to about 13.33 px, so a 30-minute cell is 400 px, and a 200 px base
        // offset is added. At minute 47: 47 % 30 = 17, 17 × 13.333333 ≈ 226.67, plus 200 gives
        // 426.67, which is truncated to a left margin of 426.
        float cellSize = 13.333333F;
        int minutesSinceHalfHour = minute % 30;
        float offset = (cellSize * minutesSinceHalfHour) + textWidth1;
        View indicator = findViewById(R.id.currentTimeIndicator);
        if (indicator != null) {
            ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
            // The cast requires the indicator's parent to be a RelativeLayout; any other parent
            // would throw ClassCastException.
            RelativeLayout.LayoutParams paramsIndicator = (RelativeLayout.LayoutParams) layoutParams;
            paramsIndicator.setMargins((int) offset, 0, 0, 0);
            indicator.setLayoutParams(paramsIndicator);
        }
        scrollHandler.post(indicatorUpdater);
    }


    public final void showProgramInfo(EPGEntity program) {
        TextView tvName = findViewById(R.id.tvProgramName);
        TextView tvDescription = findViewById(R.id.tvProgramDescription);
        TextView tvTime = findViewById(R.id.tvProgramTime);
        tvName.setText(program.programName);
        tvDescription.setText(program.description);

        // Times are expected as 14 digits, a space and a numeric zone offset. A string that fails
        // to parse shows the unknown-times resource instead.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat(AppUtils.getTimeFormatPattern(this), Locale.getDefault());
        try {
            String startTimeStr = program.startTime;
            String endTimeStr = program.endTime;
            Date startDate = inputFormat.parse(startTimeStr);
            Date endDate = inputFormat.parse(endTimeStr);
            String timeInfo = outputFormat.format(startDate) + " - " + outputFormat.format(endDate);
            tvTime.setText(timeInfo);
        } catch (ParseException e) {
            e.printStackTrace();
            tvTime.setText(getString(R.string.validation_horaires_inconnus));
        }
    }

    // ================= Update Timeline (Populate rvTimeline) =================
    public static void populateTimeline(EPGGuideActivity guide, long startMillis, long endMillis) {
        ArrayList<String> timeSlots = new ArrayList<>();
        if (startMillis <= endMillis) {
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(startMillis);
            // A start that is not on the hour is moved up to the next whole hour; its seconds and
            // milliseconds are kept.
            if (startCal.get(Calendar.MINUTE) != 0) {
                startCal.add(Calendar.HOUR, 1);
                startCal.set(Calendar.MINUTE, 0);
            }
            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(endMillis);

            SimpleDateFormat timeFormat = new SimpleDateFormat(AppUtils.getTimeFormatPattern(guide), Locale.getDefault());
            DateFormat dateFormat = AppUtils.createDateFormat(3, guide);

            // Slots step by 30 minutes and include the end when it falls exactly on a slot. A
            // start of 21:10:00 and an end of 23:00:00 give 22:00, 22:30 and 23:00. A start after
            // the end leaves the list empty.
            while (!startCal.after(endCal)) {
                String timeStr = timeFormat.format(startCal.getTime());
                // Midnight slots get the date prefixed, so the change of day shows in the
                // timeline.
                if (startCal.get(Calendar.HOUR_OF_DAY) == 0 && startCal.get(Calendar.MINUTE) == 0) {
                    String dateStr = dateFormat.format(startCal.getTime());
                    timeSlots.add(dateStr + " " + timeStr);
                } else {
                    timeSlots.add(timeStr);
                }
                startCal.add(Calendar.MINUTE, 30);
            }
        }

        // This is set even when the list is empty, and it uses startMillis before rounding to the
        // hour.
        timelineStart = new Date(startMillis);
        RecyclerView rvTimeline = guide.findViewById(R.id.rvTimeline);
        rvTimeline.setLayoutManager(new LinearLayoutManager(guide, RecyclerView.HORIZONTAL, false));
        GroupListAdapter timelineAdapter = new GroupListAdapter(timeSlots, guide);
        rvTimeline.setAdapter(timelineAdapter);

        // The task receives the slot list and the timeline view, and runs on the UI thread after
        // this method returns.
        rvTimeline.post(new TaskRunner(guide, timeSlots, rvTimeline, 17));
    }
}
