// A member of EpgChannelAssignmentListFragment that nothing in this tree calls and that cannot compile here: it reads ChaineTVDao.getChannelsByType(long, String) and getChannels(long) returning ChannelAssignment rows, which the DAO has under no name (another version of the DAO); set apart as it is, out of the build.
package com.albevo.wave_iptv;

import android.content.Context;

import app.model.ChannelAssignment;
import app.ui.GroupFilter;

import java.util.ArrayList;
import java.util.List;

abstract class EpgChannelAssignmentListFragmentUnbuiltKinds {
    Context appContext;
    long playlistId;

    /**
     * Загружает LIVE-каналы плейлиста из БД; если их нет — все каналы плейлиста.
     */
    public final List<ChannelAssignment> loadChannelsFromDb() {
        // Stays null until onViewCreated passes its id checks, so earlier calls get an empty list.
        Context appCtx = appContext;
        if (appCtx == null) {
            return new ArrayList<>();
        }
        try {
            AppDatabase db = AppDatabase.getInstance(appCtx);
            ArrayList<ChannelAssignment> rows = db.channelDao()
                .getChannelsByType(playlistId, "LIVE");
            // LIVE channels are preferred. All channels of the playlist are used only when there
            // are no LIVE rows.
            if (!rows.isEmpty()) {
                ArrayList<ChannelAssignment> out = new ArrayList<>(rows);
                out.removeIf(new GroupFilter(3));
                return out;
            }
            rows = db.channelDao().getChannels(playlistId);
            ArrayList<ChannelAssignment> out = new ArrayList<>(rows);
            out.removeIf(new GroupFilter(3));
            return out;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }
}
