/*
 * Shows one programme of a channel's guide row when invoked. If focus was requested and the
 * fragment reports this channel as current, focus is first moved to the given index with mode 4.
 * The programme at that index is then passed to showProgram together with the channel. The mode
 * passed is 4 with focus and 0 without.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpgFragment;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class EpgItemUpdate implements Function0 {
    public final boolean focusRequested;
    public final EpgFragment fragment;
    public final Long channelId;
    public final int index;
    public final List programs;
    public final ChaineTVEntity channel;

    public EpgItemUpdate(boolean focusRequested, EpgFragment epgFragment, Long channelId, int index, List programs, ChaineTVEntity chaineTVEntity) {
        this.focusRequested = focusRequested;
        this.fragment = epgFragment;
        this.channelId = channelId;
        this.index = index;
        this.programs = programs;
        this.channel = chaineTVEntity;
    }

    @Override
    public final Object invoke() {
        Regex regex = EpgFragment.REGEX;
        boolean focus = this.focusRequested && this.fragment.isCurrentChannel(this.channelId);
        int i = this.index;
        if (focus) {
            this.fragment.updateFocus(4, i);
        }
        // getOrNull returns null for a negative or too-large index, so an empty programme list
        // reaches showProgram as null instead of throwing.
        this.fragment.showProgram((EPGEntity) CollectionsKt.getOrNull(this.programs, i), this.channel, focus ? 4 : 0);
        return Unit.INSTANCE;
    }
}
