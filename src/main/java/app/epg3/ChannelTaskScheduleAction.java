/*
 * Kotlin one-argument function that, when invoked with a Function0 callback, passes a TaskRunnable
 * and an empty target list to PlayerController.schedule. The runnable bundles that callback with
 * the fragment, controller, channel, overlay views, refresh flag and timestamp captured at
 * construction, so the caller supplies only the completion callback at invoke time.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;

import app.cache2.TaskRunnable;
import app.playback.PlayerOverlayViews;
import kotlin.jvm.functions.Function1;

public final class ChannelTaskScheduleAction implements Function1 {
    public final boolean forceRefresh;
    public final PlayerController loader;
    public final EpgFragment fragment;
    public final ChaineTVEntity channel;
    public final PlayerOverlayViews holder;
    public final Long timestamp;

    public ChannelTaskScheduleAction(PlayerController loader, EpgFragment fragment, ChaineTVEntity channel, PlayerOverlayViews holder, boolean forceRefresh, Long timestamp) {
        this.loader = loader;
        this.fragment = fragment;
        this.channel = channel;
        this.holder = holder;
        this.forceRefresh = forceRefresh;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke(Object o) {
        final EpgFragment fragment = this.fragment;
        final boolean forceRefresh = this.forceRefresh;

        kotlin.jvm.functions.Function0 onLoadComplete = (kotlin.jvm.functions.Function0) o;
        kotlin.text.Regex regex = EpgFragment.REGEX;
        // Calling getClass() on the cast argument throws NullPointerException when the callback is
        // null, so nothing is scheduled for a null callback.
        onLoadComplete.getClass();
        java.util.List uiTargets = kotlin.collections.CollectionsKt.emptyList();

        loader.schedule(uiTargets, new TaskRunnable(onLoadComplete, fragment, loader, channel, holder, forceRefresh, timestamp));
        return kotlin.Unit.INSTANCE;
    }
}
