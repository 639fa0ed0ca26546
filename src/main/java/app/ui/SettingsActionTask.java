/*
 * Opens one My Wave settings dialog on the fragment, chosen by the selector when run. Number
 * dialogs get a title, the current value, a numeric argument and a CustomGroupsToggle as their
 * callback. Order dialogs get the candidate sections, the saved order and a kind code. Selector 2
 * builds a single-choice match-mode dialog directly.
 */
package app.ui;

import androidx.media3.exoplayer.analytics.ConcatAndHash;

import lastSession.ActionCodes;
import app.callbacks.LibrarySection;
import app.mywave.MyWaveUtils;
import ui.DialogUtils;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;
import androidx.appcompat.app.AlertDialog;

public final class SettingsActionTask
implements Runnable {
    /**
     * Fixed at construction; any value that run does not list opens the hero count dialog.
     */
    public final int selector;
	public final MyWaveSettingsFragment fragment;
	@Override
    public final void run() {
        switch (this.selector) {
            default: {
                // The default branch covers the hero count and passes 20 as its numeric argument,
                // where the section limits below pass 200.
                this.fragment.showNumberInputDialog(this.fragment.getString(R.string.prefs_my_wave_hero_count), this.fragment.mySettings.heroCount, 20, new CustomGroupsToggle(this.fragment, 3));
                break;
            }
            case 0: {
                final MyWaveSettingsFragment fragment = this.fragment;
                final String title = fragment.getString(R.string.prefs_my_wave_hero_rotation);
                // The setting is kept in milliseconds but edited in whole seconds: 15500 ms
                // becomes 15 after integer division, so any sub-second remainder is dropped from
                // the shown value.
                final long heroRotationSecs = fragment.mySettings.heroRotationMs / 1000L;
                fragment.showNumberInputDialog(title, (int)heroRotationSecs, 120, new CustomGroupsToggle(fragment, 8));
                break;
            }
            case 1: {
                final MyWaveSettingsFragment fragment = this.fragment;
                final String title = fragment.getString(R.string.prefs_my_wave_hero_sources);
                // Hero sources may come from either library, so the candidates are the merged
                // movie and TV defaults plus every movie and TV custom group key. Copying into a
                // new ArrayList keeps these additions out of the list MyWaveUtils returned.
                final ArrayList<SectionId> allSections = new ArrayList<>(MyWaveUtils.mergedMovieAndTvSections());
                MyWaveSettingsFragment.addGroupKeys(allSections, fragment.movieGroups);
                MyWaveSettingsFragment.addGroupKeys(allSections, fragment.tvGroups);
                // The last argument tells the order dialog which list is being edited: in this
                // class 0 is movie, 1 is TV, 2 is hero sources and 3 is tabs.
                fragment.showSectionOrderDialog(title, allSections, fragment.mySettings.heroSections, 2);
                break;
            }
            case 3: {
                final MyWaveSettingsFragment fragment = this.fragment;
                // Visibility dialogs take only a title and the group list, with no callback passed
                // from here.
                fragment.showVisibleGroupsDialog(fragment.getString(R.string.prefs_my_wave_movie_custom_groups_visibility), fragment.movieGroups);
                break;
            }
            case 4: {
                final MyWaveSettingsFragment fragment = this.fragment;
                fragment.showVisibleGroupsDialog(fragment.getString(R.string.prefs_my_wave_tv_custom_groups_visibility), fragment.tvGroups);
                break;
            }
            case 5: {
                final MyWaveSettingsFragment fragment = this.fragment;
                // The section limits pair with these toggle selectors: last added 2, recent
                // releases 5, trending 6, popular 4, top rated 7 and upcoming 1. Hero count uses 3
                // and rotation uses 8.
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_last_added), fragment.mySettings.lastAddedLimit, 200, new CustomGroupsToggle(fragment, 2));
                break;
            }
            case 6: {
                final MyWaveSettingsFragment fragment = this.fragment;
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_recent_releases), fragment.mySettings.recentReleasesLimit, 200, new CustomGroupsToggle(fragment, 5));
                break;
            }
            case 7: {
                final MyWaveSettingsFragment fragment = this.fragment;
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_trending), fragment.mySettings.trendingLimit, 200, new CustomGroupsToggle(fragment, 6));
                break;
            }
            case 8: {
                final MyWaveSettingsFragment fragment = this.fragment;
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_popular), fragment.mySettings.popularLimit, 200, new CustomGroupsToggle(fragment, 4));
                break;
            }
            case 9: {
                final MyWaveSettingsFragment fragment = this.fragment;
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_top_rated), fragment.mySettings.topRatedLimit, 200, new CustomGroupsToggle(fragment, 7));
                break;
            }
            case 10: {
                final MyWaveSettingsFragment fragment = this.fragment;
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_upcoming), fragment.mySettings.upcomingLimit, 200, new CustomGroupsToggle(fragment, 1));
                break;
            }
            case 11: {
                final MyWaveSettingsFragment fragment = this.fragment;
                final String title = fragment.getString(R.string.prefs_my_wave_movie_order);
                // Movie order candidates are the default movie sections followed by the movie
                // custom group keys, built in a fresh list.
                final ArrayList<SectionId> allSections = new ArrayList<>(MyWaveUtils.defaultMovieSections());
                MyWaveSettingsFragment.addGroupKeys(allSections, fragment.movieGroups);
                fragment.showSectionOrderDialog(title, allSections, fragment.mySettings.movieSections, 0);
                break;
            }
            case 12: {
                final MyWaveSettingsFragment fragment = this.fragment;
                final String title = fragment.getString(R.string.prefs_my_wave_tv_order);
                // TV order works the same way, using the TV defaults and TV custom groups.
                final ArrayList<SectionId> allSections = new ArrayList<>(MyWaveUtils.defaultTvSections());
                MyWaveSettingsFragment.addGroupKeys(allSections, fragment.tvGroups);
                fragment.showSectionOrderDialog(title, allSections, fragment.mySettings.tvSections, 1);
                break;
            }
            case 13: {
                final MyWaveSettingsFragment fragment = this.fragment;
                final String title = fragment.getString(R.string.prefs_tv_my_wave_tabs_order);
                // each tab maps to a reserved negative section id
                final ArrayList<SectionId> factoryTabs = new ArrayList<SectionId>();
                // Tabs from e_2.x() become the dialog's candidates and tabs from e_2.H become its
                // saved order. Both are encoded the same way: ordinal 0 gives -810001 and ordinal
                // 2 gives -810003, so every id stays below -810000.
                for (final LibrarySection tab : com.bumptech.glide.e_2.x()) {
                    factoryTabs.add(SectionId.ofCustom(-810001L - tab.ordinal()));
                }
                final List<SectionId> savedOrder = new ArrayList<SectionId>();
                for (final LibrarySection tab : com.bumptech.glide.e_2.H(fragment.requireContext())) {
                    savedOrder.add(SectionId.ofCustom(-810001L - tab.ordinal()));
                }
                fragment.showSectionOrderDialog(title, factoryTabs, savedOrder, 3);
                break;
            }
            case 2: {
                final MyWaveSettingsFragment fragment = this.fragment;
                // The profile id is read once and handed to the listener, so the choice applies
                // to the profile active when the dialog opened (the match mode is kept per profile,
                // as the summary and the My Wave loads read it).
                final long activeUser = fragment.playlistSource.getActiveUserId();
                // labels[i] names codes[i], and the same codes array goes to the listener, so each
                // position in the dialog lines up with one code.
                final int[] codes = ActionCodes.values(3);
                final CharSequence[] labels = new CharSequence[codes.length];
                for (int i = 0; i < codes.length; ++i) {
                    labels[i] = fragment.getString(ConcatAndHash.matchModeLabel(codes[i]));
                }
                AlertDialog.Builder matchBuilder = DialogUtils.createBuilder(fragment.requireContext());
                matchBuilder.setTitle( R.string.my_wave_match_title);
                // The preselected item is the ordinal of the current match mode for the active
                // profile.
                matchBuilder.setSingleChoiceItems(labels, ActionCodes.ordinal(MyWaveUtils.getMatchMode(fragment.requireContext(), activeUser)), new PlaylistSelectListener(fragment, activeUser, codes));
                // Only a cancel button is set, so the item listener is the only handler for a
                // choice.
                DialogUtils.buildDialog(matchBuilder.setNegativeButton( R.string.ui_cancel, null), null).show();
                break;
            }
        }
    }
    
    public SettingsActionTask(final MyWaveSettingsFragment fragment, final int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }
}
