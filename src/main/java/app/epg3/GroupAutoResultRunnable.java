package app.epg3;

import android.text.TextUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;

import java.util.ArrayList;
import java.util.HashSet;

import app.content.EpgChannelMatcher;
import app.content.SearchFilter;
import app.core.StringUtils;
import app.core.TextMatcher;
import app.model.ChannelProposal;

/**
 * Puts a load result of the group auto screen on the fragment (posted by GroupAutoLoadRunnable).
 * Kind 0: the playlist's guide channels (candidates) are kept for the proposals. Kind 1: the
 * group's channels become one proposal each (the guide channel with the channel's tvg id, else the
 * best name score of at least MIN_NAME_SCORE, from the fixed source only when one is set), then
 * EpgAssignmentTask sorts them into the list.
 */
public final class GroupAutoResultRunnable implements Runnable {
    public final EpgChannelAssignmentGroupAutoFragment fragment;
    public final ArrayList items;
    public final int kind;

    public GroupAutoResultRunnable(EpgChannelAssignmentGroupAutoFragment fragment, ArrayList items, int kind) {
        this.fragment = fragment;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
        if (kind == 0) {
            fragment.guideChannels.clear();
            if (items != null) {
                fragment.guideChannels.addAll(items);
            }
            return;
        }
        ArrayList<ChannelProposal> proposals = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                if (item != null) {
                    proposals.add(propose((ChaineTVEntity) item));
                }
            }
        }
        new EpgAssignmentTask(fragment, proposals, 1).run();
    }

    final ChannelProposal propose(ChaineTVEntity channel) {
        ChannelProposal proposal = new ChannelProposal();
        proposal.channelId = channel.id;
        String name = EpgChannelMatcher.displayNameOf(channel);
        proposal.name = name == null ? "" : name;
        proposal.currentEpgId = channel.tvgId;
        String tvgId = StringUtils.normalizeTvgId(channel.tvgId);
        String wanted = EpgChannelMatcher.normalizeChannelName(name);
        ProgramSummary best = null;
        int bestScore = EpgChannelMatcher.MIN_NAME_SCORE - 1;
        for (ProgramSummary candidate : fragment.guideChannels) {
            // logoUrl holds the guide channel id and channelId the guide source id (getNamedChannels).
            if (candidate == null || TextUtils.isEmpty(candidate.logoUrl)
                    || (fragment.fixedSourceId > 0L && (candidate.channelId == null || candidate.channelId.longValue() != fragment.fixedSourceId))) {
                continue;
            }
            if (!tvgId.isEmpty() && tvgId.equals(StringUtils.normalizeTvgId(candidate.logoUrl))) {
                best = candidate;
                bestScore = 100;
                proposal.matchReason = "tvg-id";
                break;
            }
            String title = EpgChannelMatcher.normalizeChannelName(candidate.title);
            int score = wanted.isEmpty() || title.isEmpty() ? 0 : TextMatcher.INSTANCE.similarityScore(wanted, title, false);
            if (score > bestScore) {
                best = candidate;
                bestScore = score;
                proposal.matchReason = "name";
            }
        }
        if (best == null) {
            return proposal;
        }
        proposal.suggestedEpgId = best.logoUrl;
        proposal.confidence = bestScore;
        proposal.sourceId = best.channelId == null ? 0L : best.channelId.longValue();
        // How many guide sources offer the same guide channel id.
        HashSet<Long> offering = new HashSet<>();
        String suggested = StringUtils.normalizeTvgId(best.logoUrl);
        for (ProgramSummary candidate : fragment.guideChannels) {
            if (candidate != null && candidate.channelId != null && suggested.equals(StringUtils.normalizeTvgId(candidate.logoUrl))) {
                offering.add(candidate.channelId);
            }
        }
        proposal.sourceCount = offering.size();
        for (SearchFilter source : fragment.sources) {
            if (source != null && source.playlistId != null && source.playlistId.longValue() == proposal.sourceId) {
                proposal.sourceName = !TextUtils.isEmpty(source.category) ? source.category : source.query;
                break;
            }
        }
        return proposal;
    }
}
