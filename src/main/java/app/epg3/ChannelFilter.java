package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;

import kotlin.jvm.functions.Function1;

/**
 * Filtre des chaînes : accepte tout si all est vrai ou si aucun groupId n'est
 * donné (-1), sinon les chaînes sans source (-1) ou de la source groupId.
 */
public final class ChannelFilter implements Function1 {
    public final boolean all;
    public final long groupId;

    public ChannelFilter(final boolean all, final long groupId) {
        this.all = all;
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(final Object channelRaw) {
        final ChaineTVEntity channel = (ChaineTVEntity) channelRaw;
        // The result is boxed to a Boolean. For example, with groupId 5, sources 5 and -1 pass and
        // source 3 is rejected.
        return all || groupId == -1L || channel.sourceId == -1L || channel.sourceId == groupId;
    }
}
