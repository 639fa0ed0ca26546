// Stand-in for androidx.tvprovider (not served by Maven Central): the content URIs of TvContractCompat, on the platform's TvContract authority.
package androidx.tvprovider.media.tv;

import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {
    private TvContractCompat() {}

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = Uri.parse("content://" + TvContract.AUTHORITY + "/preview_program");

        private PreviewPrograms() {}
    }

    public static final class WatchNextPrograms {
        public static final Uri CONTENT_URI = Uri.parse("content://" + TvContract.AUTHORITY + "/watch_next_program");

        private WatchNextPrograms() {}
    }
}
