package app.channels;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.LinkedHashSet;

/**
 * What an EPG assignment edit changed: the local channel ids touched, the source (tvg) channel
 * ids touched, and whether anything was rewritten. Filled by the assignment tasks and read back
 * by the editor screens and EpgChannelMatcher.refreshOverrideSources.
 */
public final class ChannelListener {
    public final LinkedHashSet<Integer> ids = new LinkedHashSet<>();
    public final LinkedHashSet<String> names = new LinkedHashSet<>();
    public boolean changed;

    /** An empty result; the int is the default-arguments mask the recovered callers still pass. */
    public ChannelListener(int defaultsMask) {
    }

    /** A null channel (a lookup that found nothing) is ignored. */
    public void addChannel(ChaineTVEntity channel) {
        if (channel != null) {
            ids.add(channel.id);
        }
    }

    public void addSourceChannelId(String sourceChannelId) {
        if (sourceChannelId != null) {
            names.add(sourceChannelId);
        }
    }

    /** The touched local channel ids, in the order they were added. */
    public int[] indexes() {
        int[] result = new int[ids.size()];
        int i = 0;
        for (Integer id : ids) {
            result[i++] = id;
        }
        return result;
    }
}
