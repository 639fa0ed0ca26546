package app.callbacks;

import android.content.Context;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import coroutines.CoroutineLauncher;
import app.epg3.ChannelMutationContext;
import app.epg3.DisplayedProgramGuideSnapshot;
import app.epg3.RemoveFromGroupAction;
import stalker.PlaylistStore;
import app.sync3.SyncManager;

/**
 * Callback whose behaviour depends on mode: mode 0 loads one page of the history tab, and any
 * other value removes a channel group. The owner, extra and argument types must match the mode, or
 * invoke fails with a ClassCastException.
 */
public final class HistoryLambda implements Function1 {

    public final int mode;

    public final Object owner;

    public final long startTime;

    public final long endTime;

    public final Object extra;

    /**
     * For mode 0, owner must be a SyncManager and extra a Map of playlist id to Boolean, or null.
     * For other modes, owner is an EpgFragment and extra a ChannelMutationContext.
     */
    public HistoryLambda(Object owner, long startTime2, long endTime2, Object extra, int mode2) {
        this.mode = mode2;
        this.owner = owner;
        this.startTime = startTime2;
        this.endTime = endTime2;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            default: {
                EpgFragment fragment = (EpgFragment) this.owner;
                ChannelMutationContext mutationContext = (ChannelMutationContext) this.extra;
                GroupEntity group = (GroupEntity) obj;
                Regex regex = EpgFragment.REGEX;
                Context context = fragment.getContext();
                // With no context or no network, nothing is launched and Unit is returned.
                if (context != null) {
                    // When present, the application context replaces the fragment's context for
                    // the network check and the launched action.
                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext != null) {
                        context = applicationContext;
                    }
                    if (EpgFragment.isNetworkAvailable(context)) {
                        Object referenceTime;
                        // If reading the reference time throws, the current clock time is used
                        // instead.
                        try {
                            referenceTime = fragment.epgState.referenceTime;
                        } catch (Throwable e) {
                            referenceTime = System.currentTimeMillis();
                        }
                        long timeMillis = ((Number) referenceTime).longValue();
                        DisplayedProgramGuideSnapshot snapshot = fragment.getGuideSnapshot();
                        Context launchContext = context;
                        CoroutineLauncher.launch(kotlin.collections.unsigned.a_2.e(fragment), null,
                                (scope, continuation) -> new RemoveFromGroupAction(fragment, timeMillis,
                                        this.startTime, this.endTime).removeFromGroup(mutationContext, snapshot, group,
                                        launchContext, (kotlin.coroutines.Continuation) continuation), 3);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
