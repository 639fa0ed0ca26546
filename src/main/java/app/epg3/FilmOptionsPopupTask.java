/*
 * Builds and shows a film options popup for one of two adapter types: mode 0 for the FilmAdapter
 * in this package, driven by its FilmsActivity, and any other mode for films.adapter.FilmAdapter
 * with a plain Context. Tasks of one request share the pendingCounter array, and each run
 * decrements it. Only the run that brings it to zero goes on, and it reads the one-element
 * favorite, history and group arrays at that point. The request token must still equal the
 * adapter's counter and the anchor must be attached. The run then fills a list of option rows and
 * an id-to-Runnable map, sizes the list to at most five rows, stores a focusable PopupWindow on
 * the adapter, places it above the anchor within the screen, and posts a focus task.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.ui.FocusRunnable;
import app.ui.adapter.MixedRowAdapter;
import app.ui2.DismissAction;
import app.ui2.EpgOptionsActionItem;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the film options popup above (or below) the anchor once the last pending
 * status lookup has finished, provided the request is still current and the anchor
 * is still attached.
 */
public final class FilmOptionsPopupTask implements Runnable {
    /**
     * 0 selects the FilmAdapter/FilmsActivity branch; every other value casts owner to
     * films.adapter.FilmAdapter.
     */
    public final int mode;
    /**
     * Typed loosely so that both adapter classes fit; each branch casts it to the class it needs.
     */
    public final RecyclerView.Adapter owner;
    /**
     * A single-slot counter shared by all tasks of one request. Each run decrements it, so with a
     * start of 3 the first two runs return at 2 and 1 and the third builds the popup.
     */
    public final int[] pendingCounter;
    /**
     * Compared with the adapter's dismissCount (mode 0) or generation (other modes); a mismatch
     * drops the request.
     */
    public final long token;
    public final View anchor;
    public final Object item;
    public final String title;
    /**
     * One-element arrays are read only after the counter reaches zero, so values stored in them
     * after construction are the ones shown.
     */
    public final boolean[] favorite;
    public final boolean[] inHistory;
    /**
     * A plain value fixed when the task is built, unlike the array-held flags.
     */
    public final boolean watched;
    public final boolean showGroupActions;
    public final boolean[] inCustomGroup;

    public FilmOptionsPopupTask(RecyclerView.Adapter owner, int[] pendingCounter, long token,
                                View anchor, Object item, String title,
                                boolean[] favorite, boolean[] inHistory,
                                boolean watched, boolean showGroupActions,
                                boolean[] inCustomGroup, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.pendingCounter = pendingCounter;
        this.token = token;
        this.anchor = anchor;
        this.item = item;
        this.title = title;
        this.favorite = favorite;
        this.inHistory = inHistory;
        this.watched = watched;
        this.showGroupActions = showGroupActions;
        this.inCustomGroup = inCustomGroup;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                FilmAdapter owner = (FilmAdapter) this.owner;
                // The decrement happens before the token and anchor checks, so every run counts
                // toward zero even when the popup will not be shown.
                if (--pendingCounter[0] != 0) return;
                // If the adapter's dismissCount no longer equals the token captured for this
                // request, nothing is shown.
                if (token != owner.dismissCount) return;
                // The popup's screen position and parent window come from the anchor, so a
                // detached anchor ends the task.
                if (!anchor.isAttachedToWindow()) return;

                boolean movieFavorite = favorite[0];
                boolean movieInHistory = inHistory[0];
                boolean movieInGroup = inCustomGroup[0];
                // Closes anything the adapter holds before owner.popup is replaced further down.
                owner.dismissPopup();

                // Inflated without a parent; the PopupWindow created below sets the width and
                // wrap-content height.
                View popupView = owner.inflater.inflate(R.layout.film_options_tooltip, null);
                FilmsActivity activity = owner.activity;
                AppUtils.applyTextSizeToViews(AppUtils.getTextSizeId(activity), popupView);
                TextView tvTitle = popupView.findViewById(R.id.tvTooltipTitle);
                TextView tvContent = popupView.findViewById(R.id.tvContentTitle);
                RecyclerView rvOptions = popupView.findViewById(R.id.rvFilmOptions);

                tvTitle.setText(activity.getString(R.string.ui_options));
                tvContent.setText(title);
                // The selected state is what lets a marquee-ellipsized TextView scroll its text.
                tvContent.setSelected(true);
                tvContent.post(new TextViewTask(tvContent, 2));

                // Each row's Long id is also its key in actions, and KeyedRunnableInvoker receives
                // this map to run the matching action. Ids in this branch are 1 favorite, 2 add to
                // group, 7 remove from group, 3 history, 4 play, 5 watched and 6 details.
                ArrayList<EpgOptionsActionItem> options = new ArrayList<>();
                HashMap<Long, Runnable> actions = new HashMap<>();
                // Always the first row. Icon, color and label reflect the current state, and the
                // toggle task receives that state, so a favorite item shows the filled star and
                // the remove label.
                options.add(new EpgOptionsActionItem(1L,
                        movieFavorite ? R.drawable.ic_star_filled : R.drawable.ic_star_empty,
                        movieFavorite ? R.color.premium_gold : R.color.colorAccent,
                        activity.getString(movieFavorite ? R.string.tooltip_remove_favorite : R.string.tooltip_add_favorite)));
                actions.put(1L, new FavoriteToggleTask(owner, item, movieFavorite, 0));

                // Add-to-group appears only when the caller allows group actions, while
                // remove-from-group below depends on the item's own group flag, so both rows can
                // show together.
                if (showGroupActions) {
                    options.add(new EpgOptionsActionItem(2L, R.drawable.ic_add, R.color.custom_group_success_green,
                            activity.getString(R.string.custom_groups_add_to_group)));
                    actions.put(2L, new DelayedFilmsAction(owner, item, anchor, 0));
                }
                if (movieInGroup) {
                    options.add(new EpgOptionsActionItem(7L, R.drawable.ic_delete, R.color.colorError,
                            activity.getString(R.string.custom_groups_remove_from_group)));
                    actions.put(7L, new DelayedFilmsAction(owner, item, anchor, 1));
                }
                if (movieInHistory) {
                    options.add(new EpgOptionsActionItem(3L, R.drawable.ic_history, R.color.warning_color,
                            activity.getString(R.string.ui_supprimer_de_lhistorique)));
                    actions.put(3L, new FilmsDispatchRunnable(owner, item, 0));
                }
                // Play and details are added unconditionally in this branch.
                options.add(new EpgOptionsActionItem(4L, R.drawable.ic_play, R.color.colorAccent,
                        activity.getString(R.string.btn_lire)));
                actions.put(4L, new FilmsDispatchRunnable(owner, item, 1));
                // The watched row depends on the adapter's badge setting; when the item is watched
                // it offers unmarking in the error color.
                if (owner.watchedBadgeVisible) {
                    options.add(new EpgOptionsActionItem(5L,
                            watched ? R.drawable.ic_check_circle_outline : R.drawable.ic_check_circle,
                            watched ? R.color.colorError : R.color.custom_group_success_green,
                            activity.getString(watched ? R.string.tooltip_unmark_as_watched : R.string.tooltip_mark_as_watched)));
                    actions.put(5L, new FavoriteToggleTask(owner, item, watched, 1));
                }
                options.add(new EpgOptionsActionItem(6L, R.drawable.ic_info_outline, R.color.colorAccent,
                        activity.getString(R.string.ui_voir_les_details)));
                actions.put(6L, new FilmsDispatchRunnable(owner, item, 2));
                // Watchlist rows are added to the same list and map before the list height is
                // computed, so they count toward the row limit below.
                app.func.StreamlineRunnable.addWatchlistOptions(owner.activity, item, options, actions, rvOptions,
                        new PollingClearTask(owner, 3));

                StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
                layoutManager.setEdgeItemCount(1);
                layoutManager.setAnchorRatio(0.5f);
                layoutManager.smoothScrollWhenFocused = false;
                rvOptions.setLayoutManager(layoutManager);
                // Removing the item animator stops change animations on the option rows.
                rvOptions.setItemAnimator(null);
                int actualCount = options.size();
                int actionItemHeight = activity.getResources().getDimensionPixelSize(R.dimen.epg_options_action_item_height);
                int rowHeight = actionItemHeight + activity.getResources().getDimensionPixelSize(R.dimen.player_dialog_row_gap);
                ViewGroup.LayoutParams params = rvOptions.getLayoutParams();
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                if (params == null) params = new ViewGroup.LayoutParams(-1, -2);
                // Shows at most five rows and scrolls the rest: 7 options with 60 px rows gives
                // 300 px, and 3 options gives 180 px. An empty list wraps its content.
                params.height = actualCount <= 0 ? -2 : Math.min(actualCount, 5) * rowHeight;
                rvOptions.setLayoutParams(params);
                rvOptions.setAdapter(new MixedRowAdapter(options, new KeyedRunnableInvoker(actions, 0)));

                int width = activity.getResources().getDimensionPixelSize(R.dimen.epg_options_popup_width);
                // The popup is kept on the adapter so that dismissPopup can close it when the next
                // request arrives.
                owner.popup = new PopupWindow(popupView, width, -2, true);
                owner.popup.setFocusable(true);
                owner.popup.setOutsideTouchable(true);
                owner.popup.setAnimationStyle(android.R.style.Animation_Dialog);
                popupView.setElevation(24.0f);
                owner.popup.setOnDismissListener(new DismissAction(owner, 1));

                // Measuring with the exact width and an unspecified height gives the popup's real
                // height before it is shown, which the placement above the anchor needs.
                popupView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int popupHeight = popupView.getMeasuredHeight();
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int anchorX = location[0];
                int anchorY = location[1];
                int anchorWidth = anchor.getWidth();
                int anchorHeight = anchor.getHeight();
                int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
                // The popup is centered on the anchor horizontally: an anchor at x 800 and 200
                // wide with a 400-wide popup gives x 700.
                int x = anchorX + anchorWidth / 2 - width / 2;
                // Placed above the anchor first. If that goes off the top it flips below the
                // anchor, and if it then overflows the bottom it is pulled up. For example,
                // anchorY 100, height 150 and popup 300 give -200, then 250, and on a 500 px
                // screen 200.
                int y = anchorY - popupHeight;
                if (x < 0) x = 0;
                if (x + width > screenWidth) x = screenWidth - width;
                if (y < 0) y = anchorY + anchorHeight;
                if (y + popupHeight > screenHeight) y = Math.max(0, screenHeight - popupHeight);
                // Gravity 0 is NO_GRAVITY, so x and y are taken from the screen's top-left.
                owner.popup.showAtLocation(anchor, 0, x, y);
                // Focus is posted so that it runs after the list has been laid out inside the
                // shown popup.
                rvOptions.post(new FocusRunnable(rvOptions, 6));
            }
            default -> {
                // Same flow for films.adapter.FilmAdapter, which uses generation, context and
                // popupWindow. This branch has no play row, and its ids are 1 favorite, 2 add, 6
                // remove, 3 history, 4 watched and 5 details.
                films.adapter.FilmAdapter owner = (films.adapter.FilmAdapter) this.owner;
                if (--pendingCounter[0] != 0) return;
                // A token that no longer equals the adapter's generation drops this request.
                if (token != owner.generation) return;
                if (!anchor.isAttachedToWindow()) return;

                boolean movieFavorite = favorite[0];
                boolean movieInHistory = inHistory[0];
                boolean movieInGroup = inCustomGroup[0];
                owner.dismissPopup();

                View popupView = owner.inflater.inflate(R.layout.film_options_tooltip, null);
                Context context = owner.context;
                AppUtils.applyTextSizeToViews(AppUtils.getTextSizeId(context), popupView);
                TextView tvTitle = popupView.findViewById(R.id.tvTooltipTitle);
                TextView tvContent = popupView.findViewById(R.id.tvContentTitle);
                RecyclerView rvOptions = popupView.findViewById(R.id.rvFilmOptions);

                tvTitle.setText(context.getString(R.string.ui_options));
                tvContent.setText(title);
                tvContent.setSelected(true);
                tvContent.post(new TextViewTask(tvContent, 8));

                ArrayList<EpgOptionsActionItem> options = new ArrayList<>();
                HashMap<Long, Runnable> actions = new HashMap<>();
                options.add(new EpgOptionsActionItem(1L,
                        movieFavorite ? R.drawable.ic_star_filled : R.drawable.ic_star_empty,
                        movieFavorite ? R.color.premium_gold : R.color.colorAccent,
                        context.getString(movieFavorite ? R.string.tooltip_remove_favorite : R.string.tooltip_add_favorite)));
                actions.put(1L, new app.epg3.FavoriteToggleTask(owner, item, movieFavorite, 0));

                if (showGroupActions) {
                    options.add(new EpgOptionsActionItem(2L, R.drawable.ic_add, R.color.custom_group_success_green,
                            context.getString(R.string.custom_groups_add_to_group)));
                    actions.put(2L, new films.adapter.ViewActionRunnable(owner, item, anchor, 0));
                }
                if (movieInGroup) {
                    options.add(new EpgOptionsActionItem(6L, R.drawable.ic_delete, R.color.colorError,
                            context.getString(R.string.custom_groups_remove_from_group)));
                    actions.put(6L, new films.adapter.ViewActionRunnable(owner, item, anchor, 1));
                }
                if (movieInHistory) {
                    options.add(new EpgOptionsActionItem(3L, R.drawable.ic_history, R.color.warning_color,
                            context.getString(R.string.ui_supprimer_de_lhistorique)));
                    actions.put(3L, new films.adapter.DataActionRunnable(owner, item, 0));
                }
                // The watched row here depends on the adapter's showMarks flag.
                if (owner.showMarks) {
                    options.add(new EpgOptionsActionItem(4L,
                            watched ? R.drawable.ic_check_circle_outline : R.drawable.ic_check_circle,
                            watched ? R.color.colorError : R.color.custom_group_success_green,
                            context.getString(watched ? R.string.tooltip_unmark_as_watched : R.string.tooltip_mark_as_watched)));
                    actions.put(4L, new app.epg3.FavoriteToggleTask(owner, item, watched, 1));
                }
                options.add(new EpgOptionsActionItem(5L, R.drawable.ic_info_outline, R.color.colorAccent,
                        context.getString(R.string.ui_voir_les_details)));
                actions.put(5L, new films.adapter.DataActionRunnable(owner, item, 1));
                app.func.StreamlineRunnable.addWatchlistOptions(owner.context, item, options, actions, rvOptions,
                        new PollingUpdateTask(owner, 3));

                // Uses the layout manager without the edge, anchor and scroll tuning of mode 0.
                rvOptions.setLayoutManager(new StickyFocusLinearLayoutManager());
                rvOptions.setItemAnimator(null);
                int actualCount = options.size();
                int actionItemHeight = context.getResources().getDimensionPixelSize(R.dimen.epg_options_action_item_height);
                int rowHeight = actionItemHeight + context.getResources().getDimensionPixelSize(R.dimen.player_dialog_row_gap);
                ViewGroup.LayoutParams params = rvOptions.getLayoutParams();
                if (params == null) params = new ViewGroup.LayoutParams(-1, -2);
                // Same five-row cap as mode 0, and wrap-content when there are no options.
                params.height = actualCount <= 0 ? -2 : Math.min(actualCount, 5) * rowHeight;
                rvOptions.setLayoutParams(params);
                rvOptions.setAdapter(new MixedRowAdapter(options, new KeyedRunnableInvoker(actions, 1)));

                int width = context.getResources().getDimensionPixelSize(R.dimen.epg_options_popup_width);
                owner.popupWindow = new PopupWindow(popupView, width, -2, true);
                owner.popupWindow.setFocusable(true);
                owner.popupWindow.setOutsideTouchable(true);
                owner.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                popupView.setElevation(24.0f);
                owner.popupWindow.setOnDismissListener(new DismissAction(owner, 2));

                popupView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int popupHeight = popupView.getMeasuredHeight();
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int anchorX = location[0];
                int anchorY = location[1];
                int anchorWidth = anchor.getWidth();
                int anchorHeight = anchor.getHeight();
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                int x = anchorX + anchorWidth / 2 - width / 2;
                int y = anchorY - popupHeight;
                if (x < 0) x = 0;
                if (x + width > screenWidth) x = screenWidth - width;
                // The vertical fallback matches mode 0: below the anchor when there is no room
                // above, then pulled up if it would pass the bottom edge.
                if (y < 0) y = anchorY + anchorHeight;
                if (y + popupHeight > screenHeight) y = Math.max(0, screenHeight - popupHeight);
                owner.popupWindow.showAtLocation(anchor, 0, x, y);
                rvOptions.post(new FocusRunnable(rvOptions, 9));
            }
        }
    }
}
