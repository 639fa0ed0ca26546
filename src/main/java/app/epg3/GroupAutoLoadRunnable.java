package app.epg3;

import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wavetvplayer.R;

import app.content.EpgChannelMatcher;
import app.core.PlaylistUtils;

import java.util.ArrayList;

/**
 * Kinds 2 and 3 call the repository and hand the result or the failure to runOnUi (kind 2 also
 * hands over the EPG sources). Kinds 0, 1 and 4 are those failure follow-ups.
 */
public final class GroupAutoLoadRunnable implements Runnable {
    public final int kind;
    public final EpgChannelAssignmentGroupAutoFragment fragment;

    public GroupAutoLoadRunnable(EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment, int kind) {
        this.kind = kind;
        this.fragment = epgChannelAssignmentGroupAutoFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
                fragment.setBusy(false);
                PlaylistUtils.makeToast(fragment.requireContext(), R.string.epg_channel_assignment_loading_error, 1).show();
                return;
            }
            case 1:
                this.fragment.onCandidatesLoadFailed();
                return;
            case 2: {
                EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
                try {
                    // The screen's EPG sources (fixed-source button, chip label) go first, so the
                    // proposals built later can name their source.
                    fragment.runOnUi(new EpgAssignmentTask(fragment, fragment.proposalRepository.resolveEpgSources(fragment.userId, fragment.playlistId, null), 0));
                    // Every (guide id, source) row of the playlist, so that a proposal can count the
                    // sources offering its guide id and the fixed-source filter sees every source.
                    EpgChannelMatcher.ensureReady();
                    ArrayList candidates = fragment.proposalRepository.database.epgDao().getNamedChannels(fragment.playlistId);
                    fragment.runOnUi(new GroupAutoResultRunnable(fragment, candidates, 0));
                } catch (Exception e) {
                    // A failure to find candidates posts kind 1.
                    fragment.runOnUi(new GroupAutoLoadRunnable(fragment, 1));
                }
                return;
            }
            case 3: {
                EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
                try {
                    ArrayList channels = fragment.proposalRepository.loadGroupChannels(fragment.userId, fragment.playlistId, fragment.groupId);
                    fragment.runOnUi(new GroupAutoResultRunnable(fragment, channels, 1));
                } catch (Exception e) {
                    // A failure to load channels posts kind 0, which ends the busy state and shows
                    // the loading error.
                    fragment.runOnUi(new GroupAutoLoadRunnable(fragment, 0));
                }
                return;
            }
            default: {
                EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
                // After a save failure, dirty is cleared before busy ends and the error toast is
                // shown.
                fragment.dirty = false;
                fragment.setBusy(false);
                PlaylistUtils.makeToast(fragment.requireContext(), R.string.epg_channel_assignment_save_error, 1).show();
                return;
            }
        }
    }
}
