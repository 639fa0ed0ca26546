/*
 * Edits the My Wave home settings. onCreateView looks up every row, value label and switch, hides
 * some cards and limit rows, and binds click handlers. It groups the rows into a
 * SettingsSectionsPanel under an IntegrationPanel, whose root becomes the fragment view.
 * reloadSettings rereads the configuration and renders it through bindSettings. For premium users
 * it also submits a custom-group load to a single-thread executor, tagged with loadGeneration,
 * which cancelPendingLoad bumps to retire older loads. The ExpandablePanel overrides send focus
 * and D-pad keys to the integration panel while it is open, and to the section panel otherwise.
 */
package com.albevo.wave_iptv.mywave;

import app.mywave.MyWaveUtils;

import app.dispatch.ClickHandler;
import app.callbacks.DispatchHandler;
import app.callbacks.LibrarySection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.media3.exoplayer.analytics.ConcatAndHash;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.DispatchingConsumer;
import ui.FocusRestoreTask;
import app.ui.DeferredAction;
import app.ui.ItemHost;
import app.ui.DialogShowListener;
import ui.RowClickListener;
import app.ui.SectionId;
import app.ui.ChannelSync;
import app.ui.SectionOrderAdapter;
import app.ui.VisibleGroupsNavigator;
import app.ui.SortOption;
import ui.SectionOrderSaveListener;
import app.ui.SectionType;
import app.ui.SettingsActionTask;
import app.ui.CustomGroupsToggle;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;


import ui.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.settings.panel.ExpandablePanel;
import app.settings.panel.SettingsEntry;
import app.settings.panel.SettingsSectionsPanel;

import app.dao.ContentLoader;
import app.dao.SessionUpdateHelper;
import app.dao.SyncManager;

import app.core.IntegrationSettingsRow;
import app.core.PlaylistCloner;

import settings.IntegrationPanel;
import settings.StateObserver;

import account.PremiumManager;
import account.SessionManager;

import integration.SyncProvider;

import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.SyncTask;


import trakt.sync.TraktSyncUtils;
import androidx.appcompat.app.AlertDialog;
import app.core.PlaylistUtils;
import androidx.appcompat.view.ContextThemeWrapper;

public class MyWaveSettingsFragment extends Fragment implements ExpandablePanel {
    public SharedPreferences prefs;
    public AppDatabase database;
    /**
     * prefs, database and playlistSource are filled at the start of onCreateView. bindSettings and
     * reloadSettings dereference playlistSource, so neither may run before that.
     */
    public SessionManager playlistSource;
    /**
     * Holds the configuration snapshot that each reloadSettings replaces. It is null until the
     * first reload, and bindSettings does nothing while it is null.
     */
    public ItemHost mySettings;

    public SwitchCompat showLastAddedSwitch;
    public SwitchCompat showRecentReleasesSwitch;
    public SwitchCompat showTrendingSwitch;
    public SwitchCompat showPopularSwitch;
    public SwitchCompat showTopRatedSwitch;
    public SwitchCompat showUpcomingSwitch;
    public SwitchCompat showMovieGroupsSwitch;
    public SwitchCompat showTvGroupsSwitch;

    public TextView matchModeValue;
    public TextView maxLastAddedValue;
    public TextView maxRecentReleasesValue;
    public TextView maxTrendingValue;
    public TextView maxPopularValue;
    public TextView maxTopRatedValue;
    public TextView maxUpcomingValue;
    public TextView movieOrderValue;
    public TextView tvOrderValue;
    public TextView tvTabOrderValue;
    public TextView visibleMovieGroupsValue;
    public TextView visibleTvGroupsValue;
    public TextView heroCountValue;
    public TextView heroRotationValue;
    public TextView heroSourcesValue;

    public SwitchCompat showHeroSwitch;
    public SwitchCompat autoRotateSwitch;
    public SwitchCompat pauseOnFocusSwitch;
    public SwitchCompat heroFollowsFocusSwitch;
    public View showHeroRow;
    public View autoRotateRow;
    public View pauseOnFocusRow;
    public View heroFollowsFocusRow;
    public SwitchCompat showUnavailableSwitch;
    public SwitchCompat preferLocalPostersSwitch;
    public SwitchCompat tmdbFallbackSwitch;
    public SwitchCompat showUnavailableBadgeSwitch;
    public SwitchCompat useOnTheAirSwitch;
    public View showUnavailableRow;
    public View showUnavailableBadgeRow;
    public View preferLocalPostersRow;
    public View tmdbFallbackRow;
    public View useOnTheAirRow;
    public View showLastAddedRow;
    public View showRecentReleasesRow;
    public View showTrendingRow;
    public View showPopularRow;
    public View showTopRatedRow;
    public View showUpcomingRow;
    public View movieCustomGroupsRow;
    public View tvCustomGroupsRow;
    public View visibleMovieGroupsRow;
    public View visibleTvGroupsRow;
    public View matchModeRow;
    public View maxLastAddedRow;
    public View maxRecentReleasesRow;
    public View maxTrendingRow;
    public View maxPopularRow;
    public View maxTopRatedRow;
    public View maxUpcomingRow;
    public View movieOrderRow;
    public View tvOrderRow;
    public View tvTabOrderRow;
    public View heroCountRow;
    public View heroRotationRow;
    public View heroSourcesRow;
    public Button resetDefaultsButton;

    public List<GroupEntity> movieGroups;
    /**
     * Both lists start as the same shared empty list. This lets bindSettings, summarizeGroups and
     * groupNameById iterate them before any load finishes. reloadSettings resets both to empty for
     * non-premium users.
     */
    public List<GroupEntity> tvGroups = movieGroups = Collections.emptyList();
    /**
     * -1 means there is nothing to restore. The value comes from saved state in onCreateView and
     * is written back by onSaveInstanceState.
     */
    public int integrationFocusIndex = -1;
    /**
     * Holds an id from IntegrationPanel.integrationIdFor while an integration was open, or -1. Any
     * other value makes onViewCreated and onResume schedule a scroll restore instead of a plain
     * focus restore.
     */
    public int integrationPanelIndex = -1;

    public IntegrationSettingsRow integrationsHelper;
    public IntegrationPanel integrationsPanel;

    /** Sections désactivées tant qu'aucun compte n'est connecté, réactivées au prochain onResume. */
    public final HashSet<Integer> pendingIntegrationIds = new HashSet<>();

    public SettingsSectionsPanel sectionPanel;

    /** Génération des vues ; incrémentée à onViewCreated/onDestroyView pour ignorer les rappels périmés. */
    public int viewGeneration;

    /**
     * With a single thread, group loads run one after another. onDestroy shuts the executor down
     * for good.
     */
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Declared volatile so an increment made on the main thread by cancelPendingLoad is visible to
     * code running on the executor thread.
     */
    public volatile int loadGeneration = 0;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recent submission. cancelPendingLoad cancels it with interruption and clears
     * the field.
     */
    public Future loadTask;
    /**
     * Set right after the reload at the end of view creation, so the first onResume does not
     * repeat that reload. That resume clears it again.
     */
    public boolean skipNextResume = false;

    /** Les sections de bibliothèque sont codées par des identifiants négatifs sans type. */
    public static LibrarySection sectionFromKey(SectionId key) {
        // Only keys without a kind can map to a library section. A null key, or a key with a kind,
        // yields null.
        if (key != null && key.kind == null) {
            // The index is -810001 minus number. A number of -810001 gives 0 and -810003 gives 2,
            // while positive custom group ids give a negative index and so null.
            long index = -810001L - key.number;
            LibrarySection[] sections = LibrarySection.values();
            // Numbers that land outside the enum's range also fall through to null.
            if (index >= 0L && index < sections.length) {
                return sections[(int) index];
            }
        }
        return null;
    }

    /**
     * A null row is ignored. Disabled rows stay visible but are drawn at 40% opacity.
     */
    public static void setRowEnabled(View row, boolean enabled) {
        if (row == null) return;
        row.setEnabled(enabled);
        row.setAlpha(enabled ? 1f : 0.4f);
    }

    public static void bindCollapsibleHeader(View header, View content, View arrow) {
        // All three views must be non-null, or nothing is bound. Each section starts collapsed
        // with its arrow at 0 degrees, and the header click goes to a ClickHandler given the
        // content and the arrow.
        if (header != null && content != null && arrow != null) {
            content.setVisibility(View.GONE);
            arrow.setRotation(0.0F);
            header.setOnClickListener(new ClickHandler(content, arrow, 6));
        }
    }

    /**
     * There is no null check here, so row must exist because setOnClickListener is called on it
     * directly.
     */
    public static void bindRowAction(View row, Runnable action) {
        row.setOnClickListener(new RowClickListener(action, 2));
    }

    /** Déplace l'élément sélectionné de {@code delta} positions s'il est celui de {@code position}. */
    public static boolean moveSelectedItem(MyWaveSettingsFragment fragment, int position, int delta, int[] selection,
            ArrayList<SortOption> items, SectionOrderAdapter adapter) {
        // selection is a one-slot array holding the selected index, or -1 for none. It is shared
        // with the caller, so a move updates it in place.
        int selected = selection[0];
        // Returns true whenever the row at position is the selected one, even when the target
        // falls outside the list. A move at either end is therefore reported as handled while
        // nothing changes.
        if (selected != -1 && selected == position) {
            // Example with five items, selected 2 and delta -1: target is 1, items 2 and 1 swap,
            // the adapter is told of the move and the selection becomes 1. With delta -1 at
            // position 0 the target is -1, so nothing swaps.
            int target = delta + position;
            if (target >= 0 && target < items.size()) {
                SortOption item = items.get(position);
                items.set(position, items.get(target));
                items.set(target, item);
                adapter.notifyItemMoved(position, target);
                selection[0] = target;
                adapter.setSelectedPosition(target);
            }
            return true;
        }
        return false;
    }

    public static void addGroupKeys(ArrayList<SectionId> keys, List<GroupEntity> groups) {
        // Appends one custom key per group with a positive id, skipping null groups and keys
        // already present by SectionId equality. Calling it for movie groups and then TV groups
        // keeps each id once, in first-seen order.
        for (GroupEntity group : groups) {
            if (group != null && group.getId() > 0L) {
                SectionId key = SectionId.ofCustom(group.getId());
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
    }

    /** Groupes de la playlist donnée, suivis des groupes partagés par toutes les playlists. */
    public static List<GroupEntity> groupsForPlaylist(long playlistId, List<GroupEntity> allGroups) {
        // A null or empty list, or a playlist id of zero or less, yields an immutable empty list.
        if (allGroups == null || allGroups.isEmpty() || playlistId <= 0L) {
            return Collections.emptyList();
        }
        ArrayList<GroupEntity> result = new ArrayList<>();
        // ids records the groups already taken. A group that belongs to this playlist and is also
        // flagged for all playlists therefore appears only once.
        HashSet<Long> ids = new HashSet<>();
        for (GroupEntity group : allGroups) {
            if (group != null && group.getPlaylistId() == playlistId) {
                result.add(group);
                ids.add(group.getId());
            }
        }
        // Example for playlist 5 with [g1 on 5, g2 for all, g3 on 7, g4 on 5 and for all]: the
        // result is [g1, g4, g2], and g3 is left out.
        for (GroupEntity group : allGroups) {
            if (group != null && group.isAllPlaylists() && !ids.contains(group.getId())) {
                result.add(group);
            }
        }
        return result;
    }

    public final void scheduleScrollRestore() {
        // Posts FocusRestoreTask in mode 1 with the current viewGeneration, so it runs on a later
        // main-thread turn. This happens only when a view exists and an integration was remembered
        // as open.
        View view = getView();
        if (view != null && integrationPanelIndex != -1) {
            int generation = viewGeneration;
            view.post(new FocusRestoreTask(this, generation, view, 1));
        }
    }

    /** Recharge la configuration puis, si possible, les groupes personnalisés en arrière-plan. */
    public final void reloadSettings() {
        // The configuration is reread each time, so values saved through saveIntPref show up on
        // the next bind.
        this.mySettings = MyWaveUtils.loadMyWaveConfig(requireContext());
        // Rendered at once with whatever group lists are currently held, before any background
        // load.
        bindSettings();
        // Cancelling before loadGeneration is read below means the new task carries a generation
        // newer than any earlier one.
        cancelPendingLoad();
        // Groups load only while the fragment is attached and not hidden. Otherwise the lists
        // already held are kept.
        if (database != null && playlistSource != null && isAdded() && !isHidden()) {
            Context appContext = requireContext().getApplicationContext();
            boolean premium = false;
            // Any RuntimeException from the premium check counts as not premium.
            try {
                premium = PremiumManager.getInstance(appContext).isSupported();
            } catch (RuntimeException ignored) {
            }
            // Without premium both group lists are emptied and rebound. The visible-groups rows
            // then show the none label and are dimmed.
            if (!premium) {
                tvGroups = movieGroups = Collections.emptyList();
                bindSettings();
                return;
            }
            long accountId = playlistSource.getActiveUserId();
            long playlistId = playlistSource.getActivePlaylistId();
            // The account id, playlist id, application context and generation are captured now.
            // The task therefore works with the values from the moment it was submitted.
            int generation = this.loadGeneration;
            loadTask = loadExecutor.submit(new DeferredAction(this, generation, accountId, appContext, playlistId));
        }
    }

    /** Affiche les valeurs de la configuration courante. */
    public final void bindSettings() {
        // Nothing is bound until a configuration has been loaded. From then on every view field is
        // dereferenced without null checks.
        if (mySettings != null) {
            // The match mode is read for the active user through MyWaveUtils, not from mySettings.
            matchModeValue.setText(getString(R.string.my_wave_match_summary,
                    getString(ConcatAndHash.matchModeLabel(MyWaveUtils.getMatchMode(requireContext(), playlistSource.getActiveUserId())))));
            showLastAddedSwitch.setChecked(mySettings.showLastAdded);
            showRecentReleasesSwitch.setChecked(mySettings.showRecentReleases);
            showTrendingSwitch.setChecked(mySettings.showTrending);
            showPopularSwitch.setChecked(mySettings.showPopular);
            showTopRatedSwitch.setChecked(mySettings.showTopRated);
            showUpcomingSwitch.setChecked(mySettings.showUpcoming);
            showMovieGroupsSwitch.setChecked(mySettings.showMovieGroups);
            showTvGroupsSwitch.setChecked(mySettings.showTvGroups);
            maxLastAddedValue.setText(getString(R.string.prefs_my_wave_items_format, mySettings.lastAddedLimit));
            maxRecentReleasesValue.setText(getString(R.string.prefs_my_wave_items_format, mySettings.recentReleasesLimit));
            maxTrendingValue.setText(getString(R.string.prefs_my_wave_items_format, mySettings.trendingLimit));
            maxPopularValue.setText(getString(R.string.prefs_my_wave_items_format, mySettings.popularLimit));
            maxTopRatedValue.setText(getString(R.string.prefs_my_wave_items_format, mySettings.topRatedLimit));
            maxUpcomingValue.setText(getString(R.string.prefs_my_wave_items_format, mySettings.upcomingLimit));
            movieOrderValue.setText(summarizeSections(mySettings.movieSections));
            tvOrderValue.setText(summarizeSections(mySettings.tvSections));
            // The entries of this tab list are cast to LibrarySection and named through
            // sectionName.
            List<?> tabs = com.bumptech.glide.e_2.H(requireContext());
            String tabSummary;
            if (tabs.isEmpty()) {
                tabSummary = getString(R.string.prefs_my_wave_none);
            } else {
                StringBuilder sb = new StringBuilder();
                // Joins at most three names with " / " and appends the overflow count. Five tabs
                // give "A / B / C +2", and an empty list gives the none label instead.
                for (int i = 0; i < tabs.size() && i < 3; i++) {
                    if (sb.length() > 0) sb.append(" / ");
                    sb.append(sectionName((LibrarySection) tabs.get(i)));
                }
                if (tabs.size() > 3) sb.append(" +").append(tabs.size() - 3);
                tabSummary = sb.toString();
            }
            tvTabOrderValue.setText(tabSummary);
            visibleMovieGroupsValue.setText(summarizeGroups(movieGroups));
            visibleTvGroupsValue.setText(summarizeGroups(tvGroups));
            showHeroSwitch.setChecked(mySettings.showHero);
            autoRotateSwitch.setChecked(mySettings.autoRotate);
            pauseOnFocusSwitch.setChecked(mySettings.pauseOnHeroFocus);
            heroFollowsFocusSwitch.setChecked(mySettings.heroFollowsFocus);
            heroCountValue.setText(getString(R.string.prefs_my_wave_items_format, mySettings.heroCount));
            // Converts milliseconds to whole seconds with truncation, so 7500 ms shows as 7.
            heroRotationValue.setText(getString(R.string.prefs_my_wave_seconds_format, (int) (mySettings.heroRotationMs / 1000L)));
            heroSourcesValue.setText(summarizeSections(mySettings.heroSections));
            showUnavailableSwitch.setChecked(mySettings.requireLocalMatch);
            showUnavailableBadgeSwitch.setChecked(mySettings.showUnavailableBadge);
            // These two switches are always shown checked. The card holding their rows is hidden
            // in onCreateView.
            preferLocalPostersSwitch.setChecked(true);
            tmdbFallbackSwitch.setChecked(true);
            useOnTheAirSwitch.setChecked(mySettings.tvUpcomingOnTheAir);
            // With the hero turned off, its dependent rows are dimmed. showHeroRow itself stays
            // enabled so the hero can be turned back on.
            boolean heroEnabled = mySettings.showHero;
            setRowEnabled(heroCountRow, heroEnabled);
            setRowEnabled(heroRotationRow, heroEnabled);
            setRowEnabled(autoRotateRow, heroEnabled);
            setRowEnabled(pauseOnFocusRow, heroEnabled);
            setRowEnabled(heroFollowsFocusRow, heroEnabled);
            setRowEnabled(heroSourcesRow, heroEnabled);
            // A visible-groups row is enabled only when its section is shown and at least one
            // group was loaded. After a non-premium reload both lists are empty, so both rows are
            // dimmed.
            setRowEnabled(visibleMovieGroupsRow, mySettings.showMovieGroups && !movieGroups.isEmpty());
            setRowEnabled(visibleTvGroupsRow, mySettings.showTvGroups && !tvGroups.isEmpty());
            // The section panel is refreshed last, so its selection matches the rows just rebound.
            SettingsSectionsPanel panel = sectionPanel;
            if (panel != null) {
                panel.refreshSelection();
            }
        }
    }

    public final String groupDisplayName(GroupEntity group) {
        // Uses the first non-empty value among the custom name, the original name and the category
        // id, trimmed. If all are empty it falls back to the generic custom-groups title.
        String custom = group.getCustomName();
        if (!TextUtils.isEmpty(custom)) return custom.trim();
        String original = group.getOriginalName();
        if (!TextUtils.isEmpty(original)) return original.trim();
        String categoryId = group.getCategoryId();
        if (!TextUtils.isEmpty(categoryId)) return categoryId.trim();
        return getString(R.string.custom_groups_header_title);
    }

    /** Libellé localisé d'une section. */
    public final String sectionTitle(SectionId key) {
        // Library sections are checked first because their keys also carry no kind.
        LibrarySection special = sectionFromKey(key);
        if (special != null) return sectionName(special);
        // key must be non-null at this point. A null key gets past sectionFromKey but fails on
        // this field access.
        SectionType kind = key.kind;
        // Any other key without a kind is treated as a custom group id and looked up by name.
        if (kind == null) return groupNameById(key.number);
        // Titles are chosen by enum ordinal. Ordinals 0 to 4 map to fixed titles and every later
        // ordinal shows the upcoming title, so reordering SectionType changes which label appears.
        switch (kind.ordinal()) {
            case 0:  return getString(R.string.ui_my_wave_last_added);
            case 1:  return getString(R.string.ui_my_wave_recent_releases);
            case 2:  return getString(R.string.ui_my_wave_trending);
            case 3:  return getString(R.string.ui_my_wave_popular);
            case 4:  return getString(R.string.ui_my_wave_top_rated);
            default: return getString(R.string.ui_my_wave_upcoming);
        }
    }

    public final String sectionName(LibrarySection section) {
        // Titles are chosen by ordinal. Ordinals 0, 1, 2 and 4 have their own labels, and every
        // other ordinal gets the recordings label, so the enum order must stay in step with this
        // switch.
        switch (section.ordinal()) {
            case 0:  return getString(R.string.tv_my_wave_section_favorites);
            case 1:  return getString(R.string.tv_my_wave_section_history);
            case 2:  return getString(R.string.tv_my_wave_section_reminders);
            case 4:  return getString(R.string.tv_my_wave_section_sports);
            default: return getString(R.string.tv_my_wave_section_recordings);
        }
    }

    public final void scheduleFocusRestore() {
        // The mode 0 counterpart of scheduleScrollRestore. It is used when a focus index was saved
        // but no integration was open.
        View view = getView();
        if (integrationFocusIndex != -1 && view != null) {
            int generation = viewGeneration;
            view.post(new FocusRestoreTask(this, generation, view, 0));
        }
    }

    /** Persiste une valeur entière choisie par l'utilisateur. */
    public final void saveIntPref(int value, String key) {
        // apply updates the in-memory preferences at once and writes to disk later, so the reload
        // below can already see the new value.
        prefs.edit().putInt(key, value).apply();
        reloadSettings();
    }

    public final void bindToggleRow(View row, SwitchCompat toggle, String key) {
        // Makes the whole row the click target for its switch. The preference key goes to the
        // DispatchHandler created here for this fragment.
        DispatchHandler handler = new DispatchHandler(this, key, 16);
        row.setOnClickListener(new ClickHandler(toggle, handler, 7));
    }

    /** Dialogue de choix des groupes personnalisés visibles. */
    public final void showVisibleGroupsDialog(String title, List<GroupEntity> groups) {
        // An empty group list opens no dialog.
        if (groups.isEmpty()) {
            return;
        }
        Context context = requireContext();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_wave_section_order, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvMyWaveOrder);
        ArrayList<SortOption> items = new ArrayList<>();
        for (GroupEntity group : groups) {
            // Null groups and ids of zero or less are skipped. Each remaining entry starts checked
            // when the current configuration enables that group.
            if (group != null && group.getId() > 0L) {
                items.add(new SortOption(SectionId.ofCustom(group.getId()), groupNameById(group.getId()),
                        mySettings.isGroupEnabled(group.getId())));
            }
        }
        SectionOrderAdapter[] adapterHolder = new SectionOrderAdapter[1];
        VisibleGroupsNavigator callback = new VisibleGroupsNavigator(items, adapterHolder);
        // The callback is built before the adapter exists, so it gets the one-slot holder, which
        // is filled on this line.
        SectionOrderAdapter adapter = adapterHolder[0] = new SectionOrderAdapter(items, callback, true);
        if (recyclerView != null) {
            StickyFocusLinearLayoutManager manager = new StickyFocusLinearLayoutManager();
            // Keeps focus anchored at the middle; the first and last four items are not anchored.
            manager.setEdgeItemCount(4);
            manager.setAnchorRatio(0.5F);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }
        // Both buttons get null listeners here. Beyond the dialog's default dismissal, their
        // behaviour is left to the show listener, which receives the items and the list.
        DialogUtils.buildDialog(DialogUtils.createBuilder(context).setTitle(title).setView(view)
                .setNegativeButton(R.string.btn_annuler, null)
                .setPositiveButton(R.string.btn_enregistrer, null),
                new common.DialogShowListener(this, items, recyclerView, 0)).show();
    }

    public final void showInvalidValueToast(int max) {
        // The toast states the accepted range as 1 to max.
        PlaylistUtils.makeWaveToast(requireContext(),
                getString(R.string.prefs_my_wave_invalid_value, Integer.valueOf(1), Integer.valueOf(max)), 0).show();
    }

    /** Dialogue de saisie d'une valeur numérique. */
    public final void showNumberInputDialog(String title, int current, int max, CustomGroupsToggle callback) {
        Context context = requireContext();
        // Inflation and the builder both use this themed context, so the custom view and the
        // dialog share one theme.
        ContextThemeWrapper themed = DialogUtils.themedContext(0, context);
        View view = LayoutInflater.from(themed).inflate(R.layout.dialog_my_wave_number_input, null);
        TextView titleView = (TextView) view.findViewById(R.id.tvMyWaveNumberTitle);
        EditText input = (EditText) view.findViewById(R.id.editTextMyWaveNumber);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (input != null) {
            // Input is limited to digits and prefilled with current. The cursor goes after the
            // last digit, or to position 0 when the text is null.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setText(String.valueOf(current));
            input.setSelection(input.getText() != null ? input.getText().length() : 0);
        }
        // OK and cancel carry no listeners here. The input, max and callback go to the show
        // listener, which acts on them once the dialog appears.
        DialogUtils.buildThemedDialog(new AlertDialog.Builder(themed, R.style.AlertDialogTheme).setView(view).setCancelable(true)
                .setPositiveButton(R.string.btn_ok, null)
                .setNegativeButton(R.string.btn_annuler, null),
                new DialogShowListener(this, input, max, callback)).show();
    }

    /** Dialogue d'ordre et de sélection des sections ; modes 2 et 3 permettent le réordonnancement. */
    public final void showSectionOrderDialog(String title, ArrayList<SectionId> sections, List<SectionId> selected, int mode) {
        Context context = requireContext();
        // Only modes 2 and 3 show the hint and allow moving rows. In other modes the rows can only
        // be checked or unchecked.
        boolean reorderable = mode == 2 || mode == 3;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_wave_section_order, null);
        TextView hintView = (TextView) view.findViewById(R.id.tvMyWaveOrderHint);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvMyWaveOrder);
        if (hintView != null && reorderable) {
            hintView.setText(getString(R.string.prefs_my_wave_order_hint));
            hintView.setVisibility(View.VISIBLE);
        }
        ArrayList<SortOption> items = new ArrayList<>();
        // Builds one item per section key, titled by sectionTitle and checked when the key is in
        // selected.
        for (int i = 0; i < sections.size(); i++) {
            SectionId key = sections.get(i);
            boolean checked = selected.contains(key);
            SortOption item = new SortOption(key, sectionTitle(key), checked);
            long number = key.number;
            String typeLabel = null;
            // In mode 2, positive numbers are custom group ids and get a type label. Movie groups
            // are searched first, so an id present in both lists is labelled as movies. Ids found
            // in neither list keep a null label.
            if (number > 0L && mode == 2) {
                boolean found = false;
                for (GroupEntity group : movieGroups) {
                    if (group != null && group.getId() == number) {
                        typeLabel = getString(R.string.custom_groups_type_movies);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (GroupEntity group : tvGroups) {
                        if (group != null && group.getId() == number) {
                            typeLabel = getString(R.string.custom_groups_type_series);
                            break;
                        }
                    }
                }
            }
            item.label = typeLabel;
            items.add(item);
        }
        // Les sections sélectionnées d'abord, dans leur ordre, puis les autres.
        ArrayList<SectionId> ordered = new ArrayList<>();
        // Example: sections [A, B, C, D] with selected [C, X, A] become [C, A, B, D]. X is not
        // among the offered sections, so it is dropped.
        for (SectionId key : selected) {
            if (sections.contains(key)) {
                ordered.add(key);
            }
        }
        for (int i = 0; i < sections.size(); i++) {
            SectionId key = sections.get(i);
            // The contains check means a key listed twice in sections still appears only once.
            if (!ordered.contains(key)) {
                ordered.add(key);
            }
        }
        ArrayList<SortOption> unordered = new ArrayList<>(items);
        items.clear();
        // Items are rebuilt in that order by matching each key against item.order, and the first
        // match wins. Duplicate items for one key are therefore dropped, and the matching is
        // quadratic in the number of sections.
        for (int i = 0; i < ordered.size(); i++) {
            SectionId key = ordered.get(i);
            for (int j = 0; j < unordered.size(); j++) {
                SortOption item = unordered.get(j);
                if (item.order.equals(key)) {
                    items.add(item);
                    break;
                }
            }
        }
        // The selection cell starts at -1, meaning nothing selected. This is the same one-slot
        // form that moveSelectedItem reads and updates.
        int[] selection = {-1};
        SectionOrderAdapter[] adapterHolder = new SectionOrderAdapter[1];
        // The move callback receives the fragment, the item list, the adapter holder, the
        // selection cell and the reorderable flag through these fields.
        ChannelSync moveCallback = new ChannelSync();
        moveCallback.channelsDao = this;
        moveCallback.context = items;
        moveCallback.channelData = adapterHolder;
        moveCallback.prefs = selection;
        moveCallback.isError = reorderable;
        // As in the groups dialog, the holder is filled only after the callback has been built.
        SectionOrderAdapter adapter = adapterHolder[0] = new SectionOrderAdapter(items, moveCallback, reorderable);
        if (recyclerView != null) {
            StickyFocusLinearLayoutManager manager = new StickyFocusLinearLayoutManager();
            manager.setEdgeItemCount(4);
            manager.setAnchorRatio(0.5F);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }
        // SectionOrderSaveListener receives the item list in its final order, the mode, the
        // reorderable flag and the list view once the dialog is shown.
        DialogUtils.buildDialog(DialogUtils.createBuilder(context).setTitle(title).setView(view)
                .setNegativeButton(R.string.btn_annuler, null)
                .setPositiveButton(R.string.btn_enregistrer, null),
                new SectionOrderSaveListener(this, items, reorderable, mode, context, recyclerView)).show();
    }

    @Override
    public final void collapse() {
        // Forgets any remembered integration so onResume will not restore it. It then hides the
        // integration panel and collapses the sections.
        integrationPanelIndex = -1;
        IntegrationPanel panel = integrationsPanel;
        if (panel != null) {
            panel.hide(false, false);
        }
        SettingsSectionsPanel sections = sectionPanel;
        if (sections != null) {
            sections.collapse();
        }
    }

    @Override
    public final boolean isExpanded() {
        // While the integration panel is open, the answer comes from panel.goBack, which may
        // itself move the panel back a step. Otherwise the section panel answers, and the result
        // is false when there is none.
        IntegrationPanel panel = integrationsPanel;
        if (panel != null && panel.open) {
            return panel.goBack();
        }
        SettingsSectionsPanel sections = sectionPanel;
        return sections != null && sections.isExpanded();
    }

    @Override
    public final View getView2() {
        // Picks the view that should hold focus. For an open panel whose provider is not Trakt, it
        // tries the first focus target inside privaviaScreenRows, then any target in the whole
        // screen, then the screen itself. Otherwise it returns the section panel's view, or null.
        IntegrationPanel panel = integrationsPanel;
        View target = null;
        if (panel != null) {
            boolean open = panel.open;
            if (open) {
                View screen = panel.screenView;
                if (!open) {
                    return panel.sectionPanel.getView2();
                }
                View rows;
                if (panel.activeProvider != SyncProvider.TRAKT) {
                    rows = screen.findViewById(R.id.privaviaScreenRows);
                } else {
                    rows = null;
                }
                if (rows != null) {
                    target = IntegrationPanel.findFocusTarget(rows);
                }
                if (target == null) {
                    target = IntegrationPanel.findFocusTarget(screen);
                }
                if (target != null) {
                    return target;
                }
                return screen;
            }
        }
        SettingsSectionsPanel sections = sectionPanel;
        if (sections != null) {
            return sections.getView2();
        }
        return null;
    }

    @Override
    public final boolean isAnimating() {
        // Uses the same target search as getView2 while the integration panel is open, and returns
        // whether that view accepted focus. Otherwise it defers to the section panel.
        IntegrationPanel panel = integrationsPanel;
        if (panel != null) {
            boolean open = panel.open;
            if (open) {
                View screen = panel.screenView;
                if (!open) {
                    screen = panel.sectionPanel.getView2();
                } else {
                    SyncProvider provider = panel.activeProvider;
                    SyncProvider trakt = SyncProvider.TRAKT;
                    View target = null;
                    View rows;
                    if (provider != trakt) {
                        rows = screen.findViewById(R.id.privaviaScreenRows);
                    } else {
                        rows = null;
                    }
                    if (rows != null) {
                        target = IntegrationPanel.findFocusTarget(rows);
                    }
                    if (target == null) {
                        target = IntegrationPanel.findFocusTarget(screen);
                    }
                    if (target != null) {
                        screen = target;
                    }
                }
                return screen != null && screen.requestFocus();
            }
        }
        SettingsSectionsPanel sections = sectionPanel;
        return sections != null && sections.isAnimating();
    }

    @Override
    public final boolean isVisibleOnScreen() {
        // With the integration panel open, this returns false once the panel is destroyed and true
        // while it is busy. It also returns true when focus is in the list and openIntegration
        // succeeds, so calling it can open an integration. A closed or missing panel defers to the
        // section panel.
        IntegrationPanel panel = integrationsPanel;
        if (panel != null) {
            boolean open = panel.open;
            if (open) {
                if (open && !panel.destroyed) {
                    if (panel.busy) {
                        return true;
                    }
                    View focused = panel.rootView.findFocus();
                    if (IntegrationPanel.isInside(focused, panel.listView) && panel.openIntegration(focused)) {
                        return true;
                    }
                }
                return false;
            }
        }
        SettingsSectionsPanel sections = sectionPanel;
        return sections != null && sections.isVisibleOnScreen();
    }

    /** Navigation D-pad dans le panneau des intégrations, sinon déléguée au panneau de sections. */
    @Override
    public final boolean isItemEnabled(int keyCode) {
        // Returns true when the key is consumed here, or false to let it pass on.
        IntegrationPanel panel = integrationsPanel;
        int index = 0;
        if (panel != null) {
            boolean open = panel.open;
            if (open) {
                ViewGroup screen = panel.screenView;
                View listView = panel.listView;
                if (open && !panel.destroyed) {
                    // While the panel is busy, every key is swallowed.
                    if (panel.busy) {
                        return true;
                    }
                    View focused = panel.rootView.findFocus();
                    // Left always goes to goBack, from anywhere in the open panel.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return panel.goBack();
                    }
                    boolean inList = IntegrationPanel.isInside(focused, listView);
                    int direction = -1;
                    if (inList) {
                        // Right on a list row opens that integration.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            return panel.openIntegration(focused);
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // focusGeneration is bumped on each up or down move within the list.
                            panel.focusGeneration++;
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                direction = 1;
                            }
                            int[] ids = {R.id.myWaveTraktIntegration,
                                    R.id.myWavePrivaViaIntegration,
                                    R.id.myWaveSimklIntegration};
                            // current ends as the last of the three rows that contains focus, or 0
                            // when none does.
                            int current = 0;
                            for (; index < 3; index++) {
                                if (IntegrationPanel.isInside(focused, listView.findViewById(ids[index]))) {
                                    current = index;
                                }
                            }
                            View next;
                            // Steps in the chosen direction, skipping rows that are missing,
                            // hidden or disabled, and leaving the range consumes the key without
                            // moving. Example: with focus on PrivaVia and Simkl hidden, Down skips
                            // index 2, index 3 is out of range, and focus stays where it was.
                            do {
                                current += direction;
                                if (current < 0 || current >= 3) {
                                    return true;
                                }
                                next = listView.findViewById(ids[current]);
                            } while (next == null || !next.isShown() || !next.isEnabled());
                            next.requestFocus();
                            return true;
                        }
                    }
                    // Inside the detail screen only up, down and right are handled, and only when
                    // focusSearch would take focus outside the screen. Otherwise false lets normal
                    // focus movement happen.
                    if (IntegrationPanel.isInside(focused, screen)) {
                        int focusDirection;
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            focusDirection = View.FOCUS_UP;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            focusDirection = View.FOCUS_DOWN;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            focusDirection = View.FOCUS_RIGHT;
                        } else {
                            focusDirection = 0;
                        }
                        if (focusDirection != 0 && !IntegrationPanel.isInside(focused.focusSearch(focusDirection), screen)) {
                            // Right at the screen edge is consumed. Up and down look for a
                            // scrollable ancestor, with direction -1 for up and 1 for down.
                            if (focusDirection != View.FOCUS_RIGHT) {
                                if (focusDirection != View.FOCUS_UP) {
                                    direction = 1;
                                }
                                // Laisse passer la touche si un parent peut encore défiler dans ce sens.
                                ViewParent parent;
                                // Walks from the focused view up toward the screen. Reaching the
                                // screen, or running out of parents, consumes the key.
                                for (; focused != null; focused = parent instanceof View ? (View) parent : null) {
                                    if (focused.canScrollVertically(direction)) {
                                        return false;
                                    }
                                    if (focused == screen) {
                                        return true;
                                    }
                                    parent = focused.getParent();
                                }
                                return true;
                            }
                            return true;
                        }
                        return false;
                    }
                }
                return false;
            }
        }
        SettingsSectionsPanel sections = sectionPanel;
        return sections != null && sections.isItemEnabled(keyCode);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences and singletons are set first, then every view is looked up, because
        // reloadSettings further down binds every value field.
        View view = inflater.inflate(R.layout.fragment_my_wave_settings, container, false);
        prefs = MyWaveUtils.getPrefs(requireContext());
        database = AppDatabase.getInstance(requireContext().getApplicationContext());
        playlistSource = SessionManager.getInstance(requireContext().getApplicationContext());

        matchModeRow = view.findViewById(R.id.layoutMyWaveMatchMode);
        matchModeValue = view.findViewById(R.id.tvMyWaveMatchMode);
        showLastAddedRow = view.findViewById(R.id.layoutMyWaveShowLastAdded);
        showRecentReleasesRow = view.findViewById(R.id.layoutMyWaveShowRecentReleases);
        showTrendingRow = view.findViewById(R.id.layoutMyWaveShowTrending);
        showPopularRow = view.findViewById(R.id.layoutMyWaveShowPopular);
        showTopRatedRow = view.findViewById(R.id.layoutMyWaveShowTopRated);
        showUpcomingRow = view.findViewById(R.id.layoutMyWaveShowUpcoming);
        showLastAddedSwitch = view.findViewById(R.id.switchMyWaveShowLastAdded);
        showRecentReleasesSwitch = view.findViewById(R.id.switchMyWaveShowRecentReleases);
        showTrendingSwitch = view.findViewById(R.id.switchMyWaveShowTrending);
        showPopularSwitch = view.findViewById(R.id.switchMyWaveShowPopular);
        showTopRatedSwitch = view.findViewById(R.id.switchMyWaveShowTopRated);
        showUpcomingSwitch = view.findViewById(R.id.switchMyWaveShowUpcoming);
        movieCustomGroupsRow = view.findViewById(R.id.layoutMyWaveShowMovieCustomGroups);
        tvCustomGroupsRow = view.findViewById(R.id.layoutMyWaveShowTvCustomGroups);
        visibleMovieGroupsRow = view.findViewById(R.id.layoutMyWaveVisibleMovieCustomGroups);
        visibleTvGroupsRow = view.findViewById(R.id.layoutMyWaveVisibleTvCustomGroups);
        showMovieGroupsSwitch = view.findViewById(R.id.switchMyWaveShowMovieCustomGroups);
        showTvGroupsSwitch = view.findViewById(R.id.switchMyWaveShowTvCustomGroups);
        visibleMovieGroupsValue = view.findViewById(R.id.tvMyWaveVisibleMovieCustomGroupsValue);
        visibleTvGroupsValue = view.findViewById(R.id.tvMyWaveVisibleTvCustomGroupsValue);
        maxLastAddedRow = view.findViewById(R.id.layoutMyWaveMaxLastAdded);
        maxRecentReleasesRow = view.findViewById(R.id.layoutMyWaveMaxRecentReleases);
        maxTrendingRow = view.findViewById(R.id.layoutMyWaveMaxTrending);
        maxPopularRow = view.findViewById(R.id.layoutMyWaveMaxPopular);
        maxTopRatedRow = view.findViewById(R.id.layoutMyWaveMaxTopRated);
        maxUpcomingRow = view.findViewById(R.id.layoutMyWaveMaxUpcoming);
        maxLastAddedValue = view.findViewById(R.id.tvMyWaveMaxLastAddedValue);
        maxRecentReleasesValue = view.findViewById(R.id.tvMyWaveMaxRecentReleasesValue);
        maxTrendingValue = view.findViewById(R.id.tvMyWaveMaxTrendingValue);
        maxPopularValue = view.findViewById(R.id.tvMyWaveMaxPopularValue);
        maxTopRatedValue = view.findViewById(R.id.tvMyWaveMaxTopRatedValue);
        maxUpcomingValue = view.findViewById(R.id.tvMyWaveMaxUpcomingValue);
        movieOrderRow = view.findViewById(R.id.layoutMyWaveMovieOrder);
        tvOrderRow = view.findViewById(R.id.layoutMyWaveTvOrder);
        tvTabOrderRow = view.findViewById(R.id.layoutTvMyWaveTabOrder);
        movieOrderValue = view.findViewById(R.id.tvMyWaveMovieOrderValue);
        tvOrderValue = view.findViewById(R.id.tvMyWaveTvOrderValue);
        tvTabOrderValue = view.findViewById(R.id.tvTvMyWaveTabOrderValue);
        showHeroRow = view.findViewById(R.id.layoutMyWaveShowHero);
        heroCountRow = view.findViewById(R.id.layoutMyWaveHeroCount);
        heroRotationRow = view.findViewById(R.id.layoutMyWaveHeroRotation);
        autoRotateRow = view.findViewById(R.id.layoutMyWaveAutoRotate);
        pauseOnFocusRow = view.findViewById(R.id.layoutMyWavePauseOnFocus);
        heroFollowsFocusRow = view.findViewById(R.id.layoutMyWaveHeroFollowsFocus);
        heroSourcesRow = view.findViewById(R.id.layoutMyWaveHeroSources);
        showHeroSwitch = view.findViewById(R.id.switchMyWaveShowHero);
        autoRotateSwitch = view.findViewById(R.id.switchMyWaveAutoRotate);
        pauseOnFocusSwitch = view.findViewById(R.id.switchMyWavePauseOnFocus);
        heroFollowsFocusSwitch = view.findViewById(R.id.switchMyWaveHeroFollowsFocus);
        heroCountValue = view.findViewById(R.id.tvMyWaveHeroCountValue);
        heroRotationValue = view.findViewById(R.id.tvMyWaveHeroRotationValue);
        heroSourcesValue = view.findViewById(R.id.tvMyWaveHeroSourcesValue);
        showUnavailableRow = view.findViewById(R.id.layoutMyWaveShowUnavailableItems);
        showUnavailableBadgeRow = view.findViewById(R.id.layoutMyWaveShowUnavailableBadge);
        showUnavailableSwitch = view.findViewById(R.id.switchMyWaveShowUnavailableItems);
        showUnavailableBadgeSwitch = view.findViewById(R.id.switchMyWaveShowUnavailableBadge);
        preferLocalPostersRow = view.findViewById(R.id.layoutMyWavePreferLocalPosters);
        tmdbFallbackRow = view.findViewById(R.id.layoutMyWaveTmdbFallback);
        preferLocalPostersSwitch = view.findViewById(R.id.switchMyWavePreferLocalPosters);
        tmdbFallbackSwitch = view.findViewById(R.id.switchMyWaveTmdbFallback);
        // Masque la carte contenant les réglages d'images (ou, à défaut, leurs lignes).
        if (preferLocalPostersRow != null) {
            View c = preferLocalPostersRow;
            // Walks up the parents to the nearest CardView. A row inside a layout inside a card
            // therefore hides the whole card and every row on it.
            while (c != null && !(c instanceof CardView)) {
                ViewParent p = c.getParent();
                c = p instanceof View ? (View) p : null;
            }
            if (c != null) {
                c.setVisibility(View.GONE);
            } else {
                preferLocalPostersRow.setVisibility(View.GONE);
                if (tmdbFallbackRow != null) tmdbFallbackRow.setVisibility(View.GONE);
            }
        }
        useOnTheAirRow = view.findViewById(R.id.layoutMyWaveUseOnTheAir);
        useOnTheAirSwitch = view.findViewById(R.id.switchMyWaveUseOnTheAir);
        // Masque aussi la carte du réglage « on the air ».
        if (useOnTheAirRow != null) {
            View cardToHide = useOnTheAirRow;
            // Same walk as above; without a card ancestor only this row is hidden.
            while (cardToHide != null && !(cardToHide instanceof CardView)) {
                ViewParent p = cardToHide.getParent();
                cardToHide = p instanceof View ? (View) p : null;
            }
            if (cardToHide != null) cardToHide.setVisibility(View.GONE);
            else useOnTheAirRow.setVisibility(View.GONE);
        }
        CardView homeCard = view.findViewById(R.id.cardMyWaveTvHome);
        if (homeCard != null) {
            homeCard.setVisibility(View.GONE);
        }
        resetDefaultsButton = view.findViewById(R.id.btnMyWaveResetDefaults);
        // Only the limits for last added and recent releases stay visible. These four rows are
        // hidden, though they still get click handlers below.
        if (maxTrendingRow != null) maxTrendingRow.setVisibility(View.GONE);
        if (maxPopularRow != null) maxPopularRow.setVisibility(View.GONE);
        if (maxTopRatedRow != null) maxTopRatedRow.setVisibility(View.GONE);
        if (maxUpcomingRow != null) maxUpcomingRow.setVisibility(View.GONE);
        // Each collapsible section starts closed.
        bindCollapsibleHeader(view.findViewById(R.id.headerTvMyWaveTabs),
                view.findViewById(R.id.contentTvMyWaveTabs),
                view.findViewById(R.id.arrowTvMyWaveTabs));
        bindCollapsibleHeader(view.findViewById(R.id.headerMyWaveSections),
                view.findViewById(R.id.contentMyWaveSections),
                view.findViewById(R.id.arrowMyWaveSections));
        bindCollapsibleHeader(view.findViewById(R.id.headerMyWaveLimits),
                view.findViewById(R.id.contentMyWaveLimits),
                view.findViewById(R.id.arrowMyWaveLimits));
        bindCollapsibleHeader(view.findViewById(R.id.headerMyWaveOrder),
                view.findViewById(R.id.contentMyWaveOrder),
                view.findViewById(R.id.arrowMyWaveOrder));
        bindCollapsibleHeader(view.findViewById(R.id.headerMyWaveHero),
                view.findViewById(R.id.contentMyWaveHero),
                view.findViewById(R.id.arrowMyWaveHero));
        bindCollapsibleHeader(view.findViewById(R.id.headerMyWaveAvailability),
                view.findViewById(R.id.contentMyWaveAvailability),
                view.findViewById(R.id.arrowMyWaveAvailability));
        bindCollapsibleHeader(view.findViewById(R.id.headerMyWaveImages),
                view.findViewById(R.id.contentMyWaveImages),
                view.findViewById(R.id.arrowMyWaveImages));
        bindCollapsibleHeader(view.findViewById(R.id.headerMyWaveUpcoming),
                view.findViewById(R.id.contentMyWaveUpcoming),
                view.findViewById(R.id.arrowMyWaveUpcoming));
        // Runs after every view is found and before listeners are bound, so the switches start in
        // their saved state. skipNextResume then keeps the first onResume from reloading again.
        reloadSettings();
        skipNextResume = true;

        bindToggleRow(showLastAddedRow, showLastAddedSwitch, "my_wave_show_last_added");
        bindToggleRow(showRecentReleasesRow, showRecentReleasesSwitch, "my_wave_show_recent_releases");
        bindToggleRow(showTrendingRow, showTrendingSwitch, "my_wave_show_trending");
        bindToggleRow(showPopularRow, showPopularSwitch, "my_wave_show_popular");
        bindToggleRow(showTopRatedRow, showTopRatedSwitch, "my_wave_show_top_rated");
        bindToggleRow(showUpcomingRow, showUpcomingSwitch, "my_wave_show_upcoming");
        // The two custom-group switches use a CustomGroupsToggle rather than a preference key.
        movieCustomGroupsRow.setOnClickListener(new ClickHandler(showMovieGroupsSwitch, new CustomGroupsToggle(this, 9), 7));
        tvCustomGroupsRow.setOnClickListener(new ClickHandler(showTvGroupsSwitch, new CustomGroupsToggle(this, 0), 7));
        // Each row in this block gets its own SettingsActionTask code, and the codes cover 0 to 14
        // with none repeated.
        bindRowAction(visibleMovieGroupsRow, new SettingsActionTask(this, 3));
        bindRowAction(visibleTvGroupsRow, new SettingsActionTask(this, 4));
        bindRowAction(maxLastAddedRow, new SettingsActionTask(this, 5));
        bindRowAction(maxRecentReleasesRow, new SettingsActionTask(this, 6));
        bindRowAction(maxTrendingRow, new SettingsActionTask(this, 7));
        bindRowAction(maxPopularRow, new SettingsActionTask(this, 8));
        bindRowAction(maxTopRatedRow, new SettingsActionTask(this, 9));
        bindRowAction(maxUpcomingRow, new SettingsActionTask(this, 10));
        bindRowAction(movieOrderRow, new SettingsActionTask(this, 11));
        bindRowAction(tvOrderRow, new SettingsActionTask(this, 12));
        bindRowAction(tvTabOrderRow, new SettingsActionTask(this, 13));
        bindToggleRow(showHeroRow, showHeroSwitch, "my_wave_show_hero");
        bindRowAction(heroCountRow, new SettingsActionTask(this, 14));
        bindRowAction(heroRotationRow, new SettingsActionTask(this, 0));
        bindToggleRow(autoRotateRow, autoRotateSwitch, "my_wave_auto_rotate_hero");
        bindToggleRow(pauseOnFocusRow, pauseOnFocusSwitch, "my_wave_pause_hero_on_focus");
        bindToggleRow(heroFollowsFocusRow, heroFollowsFocusSwitch, "my_wave_hero_follows_focus");
        bindRowAction(heroSourcesRow, new SettingsActionTask(this, 1));
        bindToggleRow(showUnavailableRow, showUnavailableSwitch, "my_wave_hide_unavailable_and_check_items");
        bindRowAction(matchModeRow, new SettingsActionTask(this, 2));
        bindToggleRow(showUnavailableBadgeRow, showUnavailableBadgeSwitch, "my_wave_show_unavailable_badge");
        bindToggleRow(preferLocalPostersRow, preferLocalPostersSwitch, "my_wave_prefer_local_posters");
        bindToggleRow(tmdbFallbackRow, tmdbFallbackSwitch, "my_wave_tmdb_poster_fallback");
        bindToggleRow(useOnTheAirRow, useOnTheAirSwitch, "my_wave_use_on_the_air_tv");
        View resetButton = resetDefaultsButton;
        if (resetButton != null) resetButton.setOnClickListener(new app.ui.TargetClickDispatcher(this, 1));

        // Sections are added to the panel before its footer is set, and the footer must be in
        // place before setup finishes.
        SettingsSectionsPanel panel = new SettingsSectionsPanel(this, view,
                getText(R.string.prefs_my_wave_settings_title));
        sectionPanel = panel;

        ViewGroup integrationsContentEarly = (ViewGroup) view.findViewById(R.id.myWaveIntegrationsContent);
        // The view was found by myWaveIntegrationsContent, so the entry id is that id. onResume
        // relies on this id to keep the integrations section active without an account.
        int entryId = integrationsContentEarly.getId() != View.NO_ID
                ? integrationsContentEarly.getId() : R.string.my_wave_integrations_title;
        panel.addSection(new SettingsEntry(entryId,
                panel.rootView.getContext().getText(R.string.my_wave_integrations_title),
                R.drawable.ic_sync, null, integrationsContentEarly,
                panel.topLevelChildOf(integrationsContentEarly)));

        // Grouped sections take row ids, while the limits and hero sections reuse their existing
        // header and content views.
        panel.addSectionGroup(R.string.prefs_my_wave_order_title, R.drawable.ic_sort,
                R.id.layoutTvMyWaveTabOrder,
                R.id.layoutMyWaveMovieOrder,
                R.id.layoutMyWaveTvOrder);
        panel.addSectionGroup(R.string.prefs_my_wave_sections_title, R.drawable.ic_list_view,
                R.id.layoutMyWaveShowLastAdded,
                R.id.layoutMyWaveShowRecentReleases,
                R.id.layoutMyWaveShowTrending,
                R.id.layoutMyWaveShowPopular,
                R.id.layoutMyWaveShowTopRated,
                R.id.layoutMyWaveShowUpcoming);
        panel.addSectionGroup(R.string.menu_gestion_des_groupes, R.drawable.ic_groups,
                R.id.layoutMyWaveShowMovieCustomGroups,
                R.id.layoutMyWaveVisibleMovieCustomGroups,
                R.id.layoutMyWaveShowTvCustomGroups,
                R.id.layoutMyWaveVisibleTvCustomGroups);
        panel.addSectionFromViews(R.string.prefs_my_wave_limits_title, R.drawable.ic_settings_outline,
                R.id.headerMyWaveLimits,
                R.id.contentMyWaveLimits);
        panel.addSectionFromViews(R.string.prefs_my_wave_hero_title, R.drawable.ic_star,
                R.id.headerMyWaveHero,
                R.id.contentMyWaveHero);
        panel.addSectionGroup(R.string.prefs_my_wave_availability_title, R.drawable.ic_visibility,
                R.id.layoutMyWaveMatchMode,
                R.id.layoutMyWaveShowUnavailableItems,
                R.id.layoutMyWaveShowUnavailableBadge);
        // Le bouton de réinitialisation devient le pied du panneau de sections.
        View footer = resetDefaultsButton;
        // The footer is taken only while it is visible. If setup has already finished, an illegal
        // state is reported and no view is returned.
        if (footer != null && footer.getVisibility() == View.VISIBLE) {
            if (panel.setupFinished) {
                com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Le pied de section doit \u00eatre d\u00e9fini avant finishSetup().");
                return null;
            }
            panel.fallbackFooterView = footer;
            // The footer is detached from its layout parent before the panel registers it, because
            // a view can have only one parent.
            ViewParent parent = footer.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(footer);
            }
            footer.setVisibility(View.VISIBLE);
            panel.registerView(footer);
        }

        integrationsHelper = new IntegrationSettingsRow(this, view, new DispatchingConsumer(this, 0));

        // Restores the remembered focus index and open integration, or -1 for each when absent.
        if (savedInstanceState != null) {
            integrationFocusIndex = savedInstanceState.getInt("integration_focus", -1);
            integrationPanelIndex = savedInstanceState.getInt("integration_panel", -1);
        }
        sectionPanel.getPanelView();
        // The IntegrationPanel's root view is returned as the fragment view, not the inflated
        // layout itself. The panel is also stored for the ExpandablePanel overrides.
        return (integrationsPanel = new IntegrationPanel(this, sectionPanel,
                (ViewGroup) view.findViewById(R.id.myWaveIntegrationsContent))).rootView;
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts a running load and rejects any later submission. It is called
        // only when the fragment itself is destroyed.
        loadExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Cancelling first and bumping viewGeneration keep pending loads and posted focus tasks
        // from acting on views that are about to go away.
        cancelPendingLoad();
        viewGeneration++;
        IntegrationPanel panel = integrationsPanel;
        if (panel != null) {
            // The open integration is remembered so a recreated view can reopen it.
            if (panel.open) {
                integrationPanelIndex = IntegrationPanel.integrationIdFor(panel.activeProvider);
            }
            IntegrationPanel current = integrationsPanel;
            View root = current.rootView;
            // Teardown runs only once: destroyed is set and the panel's generation counters move
            // on.
            if (!current.destroyed) {
                current.destroyed = true;
                current.generation++;
                current.focusGeneration++;
                // Removing a listener from a ViewTreeObserver that is no longer alive throws
                // IllegalStateException, hence the isAlive check.
                if (root.getViewTreeObserver().isAlive()) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(current.layoutListener);
                }
                // An open panel is closed, while a closed one has its views detached. After
                // either, the pending action and listeners are dropped.
                if (current.open) {
                    current.closePanel(false);
                } else {
                    current.detachViews();
                }
                current.pendingAction = null;
                current.listeners.clear();
            }
            integrationsPanel = null;
        }
        IntegrationSettingsRow helper = integrationsHelper;
        if (helper != null) {
            // The helper is marked detached and its request counter is bumped before the reference
            // is dropped.
            helper.detached = true;
            helper.requestCounter++;
        }
        integrationsHelper = null;
        // Cleared because the section panel these ids refer to is released just below.
        pendingIntegrationIds.clear();
        SettingsSectionsPanel sections = sectionPanel;
        if (sections != null) {
            sections.release();
            sectionPanel = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding cancels loads, forgets the open integration and hides the panel. Showing again
        // does nothing here.
        if (hidden) {
            cancelPendingLoad();
            integrationPanelIndex = -1;
            IntegrationPanel panel = integrationsPanel;
            if (panel != null) panel.hide(false, false);
        }
    }

    @Override
    public final void onPause() {
        // Any in-flight group load is cancelled whenever the fragment pauses.
        cancelPendingLoad();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (sectionPanel != null) {
            // Sans compte connecté, seules les intégrations restent actives ; elles sont réactivées à la connexion.
            boolean traktLoggedIn = TraktSyncUtils.isTraktLoggedIn(requireContext());
            HashSet<Integer> pending = pendingIntegrationIds;
            // When logged in, every set-aside section is passed back with true and the set is
            // emptied. When logged out, every section except the integrations one is recorded and
            // passed false. The ids are copied into a separate list before those calls.
            if (traktLoggedIn) {
                for (Integer id : pending) sectionPanel.setSectionHidden(id, true);
                pending.clear();
            } else {
                SettingsSectionsPanel sections = sectionPanel;
                ArrayList<Integer> ids = new ArrayList<>();
                ArrayList<?> entries = sections.sections;
                for (int i = 0; i < entries.size(); i++) {
                    ids.add(Integer.valueOf(((SettingsEntry) entries.get(i)).id));
                }
                for (int i = 0; i < ids.size(); i++) {
                    Integer id = ids.get(i);
                    if (id.intValue() != R.id.myWaveIntegrationsContent) {
                        pending.add(id);
                        sectionPanel.setSectionHidden(id, false);
                    }
                }
            }
        }

        IntegrationSettingsRow helper = integrationsHelper;
        // Account info is refreshed and a PrivaVia sync task is queued on every resume. The
        // SyncManager load runs only when a proxy is configured.
        if (helper != null) {
            helper.refreshAccountInfo();
            PrivaViaRepository repository = (PrivaViaRepository) helper.accountStore;
            PrivaViaRepository.runAsync(repository.executor, new SyncTask(repository, 0));
            if (PlaylistCloner.isProxyConfigured()) {
                SyncManager syncManager = SyncManager.getInstance(((MyWaveSettingsFragment) helper.fragment).requireContext());
                if (PlaylistCloner.isProxyConfigured()) {
                    SyncManager.runAsync(syncManager.pool, new ContentLoader(syncManager, 2));
                }
            }
        }
        // A remembered integration is restored. Otherwise a panel that is not open is hidden
        // again.
        if (integrationPanelIndex != -1) {
            scheduleScrollRestore();
        } else {
            IntegrationPanel panel = integrationsPanel;
            if (panel != null && !panel.open) {
                panel.hide(false, false);
            }
        }

        // Only the first resume after view creation is skipped. Every later resume reloads,
        // picking up changes made while the fragment was away.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }

        reloadSettings();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("integration_focus", integrationFocusIndex);
        IntegrationPanel panel = integrationsPanel;
        // An open panel's current provider takes priority over the remembered index.
        outState.putInt("integration_panel", panel != null && panel.open
                ? IntegrationPanel.integrationIdFor(panel.activeProvider) : integrationPanelIndex);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bumped here and in onDestroyView, so a focus task posted for an earlier view carries an
        // older value.
        viewGeneration++;
        IntegrationSettingsRow helper = integrationsHelper;
        if (helper != null) {
            // The observers are tied to the view lifecycle. LiveData drops them when the view is
            // destroyed, and each new view registers fresh ones.
            LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
            Fragment fragment = (MyWaveSettingsFragment) helper.fragment;
            // SyncManager updates are observed only when a proxy is configured or at least one
            // account id is stored. PrivaVia revisions are always observed.
            if (PlaylistCloner.isProxyConfigured() || !new SessionUpdateHelper(fragment.requireContext(), 0).listAccountIds().isEmpty()) {
                SyncManager.getInstance(fragment.requireContext()).updates.observe(viewLifecycleOwner, new StateObserver(helper, 0));
            }
            ((LiveData) ((PrivaViaRepository) helper.accountStore).revisionLiveData).observe(viewLifecycleOwner, new StateObserver(helper, 1));
        }
        // A remembered integration takes priority. A plain focus restore is scheduled only when
        // the view is recreated from saved state.
        if (integrationPanelIndex != -1) {
            scheduleScrollRestore();
            return;
        }
        if (savedInstanceState != null) {
            scheduleFocusRestore();
        }
    }

    /** Résume la sélection de groupes personnalisés affichés dans Mon WAVE. */
    public final String summarizeGroups(List<GroupEntity> groups) {
        // An empty list returns the none label without reading mySettings. For any other list,
        // mySettings must already be loaded.
        if (groups.isEmpty()) return getString(R.string.prefs_my_wave_none);
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Only enabled groups are counted, and the first three are named. Five enabled groups give
        // "A / B / C +2", while none enabled gives the none label.
        for (GroupEntity group : groups) {
            if (group != null && mySettings.isGroupEnabled(group.getId())) {
                if (count < 3) {
                    if (sb.length() > 0) sb.append(" / ");
                    sb.append(groupNameById(group.getId()));
                }
                count++;
            }
        }
        if (count <= 0) return getString(R.string.prefs_my_wave_none);
        if (count > 3) sb.append(" +").append(count - 3);
        return sb.toString();
    }

    /** Résume un ordre de sections pour l'afficher dans une ligne de réglage. */
    public final String summarizeSections(List<SectionId> keys) {
        // An empty list gives the none label. Four keys give "X / Y / Z +1", with titles from
        // sectionTitle.
        if (keys.isEmpty()) return getString(R.string.prefs_my_wave_none);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() && i < 3; i++) {
            if (sb.length() > 0) sb.append(" / ");
            sb.append(sectionTitle(keys.get(i)));
        }
        if (keys.size() > 3) sb.append(" +").append(keys.size() - 3);
        return sb.toString();
    }

    /** Annule le chargement en cours et les rappels en attente. */
    public final void cancelPendingLoad() {
        // Bumping the generation marks every earlier load as stale, even one already past the
        // point where interruption could stop it.
        loadGeneration++;
        Future task = this.loadTask;
        if (task != null) {
            // cancel(true) interrupts a running task, and a task that has already completed is
            // unaffected.
            task.cancel(true);
            this.loadTask = null;
        }
        // Drops every callback and message queued on mainHandler, not only those of the current
        // load. Tasks posted through view.post are not touched.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public final String groupNameById(long id) {
        // Movie groups are searched before TV groups, and an unknown id gets the generic
        // custom-groups title.
        for (GroupEntity group : movieGroups) {
            if (group != null && group.getId() == id) return groupDisplayName(group);
        }
        for (GroupEntity group : tvGroups) {
            if (group != null && group.getId() == id) return groupDisplayName(group);
        }
        return getString(R.string.custom_groups_header_title);
    }
}
