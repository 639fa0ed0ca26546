// Kinds of TargetFlagRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.audio;

import androidx.leanback.widget.GeneralHelpers;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.source.preload.PreCacheHelper;
import com.google.firebase.firestore.core.FirestoreClient;
import com.albevo.wave_iptv.SerieDetailsActivity;
import java.util.regex.Pattern;
import app.epg3.SerieDetailsCallback;
import integration.IntegrationStore;
import app.epg3.ChannelHistoryAdapter;
import android.view.View;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

public final class TargetFlagRunnableUnbuiltKinds implements Runnable {
    public final Object c;
    public final int a;
    public final boolean b;

    public TargetFlagRunnableUnbuiltKinds(int kind, Object target, boolean flag) {
        this.a = kind;
        this.c = target;
        this.b = flag;
    }

    @Override
    public final void run() {
        boolean flag = this.b;
        int kind = this.a;
        Object obj = this.c;
        switch (kind) {
            case 4:
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) obj;
                View highlightView;
                // With flag set and a highlight view present, scroll to it and focus it. Otherwise
                // the view goes back to the top.
                if (flag && (highlightView = subscriptionActivity.benefitsCard) != null) {
                    subscriptionActivity.scrollView.smoothScrollTo(0, highlightView.getTop());
                    subscriptionActivity.benefitsCard.requestFocus();
                    return;
                }
                subscriptionActivity.scrollView.smoothScrollTo(0, 0);
                // If focusActionById(6L) (the benefits toggle) returns false, focus goes to the primary button, then the secondary
                // one. If neither can take focus, nothing is focused.
                if (!subscriptionActivity.focusActionById(6L)) {
                    View primaryView;
                    if (SubscriptionActivity.isFocusableVisible(subscriptionActivity.primaryButton)) {
                        primaryView = subscriptionActivity.primaryButton;
                    } else {
                        primaryView = null;
                    }
                    View focusView;
                    if (primaryView == null) {
                        if (SubscriptionActivity.isFocusableVisible(subscriptionActivity.secondaryButton)) {
                            focusView = subscriptionActivity.secondaryButton;
                        } else {
                            focusView = null;
                        }
                    } else {
                        focusView = primaryView;
                    }
                    if (focusView != null) {
                        focusView.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                DownloadHelper.d((DownloadHelper) obj, flag);
                return;
            case 2:
                PreCacheHelper.c((PreCacheHelper) obj, flag);
                return;
            case 3:
                FirestoreClient.l((FirestoreClient) obj, flag);
                return;
            case 10:
                SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) obj;
                // When flag is false and Simkl is linked for the series, the change goes to GeneralHelpers.x
                // with a callback, and setSerieWatched is not called here.
                if (!flag) {
                    if (IntegrationStore.isSimklLinked(serieDetailsActivity, serieDetailsActivity.serie)) {
                        GeneralHelpers.x(serieDetailsActivity, serieDetailsActivity, new SerieDetailsCallback(serieDetailsActivity, 0));
                        return;
                    }
                } else {
                    // As in case 5, this read only forces class initialization.
                    Pattern seriePattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                }
                serieDetailsActivity.setSerieWatched(flag, false);
                return;
            case 6:
                ChannelHistoryAdapter channelHistoryAdapter = (ChannelHistoryAdapter) obj;
                // Position 0 is never refreshed, and a list with one item or fewer gets no
                // notification. For example, 5 items refresh positions 1 to 4, a count of 4.
                if (flag && channelHistoryAdapter.getItemCount() > 1) {
                    channelHistoryAdapter.notifyItemRangeChanged(1, channelHistoryAdapter.getItemCount() - 1, "PAYLOAD_LOGO_UPDATE");
                    return;
                }
                return;
        }
    }
}
