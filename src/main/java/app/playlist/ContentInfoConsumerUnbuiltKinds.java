// Kind 5 of ContentInfoConsumer (search results to GlobalSearchActivity): built only by app.epg3.GlobalSearchTask, which only the set-apart load-more request (app.epg3.SearchResultAdapterUnbuiltKinds) builds; it hands the page to app.epg3.SearchResultsTask, whose recovered body reads another version of the screen. Set apart as it is, out of the build.
package app.playlist;

import com.albevo.wave_iptv.GlobalSearchActivity;

import app.epg3.SearchResultsTask;

import java.util.List;
import java.util.function.Consumer;

public final class ContentInfoConsumerUnbuiltKinds implements Consumer {
    public final Object target;
    public final long contentId;
    public final int mode;

    public ContentInfoConsumerUnbuiltKinds(Object target, long contentId, int mode) {
        this.mode = mode;
        this.target = target;
        this.contentId = contentId;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        Object obj2 = this.target;
                GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) obj2;
                List list4 = (List) obj;
                int i2 = GlobalSearchActivity.DEFAULT_FLAGS;
                // runOnUiThread posts the update to the main thread, where views may be touched.
                globalSearchActivity.runOnUiThread(new SearchResultsTask(globalSearchActivity, this.contentId, list4, 1));
    }
}
