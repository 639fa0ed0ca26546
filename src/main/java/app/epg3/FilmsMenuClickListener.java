/*
 * Routes clicks from the films and series screen to one of many actions, chosen by the integer
 * actionId fixed at construction. Ids 0 to 21 each have a case, and any other id runs the default
 * branch, which behaves like 21. Each case casts the held FilmsActivity and then does one of three
 * things: calls into it or changes its public fields, starts another activity, or builds a dialog
 * whose buttons get further listeners with their own action ids. Many cases put the real step
 * behind a gate helper (runWithProfileGate, runWithPermission, showPremiumSectionGate), so it runs
 * only as that helper's callback.
 */
package app.epg3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import android.support.v4.media.e_2;
import app.core.AppUtils;
import app.core.PlaylistCloner;
import app.dao.SessionUpdateHelper;
import app.playback.MediaUtils;
import app.sports.CheckedChangeListener;
import ui.DialogUtils;
import account.EpisodeActionDaoImpl;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds nothing besides the activity and the action id, and both are final, so one instance can
 * handle repeated clicks and always takes the same branch.
 */
public final class FilmsMenuClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; a value outside 0..21 falls through to the default branch.
     */
    public final int actionId;
    public final FilmsActivity activity;

    public FilmsMenuClickListener(FilmsActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                FilmsActivity activity = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Without a login no confirmation dialog appears; the activity is reset for a
                // fresh load instead.
                if (!activity.isLoggedIn()) {
                    activity.resetForNewLoad();
                    return;
                }
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder((Context) activity, R.style.AlertDialogTheme);
                android.view.LayoutInflater layoutInflater = activity.getLayoutInflater();
                View deleteDialogView = layoutInflater.inflate(R.layout.delete_favorites_dialog, (ViewGroup) null);
                builder.setView(deleteDialogView);
                Button cancelButton = (Button) deleteDialogView.findViewById(R.id.btnCancel);
                View confirmButton = deleteDialogView.findViewById(R.id.btnConfirm);
                // The dialog is built before any button listener is attached because both
                // listeners need this dialog instance to act on it.
                android.app.AlertDialog dialog = DialogUtils.buildAlertDialog(builder, null);
                // Cancel gets a DialogDismissClickListener with id 2, and confirm gets a
                // FilmsClearClickListener with id 1; both are bound to the same dialog.
                cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 2));
                ((Button) confirmButton).setOnClickListener(new FilmsClearClickListener((FilmsActivity) activity, dialog, 1));
                dialog.show();
                return;
            case 1:
                FilmsActivity activity2 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                ((FilmsActivity) activity2).showClearHistoryDialog();
                return;
            case 2:
                FilmsActivity activity3 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR3 = FilmsActivity.DECELERATE_INTERPOLATOR;
                ((FilmsActivity) activity3).showClearHistoryDialog();
                return;
            case 3:
                FilmsActivity activity4 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR4 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Copies firstFocusView into loadingView and sets hasSavedPosition before global
                // search is opened with a fade in and out transition.
                activity4.loadingView = activity4.firstFocusView;
                activity4.hasSavedPosition = true;
                activity4.startActivity(new Intent((Context) activity4, GlobalSearchActivity.class));
                activity4.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case 4:
                ((FilmsActivity) this.activity).errorDialog.dismiss();
                return;
            case 5:
                FilmsActivity activity5 = (FilmsActivity) this.activity;
                activity5.errorDialog.dismiss();
                // A failure while clearing unlocked profiles is ignored so that finishAffinity
                // still runs; it closes this activity and those below it in the task that share
                // its affinity.
                try {
                    EpisodeActionDaoImpl.getInstance(activity5.getApplicationContext()).clearUnlockedProfiles();
                } catch (Exception e) {
                }
                activity5.finishAffinity();
                return;
            case 6:
                FilmsActivity activity6 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR5 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // The profile gate gets a callback that builds a listener with id 12 and passes it
                // the same clicked view, so profile selection opens only after the gate passes and
                // records this view's id.
                activity6.runWithProfileGate(() -> new FilmsMenuClickListener(activity6, 12).onClick(view));
                return;
            case 7:
                Context context = (Context) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR6 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Shows the premium gate labelled with the custom-groups text; the e_2 callback
                // with 25 is what runs when the gate lets the user through.
                AppUtils.showPremiumSectionGate(context, context.getString(R.string.group_action_manage_custom_groups_label), new e_2(context, 25));
                return;
            case 8:
                FilmsActivity activity7 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR7 = FilmsActivity.DECELERATE_INTERPOLATOR;
                android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder((Context) activity7, R.style.AlertDialogTheme);
                android.view.LayoutInflater layoutInflater2 = activity7.getLayoutInflater();
                View dialogView = layoutInflater2.inflate(R.layout.sort_dialog, (ViewGroup) null);
                View sortOrderRow = dialogView.findViewById(R.id.sortOrderRow);
                View sortByName = dialogView.findViewById(R.id.sortByName);
                View sortByDate = dialogView.findViewById(R.id.sortByDate);
                View sortByAddDate = dialogView.findViewById(R.id.sortByAddDate);
                View sortByPlaylistOrder = dialogView.findViewById(R.id.sortByPlaylistOrder);
                View sortByRating = dialogView.findViewById(R.id.sortByRating);
                View sortByType = dialogView.findViewById(R.id.sortByType);
                TextView addDateLabel = (TextView) dialogView.findViewById(R.id.sortByAddDateLabel);
                TextView playlistOrderLabel = (TextView) dialogView.findViewById(R.id.sortByPlaylistOrderLabel);
                // Each row of the sort dialog is styled before its visibility and focus links are
                // set.
                DialogUtils.stylePanels(sortOrderRow);
                DialogUtils.stylePanels(sortByName);
                DialogUtils.stylePanels(sortByDate);
                DialogUtils.stylePanels(sortByAddDate);
                DialogUtils.stylePanels(sortByPlaylistOrder);
                DialogUtils.stylePanels(sortByRating);
                DialogUtils.stylePanels(sortByType);
                // The release-date row shows in favorites mode or when contentType is exactly
                // "series". For example, with favoritesMode false and contentType "films" the row
                // is GONE, and a null contentType hides it as well.
                boolean inFavorites = activity7.favoritesMode;
                boolean showReleaseDate = inFavorites ? true : inFavorites;
                if (!showReleaseDate) {
                    String type = activity7.contentType;
                    if (type == null || !type.equals("series")) {
                        showReleaseDate = false;
                    } else {
                        showReleaseDate = true;
                    }
                }
                sortByDate.setVisibility(showReleaseDate ? View.VISIBLE : View.GONE);
                // The add-date row shows in favorites or history mode, for a special playlist id,
                // or when any filter is active. For example, an ordinary playlist with an empty
                // activeFilters hides it.
                boolean showAddDate = (activity7.favoritesMode || activity7.historyMode || FilmsActivity.isSpecialId(activity7.currentPlaylistId)) ? true : !activity7.activeFilters.isEmpty();
                sortByAddDate.setVisibility(showAddDate ? View.VISIBLE : View.GONE);
                if (addDateLabel != null) {
                    // In history mode the same row is relabelled as last-watched, so it sorts by
                    // viewing order rather than by add date.
                    addDateLabel.setText(activity7.historyMode ? R.string.ui_derniers_visionnes : R.string.ui_date_dajout);
                }
                // The playlist-order row is always visible, and the type row is always hidden in
                // this dialog.
                sortByPlaylistOrder.setVisibility(View.VISIBLE);
                if (playlistOrderLabel != null) {
                    playlistOrderLabel.setText(R.string.ui_ordre_de_la_playlist);
                }
                if (sortByType != null) {
                    sortByType.setVisibility(View.GONE);
                }
                // Collects the visible options in display order; a visibility of 0 is
                // View.VISIBLE, and the name row is always included.
                ArrayList sortOptions = new ArrayList();
                sortOptions.add(sortByName);
                if (sortByDate.getVisibility() == 0) {
                    sortOptions.add(sortByDate);
                }
                if (sortByAddDate.getVisibility() == 0) {
                    sortOptions.add(sortByAddDate);
                }
                if (sortByPlaylistOrder.getVisibility() == 0) {
                    sortOptions.add(sortByPlaylistOrder);
                }
                if (sortByRating.getVisibility() == 0) {
                    sortOptions.add(sortByRating);
                }
                // The switch itself is made unfocusable so D-pad focus stays on the row; clicking
                // the row toggles the switch through SwitchClickListener. The switch starts from
                // isFilterActive, and each change goes to CheckedChangeListener with id 4.
                SwitchCompat switchCompat = (SwitchCompat) dialogView.findViewById(R.id.switchSortOrder);
                if (switchCompat != null) {
                    switchCompat.setFocusable(false);
                    switchCompat.setFocusableInTouchMode(false);
                    switchCompat.setChecked(activity7.isFilterActive);
                    switchCompat.setOnCheckedChangeListener(new CheckedChangeListener((FilmsActivity) activity7, (View) dialogView, 4));
                    if (sortOrderRow != null) {
                        sortOrderRow.setOnClickListener(new SwitchClickListener(switchCompat, 0));
                    }
                }
                // Up/down navigation runs through the order row first and then the visible
                // options, in the same order as sortOptions.
                ArrayList focusChain = new ArrayList();
                if (sortOrderRow != null) {
                    focusChain.add(sortOrderRow);
                }
                focusChain.addAll(sortOptions);
                if (!focusChain.isEmpty()) {
                    ArrayList focusableViews = new ArrayList();
                    Iterator it = focusChain.iterator();
                    while (it.hasNext()) {
                        View candidate = (View) it.next();
                        // Only visible, focusable views whose id is not -1 (View.NO_ID) are
                        // linked, because next-focus targets are set by id.
                        if (candidate != null && candidate.getVisibility() == 0 && candidate.isFocusable() && candidate.getId() != -1) {
                            focusableViews.add(candidate);
                        }
                    }
                    // Link up/down focus between the visible rows; the ends point to themselves
                    if (!focusableViews.isEmpty()) {
                        // With the chain [order row, name, rating], the name row's up target is
                        // the order row and its down target is rating. The order row's up target
                        // and rating's down target are themselves.
                        int index = 0;
                        while (index < focusableViews.size()) {
                            View current = (View) focusableViews.get(index);
                            View previous = index > 0 ? (View) focusableViews.get(index - 1) : current;
                            View next = index < focusableViews.size() - 1 ? (View) focusableViews.get(index + 1) : current;
                            current.setNextFocusUpId(previous.getId());
                            current.setNextFocusDownId(next.getId());
                            index++;
                        }
                    }
                }
                // The current sort state is marked on the rows before the dialog is built and
                // shown.
                activity7.updateSortIndicators(dialogView);
                builder2.setView(dialogView);
                android.app.AlertDialog dialog2 = DialogUtils.buildAlertDialog(builder2, null);
                // Each sort row gets a SortOptionClickListener holding the dialog. Ids 0 to 4 map
                // to name, release date, add date, playlist order and rating; hidden rows still
                // get listeners but cannot be clicked while GONE.
                sortByName.setOnClickListener(new SortOptionClickListener((FilmsActivity) activity7, (View) dialogView, dialog2, 0));
                sortByDate.setOnClickListener(new SortOptionClickListener((FilmsActivity) activity7, (View) dialogView, dialog2, 1));
                sortByAddDate.setOnClickListener(new SortOptionClickListener((FilmsActivity) activity7, (View) dialogView, dialog2, 2));
                sortByPlaylistOrder.setOnClickListener(new SortOptionClickListener((FilmsActivity) activity7, (View) dialogView, dialog2, 3));
                sortByRating.setOnClickListener(new SortOptionClickListener((FilmsActivity) activity7, (View) dialogView, dialog2, 4));
                // The sortByName variable is reused as the row to focus. It is switched to the row
                // whose key ("date_sortie", "date_ajout", "ordre_playlist" or "note") matches the
                // current sort order, but only if that row is visible; otherwise focus goes to the
                // name row.
                String sortOrder = activity7.getSortOrder((View) dialogView);
                if ("date_sortie".equals(sortOrder) && sortByDate.getVisibility() == 0) {
                    sortByName = sortByDate;
                } else if ("date_ajout".equals(sortOrder) && sortByAddDate.getVisibility() == 0) {
                    sortByName = sortByAddDate;
                } else if ("ordre_playlist".equals(sortOrder) && sortByPlaylistOrder.getVisibility() == 0) {
                    sortByName = sortByPlaylistOrder;
                } else if ("note".equals(sortOrder) && sortByRating.getVisibility() == 0) {
                    sortByName = sortByRating;
                }
                dialog2.show();
                // The focus step (ActivityTask id 16) is posted so it runs after show() returns,
                // on a later pass of the main thread's queue.
                sortByName.post(new ActivityTask(dialog2, sortByName, 16));
                return;
            case 9:
                FilmsActivity activity8 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR8 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // The films view is shown before the premium gate for play history;
                // SessionUpdateHelper receives the clicked view and runs if the gate passes.
                activity8.showFilmsView();
                AppUtils.showPremiumSectionGate(activity8, activity8.getString(R.string.text_historique_de_lecture), new SessionUpdateHelper(activity8, view, 25));
                return;
            case 10:
                FilmsActivity activity9 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR9 = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity9.showFilmsView();
                int id = view.getId();
                // Stores the clicked view's id as focusIndex, opens global search, then keeps the
                // view as contentPanel and gives it focus.
                activity9.focusIndex = id == -1 ? -1 : id;
                activity9.startActivity(new android.content.Intent((android.content.Context) activity9, (java.lang.Class<?>) com.albevo.wave_iptv.GlobalSearchActivity.class));
                activity9.contentPanel = view;
                view.requestFocus();
                return;
            case 11:
                FilmsActivity activity10 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR10 = FilmsActivity.DECELERATE_INTERPOLATOR;
                FilmsFocusTask filmsFocusTask = new FilmsFocusTask((FilmsActivity) activity10, view, 1);
                // FilmsFocusTask id 1 runs at once when there is no imageLoader or when the
                // "profile_pin_lock_settings" preference is false.
                if (activity10.imageLoader == null) {
                    filmsFocusTask.run();
                    return;
                }
                if (!((SharedPreferences) activity10.imageLoader.prefs).getBoolean("profile_pin_lock_settings", false)) {
                    filmsFocusTask.run();
                    return;
                }
                if (activity10.imageLoader == null) {
                    filmsFocusTask.run();
                    return;
                } else {
                    // isMenuShown stops a second PIN prompt from starting: a repeat click while it
                    // is true does nothing. Otherwise the flag is set and ParentalPinHandler,
                    // holding the focus task, is run on the loader's executor.
                    if (activity10.isMenuShown) {
                        return;
                    }
                    activity10.isMenuShown = true;
                    activity10.imageLoader.runOnExecutor(new ParentalPinHandler(activity10, filmsFocusTask));
                    return;
                }
            case 12:
                FilmsActivity activity11 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR12 = FilmsActivity.DECELERATE_INTERPOLATOR;
                int id2 = view.getId();
                activity11.focusIndex = id2 == -1 ? -1 : id2;
                android.content.Intent intent = new android.content.Intent((android.content.Context) activity11, (java.lang.Class<?>) com.albevo.wave_iptv.ProfileSelectionActivity.class);
                // Request code 4 identifies this profile-selection result when it is delivered
                // back to the activity.
                activity11.startActivityForResult(intent, 4);
                return;
            case 13:
                FilmsActivity activity12 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR13 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // The films section is switched in a fixed order: release resources, show the
                // films view, set the section, copy currentTitle to baseTitle, then fade the menu
                // labels with FilmsActionTask id 19 running afterwards.
                activity12.releaseResources();
                activity12.showFilmsView();
                activity12.setSection("films");
                activity12.baseTitle = activity12.currentTitle;
                activity12.fadeOutMenuLabels(new FilmsActionTask(activity12, 19));
                activity12.contentPanel = view;
                // Filters are hidden, favorites and history modes are cleared, and the empty and
                // placeholder views are hidden if they exist, so the new section starts without
                // leftover state.
                activity12.updateFilterVisibility(false);
                activity12.favoritesMode = false;
                activity12.historyMode = false;
                android.view.View filmsEmptyView = activity12.emptyView;
                if (filmsEmptyView != null) {
                    filmsEmptyView.setVisibility(View.GONE);
                }
                android.view.View filmsPlaceholderView = activity12.placeholderView;
                if (filmsPlaceholderView != null) {
                    filmsPlaceholderView.setVisibility(View.GONE);
                    return;
                }
                return;
            case 14:
                FilmsActivity activity13 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR14 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Same sequence as the films case but for "series"; the fade-out task uses id 18
                // instead of 19.
                activity13.releaseResources();
                activity13.showFilmsView();
                activity13.setSection("series");
                activity13.baseTitle = activity13.currentTitle;
                activity13.fadeOutMenuLabels(new FilmsActionTask(activity13, 18));
                activity13.contentPanel = view;
                activity13.updateFilterVisibility(false);
                activity13.favoritesMode = false;
                activity13.historyMode = false;
                android.view.View seriesEmptyView = activity13.emptyView;
                if (seriesEmptyView != null) {
                    seriesEmptyView.setVisibility(View.GONE);
                }
                android.view.View seriesPlaceholderView = activity13.placeholderView;
                if (seriesPlaceholderView != null) {
                    seriesPlaceholderView.setVisibility(View.GONE);
                    return;
                }
                return;
            case 15:
                Context context2 = (Context) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR15 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // The premium gate for the VOD section runs a PlaylistCloner with the clicked
                // view, false and id 22 as its callback.
                AppUtils.showPremiumSectionGate(context2, context2.getString(R.string.ui_my_wave_vod), new PlaylistCloner(context2, view, false, 22));
                return;
            case 16:
                FilmsActivity activity14 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR16 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // runWithPermission is given the TV section label, FilmsFocusTask id 2 as the
                // action, and null for the third argument.
                activity14.runWithPermission(activity14.getString(R.string.ui_my_wave_tv), new FilmsFocusTask(activity14, view, 2), null);
                return;
            case 17:
                FilmsActivity activity15 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR17 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Same as the previous case but for the sports section, with FilmsFocusTask id 4.
                activity15.runWithPermission(activity15.getString(R.string.tv_my_wave_section_sports), new FilmsFocusTask(activity15, view, 4), null);
                return;
            case 18:
                FilmsActivity activity16 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR18 = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity16.showFilmsView();
                synchronized (MediaUtils.class) {
                }
                synchronized (MediaUtils.class) {
                }
                Intent intent2 = new Intent((Context) activity16, MainActivity2.class);
                // SINGLE_TOP with REORDER_TO_FRONT brings a MainActivity2 already in the task to
                // the front instead of stacking a new one. The extra asks it to focus its
                // integrated menu when it starts.
                intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent2.putExtra("extra_focus_integrated_menu_on_start", true);
                activity16.startActivity(intent2);
                activity16.contentPanel = view;
                view.requestFocus();
                return;
            case 19:
                FilmsActivity activity17 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR19 = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity17.showFilmsView();
                AppUtils.showPremiumSectionGate(activity17, activity17.getString(R.string.favoris), new SectionGateCallback(activity17, view, false, 25));
                return;
            case 20:
                FilmsActivity activity18 = (FilmsActivity) this.activity;
                String contentType = activity18.contentType;
                // A null contentType counts as "films"; otherwise the section is the normalized
                // form of contentType.
                String section = contentType != null ? FilmsActivity.normalizeSection(contentType) : "films";
                // Grouped sections toggle a saved layout mode. When the raw contentType is grouped
                // and canShowRow holds, mode 1 is saved and the grid is set up; otherwise mode 2
                // is saved and the grid reloads.
                if (activity18.isGroupedSection(section)) {
                    if (activity18.isGroupedSection(activity18.contentType)) {
                        activity18.pulseFocusedView();
                        if (activity18.canShowRow(activity18.contentType)) {
                            activity18.saveLayoutMode(1, activity18.contentType);
                            activity18.setupGridLayout();
                        } else {
                            activity18.saveLayoutMode(2, activity18.contentType);
                            activity18.reloadGrid(true);
                        }
                        activity18.updateViewToggles();
                        return;
                    }
                    return;
                }
                // A section that is neither grouped nor special only refreshes the toggle buttons.
                if (!activity18.isSpecialSection(section)) {
                    activity18.updateViewToggles();
                    return;
                }
                boolean compact = activity18.compactGridMode;
                // Compact mode always turns off when it is on, and turns on only if the raw
                // contentType is itself special. For example, compact false with a special
                // contentType gives true, so the layout changes; if the value would not change,
                // only the toggles are refreshed.
                boolean newCompact = !compact && activity18.isSpecialSection(activity18.contentType);
                if (compact == newCompact) {
                    activity18.updateViewToggles();
                    return;
                }
                View focusedChild = activity18.contentRecycler == null ? null : activity18.contentRecycler.getFocusedChild();
                // Remembers the adapter position of the focused grid item; focus is restored later
                // only if the position is known and the recycler held focus.
                int position = focusedChild == null ? -1 : ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
                ViewGroup recyclerView = activity18.contentRecycler;
                boolean restoreFocus = position != -1 && (recyclerView != null ? recyclerView.hasFocus() : false);
                // The in-memory flag is set before saving, so a failed preference write, whose
                // exception is ignored, still changes the layout for this session.
                activity18.compactGridMode = newCompact;
                try {
                    android.content.SharedPreferences prefs = activity18.getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE);
                    android.content.SharedPreferences.Editor editor = prefs.edit();
                    // Stores the flag under a key with the user suffix and removes the unsuffixed
                    // key, so only the per-user value remains.
                    editor.putBoolean(activity18.withUserSuffix("vod_compact_grid_mode"), newCompact);
                    editor.remove("vod_compact_grid_mode");
                    editor.apply();
                } catch (Exception e) {
                }
                activity18.pulseFocusedView();
                activity18.prepareLayout();
                activity18.updateViewToggles();
                if (restoreFocus) {
                    // After the layout is rebuilt, ScrollTask id 3 brings the remembered position
                    // back after a 220 ms delay.
                    activity18.contentRecycler.postDelayed(new ScrollTask(activity18, position, 3), 220L);
                    return;
                }
                return;
            case 21:
                FilmsActivity activity19 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR20 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Ids 21 and above all put FilmsActionTask id 16 behind the profile gate.
                activity19.runWithProfileGate(new FilmsActionTask(activity19, 16));
                return;
            default:
                FilmsActivity activity20 = (FilmsActivity) this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR21 = FilmsActivity.DECELERATE_INTERPOLATOR;
                activity20.runWithProfileGate(new FilmsActionTask(activity20, 16));
                return;
        }
    }
}
