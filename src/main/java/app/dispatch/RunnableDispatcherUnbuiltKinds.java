// Kinds of RunnableDispatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
// Kind 13 (target an app.sports.OptionViewHolder2): nothing builds it, and nothing constructs an OptionViewHolder2.
package app.dispatch;

import androidx.media3.common.RowChangeCallback;
import androidx.media3.common.video.SurfaceHolderFrameWriter;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import app.core.AppStateHolder;
import app.dao.SessionUpdateHelper;
import app.dispatch2.DownloadResult;
import app.dispatch2.NodeSelector;
import app.film.ChannelComparator;
import app.sports.OptionViewHolder2;
import app.sync.ListFetcher;
import app.tasks.TaskQueue;
import com.github.appintro.AppIntroBase;
import com.google.firebase.appcheck.internal.DefaultTokenRefresher;
import com.google.firebase.firestore.core.TransactionRunner;
import com.google.firebase.installations.FirebaseInstallations;

/**
 * Runnable whose action is chosen by a fixed kind and applied to one captured target; each case
 * casts the target to the type that kind expects, so a target of another type fails with a
 * ClassCastException when the runnable runs.
 */
public final class RunnableDispatcherUnbuiltKinds implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * Arguments come as (target, kind), the reverse of the field order; kind never changes, so one
     * instance always runs the same branch.
     */
    public RunnableDispatcherUnbuiltKinds(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds without a case of their own (1, 8 to 12, 14, 15, 18, 21, 22, 24 to 27 and any
        // above 28) all reach the default branch.
        switch (this.kind) {
            case 0:
                ((CardListAdapter) this.target).notifyDataSetChanged();
                return;
            case 2: {
                SurfaceHolderFrameWriter.Listener runnable2 = (SurfaceHolderFrameWriter.Listener) this.target;
                runnable2.onEnded();
                return;
            }
            case 3:
                SurfaceHolderFrameWriter.l((SurfaceHolderFrameWriter) this.target);
                return;
            case 4:
                DefaultAnalyticsCollector.R((DefaultAnalyticsCollector) this.target);
                return;
            case 5:
                AdsMediaSource.d((AdsMediaSource) this.target);
                return;
            case 6:
                DefaultTrackSelector.c((DefaultTrackSelector) this.target);
                return;
            case 7: {
                AppStateHolder appStateHolder = (AppStateHolder) this.target;
                ((TaskQueue) appStateHolder.quaternary).enqueue(new RowChangeCallback(appStateHolder, 13));
                return;
            }
            case 13: {
                OptionViewHolder2 view = (OptionViewHolder2) this.target;
                // Same checks as kind 12, but no focused position is stored.
                if (view.getBindingAdapterPosition() == -1) {
                    // -1 means the holder is not bound to an adapter item, so there is nothing to
                    // focus.
                    return;
                }
                // A view that is hidden, or sits under a hidden ancestor, is not given focus.
                if (view.itemView.isShown() == false) {
                    return;
                }
                // A view detached from the window cannot take focus, so a run that arrives after
                // the row has gone does nothing.
                if (view.itemView.isAttachedToWindow() == false) {
                    return;
                }
                view.itemView.requestFocus();
                return;
            }
            case 16:
                AppIntroBase.h((AppIntroBase) this.target);
                return;
            case 17:
                DefaultTokenRefresher.b((DefaultTokenRefresher) this.target);
                return;
            case 19:
                TransactionRunner.b((TransactionRunner) this.target);
                return;
            case 20:
                FirebaseInstallations.d((FirebaseInstallations) this.target);
                return;
            case 23:
                ListFetcher.runPending((ListFetcher) this.target);
                return;
            case 28: {
                DownloadResult downloader = (DownloadResult) this.target;
                SessionUpdateHelper pair = downloader.updateHelper;
                if (pair != null) {
                    // The first element of the helper's pair holds the task's completed and
                    // cancelled flags read below.
                    ChannelComparator hlsLink = (ChannelComparator) pair.first;
                    boolean linkSet = hlsLink.completed;
                    boolean linkIncomplete = hlsLink.cancelled;
                    // Cancels only a task that is neither completed nor cancelled. scheduledCheck
                    // is cleared on every path, including when there is no helper.
                    if (linkSet == false && linkIncomplete == false) {
                        pair.cancelTask();
                    }
                }
                downloader.scheduledCheck = null;
                return;
            }
            default: {
                // Here the target must be a NodeSelector, and update() is called on it with no
                // further checks.
                NodeSelector nodeSelector = (NodeSelector) this.target;
                nodeSelector.update();
            }
        }
    }
}
