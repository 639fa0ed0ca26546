/*
 * Immutable value that pairs a channel URI with a start time and a display name.
 */
package app.core;

import android.net.Uri;

public final class ChannelLink {
    public final String name;
    public final Uri uri;
    public final long startTime;

    /**
     * The parameter order (uri, startTime, name) differs from the field order.
     */
    public ChannelLink(Uri uri, long startTime, String name) {
        this.name = name;
        this.uri = uri;
        this.startTime = startTime;
    }
}
