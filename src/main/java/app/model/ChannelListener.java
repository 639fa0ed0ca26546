package app.model;

import java.util.List;

/**
 * Result of PlaylistUtils.resolveEpgSource: the server base the saved EPG URL belongs to, the
 * xmltv URL of every candidate base (LabelValue(base, xmltvUrl)), and whether a base matched.
 */
public final class ChannelListener {
    public final String serverUrl;
    public final List sources;
    public final boolean matched;

    public ChannelListener(String serverUrl, List sources, boolean matched) {
        this.serverUrl = serverUrl;
        this.sources = sources;
        this.matched = matched;
    }
}
