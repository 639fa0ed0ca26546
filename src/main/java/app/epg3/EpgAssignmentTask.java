/*
 * Applies loaded data to an EPG channel-assignment fragment. Mode 0 replaces the fragment's source
 * list and re-resolves the fixed source against it. Any other mode rebuilds the proposal list: it
 * filters the given channels, wraps each in an ActiveItem with a flag, sorts them, and then
 * refreshes the adapter, clears the busy state, updates the summary and saves state, in that
 * order.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;

import java.util.ArrayList;
import java.util.Comparator;

public final class EpgAssignmentTask implements Runnable {
    public final int mode;
    public final EpgChannelAssignmentGroupAutoFragment fragment;
    public final ArrayList items;

    public EpgAssignmentTask(EpgChannelAssignmentGroupAutoFragment fragment,
                             ArrayList items, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void run() {
        if (mode != 0) {
            EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
            ArrayList proposals = fragment.proposals;
            // The list is cleared first, so a rebuild replaces the old proposals instead of
            // appending to them.
            proposals.clear();
            ArrayList active = new ArrayList();
            ArrayList items = this.items;
            for (int i = 0; i < items.size(); i++) {
                app.model.ChannelProposal channel = (app.model.ChannelProposal) items.get(i);
                // Channels that already have a name are only proposed when they need a confident match.
                if (channel != null
                        && (!fragment.hasNameText(channel)
                        || fragment.needsAssignment(channel) && channel.confidence >= 80)) {
                    // The flag is set only for channels without name text that isHighConfidence
                    // accepts. A named channel that needsAssignment with confidence 85 is
                    // included, but with the flag false.
                    int confidence = (fragment.hasNameText(channel) || !fragment.isHighConfidence(channel)) ? 0 : 1;
                    active.add(new ActiveItem(channel, confidence != 0));
                }
            }
            // The sort is ascending by the first extractor, then descending by the second, and the
            // ResultMapper comparator breaks any remaining ties.
            active.sort(Comparator.comparingInt(new app.content.IntKeyExtractor(fragment, 18))
                    .thenComparing(Comparator.comparingInt(new app.content.IntKeyExtractor(fragment, 19)).reversed())
                    .thenComparing(new app.cache2.ResultMapper(7)));
            proposals.addAll(active);
            fragment.proposalAdapter.notifyDataSetChanged();
            fragment.setBusy(false);
            fragment.updateSummary();
            fragment.saveState();
        } else {
            EpgChannelAssignmentGroupAutoFragment self = this.fragment;
            ArrayList sources = self.sources;
            sources.clear();
            sources.addAll(this.items);
            // The previously fixed id is resolved again against the new source list before the
            // summary is redrawn, so the summary shows the result.
            self.fixedSourceId = self.findFixedSource(self.fixedSourceId);
            self.updateSummary();
        }
    }
}
