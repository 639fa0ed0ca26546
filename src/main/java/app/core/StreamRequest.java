/*
 * Immutable bundle for one stream: a search result, the stream and source ids, and display name,
 * logo and command name.
 */
package app.core;

import app.epg3.SearchResult;

public final class StreamRequest {
    public final SearchResult entity;
    public final int streamId;
    public final long sourceId;
    public final String streamName;
    public final String streamLogo;
    public final String commandName;

    public StreamRequest(SearchResult entity, int streamId, long sourceId,
                         String streamName, String streamLogo, String commandName) {
        this.entity = entity;
        this.streamId = streamId;
        this.sourceId = sourceId;
        // The name and command name are never null, because null becomes an empty string; the logo
        // may stay null.
        this.streamName = streamName != null ? streamName : "";
        this.streamLogo = streamLogo;
        this.commandName = commandName != null ? commandName : "";
    }
}
