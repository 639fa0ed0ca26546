/*
 * Runs one of two jobs chosen by mode. Mode 0 reads the database to build the option list for the
 * EPG assignment dialog. The list holds the edited channel and each other channel of the same
 * playlist whose normalized tvg id equals its own. The list and channelName then go to a
 * RenameDialogRunnable through the fragment's runOnUiThreadIfAttached. Any other mode shows a
 * toast that formats channelName into an auto-applied message; it calls requireContext, so the
 * fragment must be attached when that mode runs.
 */
package app.epg3;

import android.text.TextUtils;

import app.content.EpgChannelMatcher;
import app.content.IntKeyExtractor;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import app.ui.EntityMapper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wavetvplayer.R;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Comparator;

public final class AssignmentAutoSearchTask implements Runnable {
    public final int mode;
    public final EpgChannelAssignmentEditorFragment fragment;
    public final String channelName;

    public AssignmentAutoSearchTask(EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment, String channelName, int mode) {
        this.mode = mode;
        this.fragment = epgChannelAssignmentEditorFragment;
        this.channelName = channelName;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment = this.fragment;
                EpgChannelMatcher epgChannelMatcher = epgChannelAssignmentEditorFragment.epgRepository;
                long userId = epgChannelAssignmentEditorFragment.userId;
                long playlistId = epgChannelAssignmentEditorFragment.playlistId;
                int localChannelId = epgChannelAssignmentEditorFragment.localChannelId;
                AppDatabase appDatabase = epgChannelMatcher.database;
                ArrayList channelOptions;
                // All three ids must be positive. A zero or negative user, playlist or channel id
                // yields an empty list, which is still handed to the dialog.
                if (userId > 0 && playlistId > 0 && localChannelId > 0) {
                    ChaineTVEntity channel = appDatabase.channelDao().findChannel(localChannelId, userId, playlistId);
                    // A channel id that is not found for this user and playlist also gives an
                    // empty list.
                    if (channel == null) {
                        channelOptions = new ArrayList<>();
                    } else {
                        // Both this key and each candidate's key go through normalizeEpgId, so
                        // they are compared in the same normalized form.
                        String epgKey = StringUtils.normalizeEpgId(channel.tvgId);
                        channelOptions = new ArrayList<>();
                        // With an empty normalized key, this single entry is the whole list and no
                        // sort runs.
                        channelOptions.add(EpgChannelMatcher.toOption(channel, true));
                        if (!TextUtils.isEmpty(epgKey)) {
                            // Offer the other channels of the playlist that share the same EPG id.
                            ArrayList channels = appDatabase.channelDao().getChannels(userId, playlistId);
                            int size = channels.size();
                            int index = 0;
                            while (index < size) {
                                Object item = channels.get(index);
                                // The index advances before the entry is examined, so a skipped or
                                // null row cannot stall the loop.
                                index++;
                                ChaineTVEntity other = (ChaineTVEntity) item;
                                // Null rows and the edited channel itself are skipped, so the
                                // edited channel is never listed twice.
                                if (other != null && other.id != localChannelId && TextUtils.equals(epgKey, StringUtils.normalizeEpgId(other.tvgId))) {
                                    channelOptions.add(EpgChannelMatcher.toOption(other, false));
                                }
                            }
                            // The edited channel sorts first, then the others by label, then by id.
                            channelOptions.sort(Comparator.comparing(new EntityMapper(10)).thenComparing(new EntityMapper(11))
                                    .thenComparingInt(new IntKeyExtractor(7)));
                        }
                    }
                } else {
                    channelOptions = new ArrayList<>();
                }
                // Every path through mode 0 reaches this call, so the dialog always gets a list,
                // possibly empty, never null.
                epgChannelAssignmentEditorFragment.runOnUiThreadIfAttached(new RenameDialogRunnable(epgChannelAssignmentEditorFragment, this.channelName, channelOptions, 0));
                return;
            default:
                Fragment fragment = this.fragment;
                PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.epg_channel_assignment_dialog_auto_applied, this.channelName), 0).show();
                return;
        }
    }
}
