/*
 * Adapts asynchronous results to java.util.function.Consumer so that one class serves several
 * loaders. In the content modes, a result is posted only while contentId is still the view model's
 * current request, so answers for an earlier item are dropped. The search mode instead forwards
 * the page to the activity's UI thread.
 */
package app.playlist;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.viewmodels.ContentMoreInfoViewModel;

import app.dispatch.ListPair;
import app.epg3.SearchResultsTask;
import app.dispatch.NumberPair;

import java.util.List;
import java.util.function.Consumer;

/**
 * Modes 0 to 4 route a result to a content-info view model field; mode 5 hands a search page to
 * GlobalSearchActivity. target must match the mode, or the cast throws ClassCastException.
 */
public final class ContentInfoConsumer implements Consumer {
    public final Object target;
    public final long contentId;
    public final int mode;

    public ContentInfoConsumer(Object target, long contentId, int mode) {
        this.mode = mode;
        this.target = target;
        this.contentId = contentId;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object result) {
        int i = this.mode;
        long j = this.contentId;
        Object obj2 = this.target;
        // Result types by mode: 0, 3 and 4 take a List, 1 a NumberPair, 2 a ListPair, and the
        // search mode a List.
        switch (i) {
            case 0:
                ContentMoreInfoViewModel contentMoreInfoViewModel = (ContentMoreInfoViewModel) obj2;
                List list = (List) result;

                if (contentMoreInfoViewModel.isCurrentRequest(j)) {
                    // Mode 0 is the only mode that updates two fields. postValue is used
                    // throughout, so accept may run off the main thread.
                    contentMoreInfoViewModel.trailerLiveData.postValue(list);
                    contentMoreInfoViewModel.favoriteLiveData.postValue(Boolean.FALSE);
                }
                return;
            case 1:
                ContentMoreInfoViewModel contentMoreInfoViewModel2 = (ContentMoreInfoViewModel) obj2;
                NumberPair numberPair = (NumberPair) result;

                if (contentMoreInfoViewModel2.isCurrentRequest(j)) {
                    contentMoreInfoViewModel2.episodesLiveData.postValue(numberPair);
                }
                return;
            case 2:
                ContentMoreInfoViewModel contentMoreInfoViewModel3 = (ContentMoreInfoViewModel) obj2;
                ListPair listPair = (ListPair) result;

                if (contentMoreInfoViewModel3.isCurrentRequest(j)) {
                    contentMoreInfoViewModel3.detailsLiveData.postValue(listPair);
                }
                return;
            case 3:
                ContentMoreInfoViewModel contentMoreInfoViewModel4 = (ContentMoreInfoViewModel) obj2;
                List list2 = (List) result;

                if (contentMoreInfoViewModel4.isCurrentRequest(j)) {
                    contentMoreInfoViewModel4.castLiveData.postValue(list2);
                }
                return;
            case 4:
                ContentMoreInfoViewModel contentMoreInfoViewModel5 = (ContentMoreInfoViewModel) obj2;
                List list3 = (List) result;

                if (contentMoreInfoViewModel5.isCurrentRequest(j)) {
                    contentMoreInfoViewModel5.similarLiveData.postValue(list3);
                }
                return;
            default:
                // Every mode outside 0 to 4 lands here, so target must be the activity.
                GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) obj2;
                List list4 = (List) result;
                int i2 = GlobalSearchActivity.DEFAULT_FLAGS;
                // No current-request check is made here; contentId goes along to
                // SearchResultsTask, which runs in mode 1 on the UI thread.
                globalSearchActivity.runOnUiThread(new SearchResultsTask(globalSearchActivity, this.contentId, list4, 1));
                return;
        }
    }
}
