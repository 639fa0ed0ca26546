/*
 * Adapts a (result, error) completion callback to many different targets, chosen by the kind
 * number fixed at construction. accept casts target to the type its branch expects, then either
 * handles the pair itself or forwards it. Kinds 5 to 7 and 9 to 23, like the default branch, pass
 * result and error unchanged to the target's invoke. Kinds 0 to 4 and 8 unpack them, end or start
 * spans, or move work onto a handler or the UI thread. A kind paired with a target of the wrong
 * type fails with ClassCastException only when accept runs.
 */
package app.content;

import com.albevo.wave_iptv.SplashActivity;

import java.util.function.BiConsumer;

import app.grid.ResultDispatcher;
import app.epg3.BackgroundTask4;
import app.epg3.DeferredCallback;
import app.epg3.DispatchTask;
import app.epg3.EpgGroupSelector;
import app.epg3.GroupSelectionHandler;
import nortador.Monitor;
import nortador.Span;
import app.ratings.XtreamApiClient;
import app.dao.PlaybackWatcher;
import actions.SimklPostCallback;
import actions.SimklToggleCallback;
import app.privavia.sync.AutoSeekListener;
import app.privavia.sync.SeekTarget;
import trakt.sync.GridPage;
import trakt.TraktErrorHandler;
import app.privavia.PrivaViaCallbackFactory;
import app.privavia.PrivaViaLibraryErrorHandler;
import app.privavia.PrivaViaLibraryRefreshHandler;
import app.privavia.PrivaViaSettingsErrorHandler;
import app.privavia.PrivaViaSyncErrorHandler;
import app.privavia.PrivaViaSyncReportErrorHandler;

public final class CallbackDispatcher implements BiConsumer
{
    /**
     * Selects the branch in accept; nothing ties it to the target's type at construction.
     */
    public final int kind;
    /**
     * The object the chosen branch acts on; its type must match the branch picked by kind.
     */
    public final Object target;


    public CallbackDispatcher(Object target, int kind)
    {this.kind = kind;
        this.target = target;
    }


    /**
     * The casts of result and error run even where the value is then ignored, so a value of the
     * wrong type throws before the target is touched.
     */
    @Override
    public void accept(final Object result, final Object error)
    {
   

	// Kinds 0 to 23 are listed. Every other value, negative ones included, falls through to the
	// PrivaViaSyncReportErrorHandler call below.
	switch (this.kind) {

        case 0:
            XtreamApiClient xtreamApiClient = (XtreamApiClient) this.target;
            ProviderMediaInfo mediaMetadata = (ProviderMediaInfo) result;
            Throwable th = (Throwable) error;
            // Both the result and the error are ignored, so the client is shut down (reset)
            // either way.
            xtreamApiClient.reset();
            return;

        case 1:
            ResultDispatcher resultDispatcher = (ResultDispatcher) this.target;
            GridPage gridPage = (GridPage) result;
            Throwable th2 = (Throwable) error;
            // An error, or a missing page without an error, goes to postOrRun; only a non-null
            // page with no error dispatches its count, items and hasMore.
            if (th2 != null || gridPage == null) {
                resultDispatcher.postOrRun();
                return;
            } else {
                resultDispatcher.dispatchResults(gridPage.count, gridPage.items, gridPage.hasMore);
                return;
            }

        case 2:
            final Span backTaskVal = (Span) this.target;
            Boolean bool = (Boolean) result;
            Throwable th3 = (Throwable) error;
            int i = SplashActivity.LAUNCH_MODE_UNKNOWN;
            // The span is ended whatever the outcome; result and error only need to pass their
            // casts.
            backTaskVal.end();
            
            return;

        case 3:
    	    SplashActivity splashActivity = (SplashActivity) this.target;
            final Boolean bool2 = (Boolean) result;
            final Throwable th4 = (Throwable) error;
            int i2 = SplashActivity.LAUNCH_MODE_UNKNOWN;
            // The span is opened on the completing thread, before the hop to the UI thread, and
            // handed to DispatchTask (kind 6) with the error and the result.
            Span queue = Monitor.startSpan("splash.session_ui_queue");
            splashActivity.runOnUiThread(new DispatchTask(splashActivity, queue, th4, bool2, 6));
            return;

        case 4:
            PlaybackWatcher playbackWatcher = (PlaybackWatcher) this.target;
            final Double d = (Double) result;
            final Throwable th5 = (Throwable) error;
            // Posting to the watcher's handler moves the work onto that handler's thread;
            // BackgroundTask4 (kind 11) receives the error before the value.
            playbackWatcher.handler.post(new BackgroundTask4(playbackWatcher, th5, d, 11));
            return;

        case 5:
            // From here on, each listed branch forwards result and error to invoke without looking
            // at them.
            SimklToggleCallback simklToggleCallback = (SimklToggleCallback) this.target;
            final Object obj3 = result;
            final Object obj4 = error;
            simklToggleCallback.invoke(obj3, obj4);
            return;

        case 6:
            // Kinds 6 and 20 both expect a DeferredCallback and act identically here.
            DeferredCallback deferredCallback = (DeferredCallback) this.target;
            final Object obj5 = result;
            final Object obj6 = error;
            deferredCallback.invoke(obj5, obj6);
            return;

        case 7:
            SimklPostCallback simklPostCallback = (SimklPostCallback) this.target;
            final Object obj7 = result;
            final Object obj8 = error;
            simklPostCallback.invoke(obj7, obj8);
            return;

        case 8:
            AutoSeekListener autoSeekListener = (AutoSeekListener) this.target;
            final SeekTarget seekTarget = (SeekTarget) result;
            final Throwable th6 = (Throwable) error;
            // Same hand-off as kind 4, but on the listener's handler, with BackgroundTask4 kind
            // 25.
            autoSeekListener.handler.post(new BackgroundTask4(autoSeekListener, th6, seekTarget, 25));
            return;

        case 9:
            // Kinds 9 and 11 share this target type and do the same thing here; so do 12 and 13,
            // 14 to 16, 17 and 19, and 22 and 23.
            TraktErrorHandler traktErrorHandler = (TraktErrorHandler) this.target;
            final Object obj9 = result;
            final Object obj10 = error;
            traktErrorHandler.invoke(obj9, obj10);
            return;

        case 10:
            GroupSelectionHandler groupSelectionHandler = (GroupSelectionHandler) this.target;
            final Object obj11 = result;
            final Object obj12 = error;
            groupSelectionHandler.invoke(obj11, obj12);
            return;

        case 11:
            TraktErrorHandler traktErrorHandler2 = (TraktErrorHandler) this.target;
            final Object obj13 = result;
            final Object obj14 = error;
            traktErrorHandler2.invoke(obj13, obj14);
            return;

        case 12:
            PrivaViaSyncErrorHandler privaViaSyncErrorHandler = (PrivaViaSyncErrorHandler) this.target;
            final Object obj15 = result;
            final Object obj16 = error;
            privaViaSyncErrorHandler.invoke(obj15, obj16);
            return;

        case 13:
            PrivaViaSyncErrorHandler privaViaSyncErrorHandler2 = (PrivaViaSyncErrorHandler) this.target;
            final Object obj17 = result;
            final Object obj18 = error;
            privaViaSyncErrorHandler2.invoke(obj17, obj18);
            return;

        case 14:
            PrivaViaCallbackFactory privaViaCallbackFactory = (PrivaViaCallbackFactory) this.target;
            final Object obj19 = result;
            final Object obj20 = error;
            privaViaCallbackFactory.invoke(obj19, obj20);
            return;

        case 15:
            PrivaViaCallbackFactory privaViaCallbackFactory2 = (PrivaViaCallbackFactory) this.target;
            final Object obj21 = result;
            final Object obj22 = error;
            privaViaCallbackFactory2.invoke(obj21, obj22);
            return;

        case 16:
            PrivaViaCallbackFactory privaViaCallbackFactory3 = (PrivaViaCallbackFactory) this.target;
            final Object obj23 = result;
            final Object obj24 = error;
            privaViaCallbackFactory3.invoke(obj23, obj24);
            return;

        case 17:
            PrivaViaLibraryErrorHandler privaViaLibraryErrorHandler = (PrivaViaLibraryErrorHandler) this.target;
            final Object obj25 = result;
            final Object obj26 = error;
            privaViaLibraryErrorHandler.invoke(obj25, obj26);
            return;

        case 18:
            // Kind 18 is the only one that expects a PrivaViaLibraryRefreshHandler.
            PrivaViaLibraryRefreshHandler privaViaLibraryRefreshHandler = (PrivaViaLibraryRefreshHandler) this.target;
            final Object obj27 = result;
            final Object obj28 = error;
            privaViaLibraryRefreshHandler.invoke(obj27, obj28);
            return;

        case 19:
            PrivaViaLibraryErrorHandler privaViaLibraryErrorHandler2 = (PrivaViaLibraryErrorHandler) this.target;
            final Object obj29 = result;
            final Object obj30 = error;
            privaViaLibraryErrorHandler2.invoke(obj29, obj30);
            return;

        case 20:
            final DeferredCallback deferredCallback2 = (DeferredCallback) this.target;
            final Object obj31 = result;
            final Object obj32 = error;
            deferredCallback2.invoke(obj31, obj32);
            return;

        case 21:
            // Kind 21 is the only one that expects an EpgGroupSelector.
            EpgGroupSelector epgGroupSelector = (EpgGroupSelector) this.target;
            final Object obj33 = result;
            final Object obj34 = error;
            epgGroupSelector.invoke(obj33, obj34);
            return;

        case 22:
            PrivaViaSettingsErrorHandler privaViaSettingsErrorHandler = (PrivaViaSettingsErrorHandler) this.target;
            final Object obj35 = result;
            final Object obj36 = error;
            privaViaSettingsErrorHandler.invoke(obj35, obj36);
            return;

        case 23:
            PrivaViaSettingsErrorHandler privaViaSettingsErrorHandler2 = (PrivaViaSettingsErrorHandler) this.target;
            final Object obj37 = result;
            final Object obj38 = error;
            privaViaSettingsErrorHandler2.invoke(obj37, obj38);
            return;
    }
    // Default branch: the target must be an PrivaViaSyncReportErrorHandler.
    PrivaViaSyncReportErrorHandler privaViaSyncReportErrorHandler = (PrivaViaSyncReportErrorHandler) this.target;
    final Object obj39 = result;
    final Object obj40 = error;
    privaViaSyncReportErrorHandler.invoke(obj39, obj40);
    }
}
