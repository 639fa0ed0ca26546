// Members of PlayerViewHelper that nothing in this tree calls and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.playback;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.NavigatorAppearance;
import app.sports.WatchSyncHelper;

import com.albevo.wavetvplayer.R;

public abstract class PlayerViewHelperUnbuiltKinds {
    /**
     * Styles the player view once per appearance signature: the signature is stored as a view tag,
     * so a repeat call with an unchanged appearance returns before touching any view.
     */
    public static void applyPlayerAppearance(WatchSyncHelper watchSyncHelper) {
        View view = (View) watchSyncHelper.owner;
        ProgressBar progressBar = (ProgressBar) watchSyncHelper.filmDao;
        int appearanceSignature = NavigatorAppearance.getAppearanceSignature(view.getContext());
        Object tag = view.getTag(R.id.tag_player_appearance_signature);
        if ((tag instanceof Integer) && ((Integer) tag).intValue() == appearanceSignature) {
            return;
        }
        // Variant 2 is the panel background and variant 3 the title bar, each with a 0 argument;
        // the title bar is optional and skipped when absent.
        view.setBackground(NavigatorAppearance.createVariantDrawable(view.getContext(), 2, 0.0f));
        View findViewById = view.findViewById(R.id.programTitleBar);
        if (findViewById != null) {
            findViewById.setBackground(NavigatorAppearance.createVariantDrawable(view.getContext(), 3, 0.0f));
        }
        NavigatorAppearance.applyTextStyleFont((TextView) watchSyncHelper.historyDao);
        NavigatorAppearance.applyTextStyleFont((TextView) watchSyncHelper.actionExecutor);
        NavigatorAppearance.applyTextStyleFont((TextView) watchSyncHelper.syncDao);
        // Color.rgb rebuilds the focus colour with full alpha, so the spinner tint is opaque even
        // if the focus colour is translucent, e.g. 0x80FF0000 becomes 0xFFFF0000.
        if (progressBar != null) {
            int focusColor = NavigatorAppearance.getFocusColor(view.getContext());
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.rgb(Color.red(focusColor), Color.green(focusColor), Color.blue(focusColor))));
        }
        view.invalidate();
        // The signature is tagged only after every step above has run, so a call that throws
        // partway is styled again next time.
        view.setTag(R.id.tag_player_appearance_signature, Integer.valueOf(appearanceSignature));
    }

    /**
     * z6 goes to setVisibleOrGone for the syncDao text and z7 for the filmDao progress bar; both
     * RecyclerViews and both title containers always get false.
     */
    public static void updateSectionVisibility(WatchSyncHelper watchSyncHelper, boolean z6, boolean z7) {
        RecyclerView context = (RecyclerView) watchSyncHelper.episodeDao;
        RecyclerView message = (RecyclerView) watchSyncHelper.context;
        TextView actionExecutor = (TextView) watchSyncHelper.syncDao;
        ProgressBar loadingIndicator = (ProgressBar) watchSyncHelper.filmDao;
        View favoritesChannelTitleContainer = (View) watchSyncHelper.groupDao;
        View historyChannelTitleContainer = (View) watchSyncHelper.playlistDao;
        // Cancelling the running animation and resetting alpha to 1 keeps an interrupted fade from
        // leaving the view partly transparent when it is shown again.
        if (context != null) {
            context.animate().cancel();
            context.setAlpha(1.0f);
        }
        setVisibleOrGone(message, false);
        setVisibleOrGone(context, false);
        setVisibleOrGone(actionExecutor, z6);
        setVisibleOrGone(loadingIndicator, z7);
        setVisibleOrGone(favoritesChannelTitleContainer, false);
        setVisibleOrGone(historyChannelTitleContainer, false);
    }

    /**
     * Adds one scroll listener per RecyclerView for the two title containers, then posts a
     * deferred action after layout.
     */
    public final void bindScrollArrows(WatchSyncHelper watchSyncHelper) {
        RecyclerView context = (RecyclerView) watchSyncHelper.context;
        View favoritesChannelTitleContainer = (View) watchSyncHelper.groupDao;
        View historyChannelTitleContainer = (View) watchSyncHelper.playlistDao;
        // With any of the three views missing, both containers get false and nothing is attached.
        if (context == null || favoritesChannelTitleContainer == null || historyChannelTitleContainer == null) {
            setVisibleOrGone(favoritesChannelTitleContainer, false);
            setVisibleOrGone(historyChannelTitleContainer, false);
            return;
        }
        // The listener is kept as a tag under the first container's id, so a later call finds it
        // and only posts the kind 0 action instead of adding a second listener.
        if (context.getTag(favoritesChannelTitleContainer.getId()) instanceof RecyclerView.OnScrollListener) {
            context.post(new DeferredRecyclerAction(this, context, favoritesChannelTitleContainer, historyChannelTitleContainer, 0));
            return;
        }
        ScrollSyncListener scrollSyncListener = new ScrollSyncListener(this, favoritesChannelTitleContainer, historyChannelTitleContainer);
        context.setTag(favoritesChannelTitleContainer.getId(), scrollSyncListener);
        context.addOnScrollListener(scrollSyncListener);
        context.post(new DeferredRecyclerAction(this, context, favoritesChannelTitleContainer, historyChannelTitleContainer, 1));
    }
}
