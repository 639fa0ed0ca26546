/*
 * Drives the channel navigator overlay: it slides and fades the panel in and out. It also switches
 * the panel among three two-column layouts (playlists with groups, groups with channels, channels
 * with EPG) by moving ConstraintLayout guidelines and showing or hiding each section's title, list
 * and progress bar. The EPG column keeps its own sub-state, plus a scroll target that is held
 * while the column is off screen and applied when setPanelState reaches it. Counters bumped by
 * newer requests are handed to end actions and pre-draw listeners. finishHide detaches every
 * list's adapter, so setupRecycler must attach them again before the next show.
 */
package app.playback;

import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.WeakHashMap;

import app.core.NavigatorAppearance;
import lastSession.ActionCodes;

public final class PlaylistPanelController {
    /**
     * Duration of every panel, section, separator and EPG animation here, and of the ChangeBounds
     * layout transition.
     */
    private static final long SECTION_TRANSITION_MS = 180L;

    // How a section is shown: not at all, as the narrow side column, or as the main column.
    private static final int VISIBILITY_HIDDEN = 1;
    private static final int VISIBILITY_SLIDE = 2;
    private static final int VISIBILITY_FADE = 3;

    /**
     * Section ids passed to sectionVisibilityFor. The EPG section's views are handled on their own
     * rather than through animateSection.
     */
    private static final int SECTION_PLAYLISTS = 1;
    private static final int SECTION_GROUPS = 2;
    private static final int SECTION_CHANNELS = 3;
    private static final int SECTION_EPG = 4;

    /**
     * Layout states naming which pair of columns is on screen. updateFocusChain compares against
     * them directly, while the other static helpers first pass the state through
     * ActionCodes.ordinal.
     */
    private static final int PANEL_STATE_PLAYLISTS_GROUPS = 1;
    private static final int PANEL_STATE_GROUPS_CHANNELS = 2;
    private static final int PANEL_STATE_CHANNELS_EPG = 3;

    /**
     * EPG sub-states. updateEpgSection shows the progress bar for LOADING, the empty message for
     * EMPTY and the list for SHOWING, and hides all three for HIDDEN.
     */
    private static final int EPG_STATE_HIDDEN = 0;
    private static final int EPG_STATE_LOADING = 1;
    private static final int EPG_STATE_SHOWING = 2;
    private static final int EPG_STATE_EMPTY = 3;

    /**
     * Per-section loading flags, kept so setPanelState can show a section's progress bar when that
     * section comes into view. setLoading always sets all three to the same value.
     */
    public boolean playlistsLoading;
    public boolean groupsLoading;
    public boolean channelsLoading;
    /**
     * Bumped by hidePanelAnimated, by setEpgState for any state other than SHOWING, and by each
     * scrollAndRun call, which hands the new value to its StickyPreDrawListener.
     */
    public int transitionToken;
    /**
     * Bumped by every show and hide. hidePanelAnimated passes its value to the fade-out end
     * action, so a show that arrives before that animation ends leaves the action holding an older
     * value.
     */
    public int showToken;
    /**
     * Source of per-view tokens. viewTokens maps each animated view to its latest token, and its
     * weak keys do not keep detached views alive.
     */
    public int viewIdCounter;
    /**
     * True from hidePanelAnimated until finishHide or the next showPanelAnimated. It lets a show
     * cancel a running fade-out and snap the panel back, even though the panel still reports
     * VISIBLE.
     */
    public boolean pendingShow;
    /**
     * Text for the EPG empty view. It is set only in the EMPTY state and cleared by every other
     * setEpgState call.
     */
    public CharSequence emptyMessage;
    public int panelState = PANEL_STATE_CHANNELS_EPG;
    public int epgState = EPG_STATE_HIDDEN;
    public final WeakHashMap<View, Integer> viewTokens = new WeakHashMap<>();
    /**
     * Index of an EPG scroll that could not be applied because the EPG layout was not active. -1
     * means none is pending.
     */
    public int epgScrollTarget = -1;

    /**
     * Bumps showToken, so a pending hide end action now holds an outdated value. There are three
     * cases. A hidden panel starts transparent and 24 dp to the left, then animates in. A visible
     * panel with a hide in progress has that animation cancelled and jumps to full opacity with no
     * offset. A visible panel with no hide pending returns once its focus and accessibility flags
     * are restored.
     */
    public void showPanelAnimated(@NonNull View panel) {
        showToken++;
        boolean wasVisible = (panel.getVisibility() == View.VISIBLE);
        boolean wasPending = pendingShow;
        pendingShow = false;

        // Cancels only when a hide may be running or the panel is about to animate in. A fully
        // shown panel is left untouched.
        if (!wasVisible || wasPending) {
            panel.animate().cancel();
        }

        if (!wasVisible) {
            panel.setAlpha(0f);
            panel.setTranslationX(-dpToPx(panel));
        }

        // Restores everything hidePanelAnimated switched off: clickability, focus, accessibility,
        // and focus for child lists.
        panel.setVisibility(View.VISIBLE);
        panel.setClickable(true);
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        if (panel instanceof ViewGroup) {
            ((ViewGroup) panel).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        if (!wasVisible) {
            panel.animate()
                    .alpha(1f)
                    .translationX(0f)
                    .setDuration(SECTION_TRANSITION_MS)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } else if (wasVisible && !wasPending) {
            return;
        } else {
            panel.setAlpha(1f);
            panel.setTranslationX(0f);
        }
    }

    /**
     * Hides the navigator panel. The details panel is hidden at once via hidePanel, running
     * animations and transitions are stopped, and each list gets RecyclerFocusHelper.nextRequestId
     * and stops scrolling. Focus and accessibility are blocked right away, so D-pad input cannot
     * reach the panel while it fades. If animate is set and the panel was visible, it fades and
     * slides 24 dp left, and ViewVisibilityRunnable runs at the end with token. Otherwise
     * finishHide runs at once.
     */
    public void hidePanelAnimated(@NonNull PlayerOverlayViews views, boolean animate) {
        View panel = views.channelNavigatorPanel;
        if (panel == null) return;

        boolean wasVisible = (panel.getVisibility() == View.VISIBLE);
        int token = ++showToken;
        pendingShow = true;
        transitionToken++;

        hidePanel(views);

        panel.animate().cancel();
        if (panel instanceof ViewGroup) {
            TransitionManager.endTransitions((ViewGroup) panel);
        }

        int[] recyclerIds = new int[]{
                R.id.playlistsRecyclerView,
                R.id.groupsRecyclerView,
                R.id.channelsRecyclerView,
                R.id.epgRecyclerView
        };
        for (int id : recyclerIds) {
            RecyclerView rv = panel.findViewById(id);
            if (rv == null) continue;
            RecyclerFocusHelper.nextRequestId(rv);
            rv.animate().cancel();
            rv.stopScroll();
            // Alpha is reset because scrollAndRun may have left a list at 0 while it waited for a
            // pre-draw pass.
            rv.setAlpha(1f);
        }

        panel.setFocusable(false);
        panel.setFocusableInTouchMode(false);
        panel.setClickable(false);
        panel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        if (panel instanceof ViewGroup) {
            ((ViewGroup) panel).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        if (animate && wasVisible) {
            panel.animate()
                    .alpha(0f)
                    .translationX(-dpToPx(panel))
                    .setDuration(SECTION_TRANSITION_MS)
                    .setInterpolator(new AccelerateInterpolator())
                    .withEndAction(new ViewVisibilityRunnable(this, token, panel))
                    .start();
        } else if (token == showToken) {
            // Only finish when no newer show/hide request arrived in the meantime.
            finishHide(panel);
        }
    }

    /**
     * Hides navigatorDetailsPanel immediately and cancels its animation. A null panel is ignored.
     */
    public static void hidePanel(@NonNull PlayerOverlayViews views) {
        View panel = views.navigatorDetailsPanel;
        if (panel == null) return;
        panel.animate().cancel();
        panel.setVisibility(View.GONE);
        panel.setFocusable(false);
        panel.setClickable(false);
        panel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    /**
     * The check reads the view's own visibility, which stays VISIBLE during an animated hide until
     * the panel is set GONE.
     */
    public static boolean isPanelVisible(@NonNull PlayerOverlayViews views) {
        View panel = views.channelNavigatorPanel;
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Marks the EPG as showing, then scrolls the EPG list via scrollAndRun. If the panel or list
     * is missing, onComplete runs directly instead of being passed on.
     */
    public void scrollEpg(@NonNull PlayerOverlayViews views, int position, @Nullable Runnable onComplete) {
        View panel = views.channelNavigatorPanel;
        if (panel == null) {
            if (onComplete != null) onComplete.run();
            return;
        }

        // SHOWING neither bumps transitionToken nor clears epgScrollTarget, so it does not cancel
        // the scroll requested just after.
        setEpgState(panel, EPG_STATE_SHOWING, null, false);

        RecyclerView epgRecycler = panel.findViewById(R.id.epgRecyclerView);
        if (epgRecycler != null) {
            scrollAndRun(panel, epgRecycler, position, onComplete);
        } else if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * Switches the EPG to EMPTY with a fade, reusing the text the empty view already holds. If the
     * view is missing, the text is null and updateEpgSection leaves the view's text unchanged.
     */
    public void showEmptyMessage(@NonNull PlayerOverlayViews views) {
        View panel = views.channelNavigatorPanel;
        if (panel == null) return;

        TextView emptyMessage = panel.findViewById(R.id.epgEmptyMessage);
        CharSequence text = emptyMessage != null ? emptyMessage.getText() : null;
        setEpgState(panel, EPG_STATE_EMPTY, text, true);
    }

    /**
     * Sets all three loading flags to loading and reapplies each section without animation. The
     * old visibility comes from the state toPanelState returns for 1, 2 and 3, and the new one
     * from panelState. A progress bar appears only in a visible section. Turning loading on also
     * moves the EPG to LOADING. Turning it off leaves the EPG state as it is.
     */
    public void setLoading(@NonNull View panel, boolean loading) {
        ProgressBar pgP = panel.findViewById(R.id.playlistsProgressBar);
        ProgressBar pgG = panel.findViewById(R.id.groupsProgressBar);
        ProgressBar pgC = panel.findViewById(R.id.channelsProgressBar);

        playlistsLoading = loading;
        groupsLoading = loading;
        channelsLoading = loading;

        // Loading changes are always applied instantly.
        boolean animate = false;

        View titleP = panel.findViewById(R.id.titlePlaylists);
        View listP = panel.findViewById(R.id.playlistsRecyclerView);
        animateSection(
                titleP,
                listP,
                pgP,
                sectionVisibilityFor(toPanelState(1), SECTION_PLAYLISTS),
                sectionVisibilityFor(panelState, SECTION_PLAYLISTS),
                animate,
                playlistsLoading
        );

        View titleG = panel.findViewById(R.id.titleGroups);
        View listG = panel.findViewById(R.id.groupsRecyclerView);
        animateSection(
                titleG,
                listG,
                pgG,
                sectionVisibilityFor(toPanelState(2), SECTION_GROUPS),
                sectionVisibilityFor(panelState, SECTION_GROUPS),
                animate,
                groupsLoading
        );

        View titleC = panel.findViewById(R.id.titleChannels);
        View listC = panel.findViewById(R.id.channelsRecyclerView);
        animateSection(
                titleC,
                listC,
                pgC,
                sectionVisibilityFor(toPanelState(3), SECTION_CHANNELS),
                sectionVisibilityFor(panelState, SECTION_CHANNELS),
                animate,
                channelsLoading
        );

        if (loading) {
            setEpgState(panel, EPG_STATE_LOADING, null, false);
        }
    }

    /**
     * Rebuilds the background only when NavigatorAppearance's signature differs from the one
     * cached in the view tag, or no Integer tag exists, so repeated calls with the same appearance
     * skip the drawable work. It then sets default guideline positions and the playlist label,
     * using a stock string when the name is null or empty. Finally it builds a left/right focus
     * chain through all four lists in order.
     */
    public static void applyAppearance(@NonNull View panel, @Nullable String activePlaylistName) {
        final int appliedStyleCode = NavigatorAppearance.getAppearanceSignature(panel.getContext());
        final Object tagValue = panel.getTag(R.id.tag_player_appearance_signature);
        final boolean needsRefresh = !(tagValue instanceof Integer) || (Integer) tagValue != appliedStyleCode;
        if (needsRefresh) {
            panel.setBackground(NavigatorAppearance.createPanelBackground(0f, panel.getContext()));
            panel.setTag(R.id.tag_player_appearance_signature, appliedStyleCode);
        }

        // Default positions of 18%, 38% and 62% of the ConstraintLayout's width.
        // applyLayoutForState overwrites them with per-state values.
        setGuidelinePercent(panel.findViewById(R.id.guideline_col0_end), 0.18f);
        setGuidelinePercent(panel.findViewById(R.id.guideline_col1_end), 0.38f);
        setGuidelinePercent(panel.findViewById(R.id.guideline_col2_end), 0.62f);

        TextView activePlaylist = panel.findViewById(R.id.navigatorActivePlaylistLabel);
        if (activePlaylist != null) {
            if (TextUtils.isEmpty(activePlaylistName)) {
                activePlaylist.setText(R.string.ui_playlist_active);
            } else {
                activePlaylist.setText(activePlaylistName);
            }
        }

        RecyclerView playlists = panel.findViewById(R.id.playlistsRecyclerView);
        RecyclerView groups = panel.findViewById(R.id.groupsRecyclerView);
        RecyclerView channels = panel.findViewById(R.id.channelsRecyclerView);
        RecyclerView epg = panel.findViewById(R.id.epgRecyclerView);

        // The outer ends point at themselves, so D-pad left on playlists and right on EPG keep
        // focus in place.
        if (playlists != null) {
            playlists.setNextFocusLeftId(R.id.playlistsRecyclerView);
            playlists.setNextFocusRightId(R.id.groupsRecyclerView);
        }
        if (groups != null) {
            groups.setNextFocusLeftId(R.id.playlistsRecyclerView);
            groups.setNextFocusRightId(R.id.channelsRecyclerView);
        }
        if (channels != null) {
            channels.setNextFocusLeftId(R.id.groupsRecyclerView);
            channels.setNextFocusRightId(R.id.epgRecyclerView);
        }
        if (epg != null) {
            epg.setNextFocusLeftId(R.id.channelsRecyclerView);
            epg.setNextFocusRightId(R.id.epgRecyclerView);
        }

    }

    public static void setGuidelinePercent(@Nullable View guideline, float percent) {
        if (guideline == null) return;
        ViewGroup.LayoutParams lp = guideline.getLayoutParams();
        // Does nothing unless the view carries ConstraintLayout.LayoutParams params; setting them again requests
        // a new layout.
        if (!(lp instanceof androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)) return;
        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams clp = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) lp;
        clp.guidePercent = percent;
        guideline.setLayoutParams(clp);
    }


    /**
     * Maps a mode to a layout state by the result of ActionCodes.ordinal. 0 gives
     * PLAYLISTS_GROUPS, 1 gives GROUPS_CHANNELS, and any other result gives CHANNELS_EPG, so
     * unmatched modes fall back to the channels/EPG layout.
     */
    public static int toPanelState(int mode) {
        switch (ActionCodes.ordinal(mode)) {
            case 0:
                return PANEL_STATE_PLAYLISTS_GROUPS;
            case 1:
                return PANEL_STATE_GROUPS_CHANNELS;
            default:
                return PANEL_STATE_CHANNELS_EPG;
        }
    }

    /**
     * In each case exactly two sections are visible: the left one of the pair gets
     * VISIBILITY_SLIDE, the right one VISIBILITY_FADE, and the other two VISIBILITY_HIDDEN. For
     * example, with ordinal 1, groups slides, channels fades, and playlists and EPG are hidden.
     */
    public static int sectionVisibilityFor(int state, int section) {
        switch (ActionCodes.ordinal(state)) {
            case 0:
                if (section == SECTION_PLAYLISTS) return VISIBILITY_SLIDE;
                if (section == SECTION_GROUPS) return VISIBILITY_FADE;
                return VISIBILITY_HIDDEN;

            case 1:
                if (section == SECTION_GROUPS) return VISIBILITY_SLIDE;
                if (section == SECTION_CHANNELS) return VISIBILITY_FADE;
                return VISIBILITY_HIDDEN;

            default:
                if (section == SECTION_CHANNELS) return VISIBILITY_SLIDE;
                if (section == SECTION_EPG) return VISIBILITY_FADE;
                return VISIBILITY_HIDDEN;
        }
    }

    /**
     * In each case one guideline sits at 40%, those before it at 0 and those after it at 100%.
     * With ordinal 0, for example, col0_end moves to 40% (768 px of a 1920 px wide layout) and the
     * other two move to the right edge.
     */
    public static void applyLayoutForState(int state, @NonNull View panel) {
        switch (ActionCodes.ordinal(state)) {
            case 0:
                setGuidelinePercent(panel.findViewById(R.id.guideline_col0_end), 0.4f);
                setGuidelinePercent(panel.findViewById(R.id.guideline_col1_end), 1f);
                setGuidelinePercent(panel.findViewById(R.id.guideline_col2_end), 1f);
                break;
            case 1:
                setGuidelinePercent(panel.findViewById(R.id.guideline_col0_end), 0f);
                setGuidelinePercent(panel.findViewById(R.id.guideline_col1_end), 0.4f);
                setGuidelinePercent(panel.findViewById(R.id.guideline_col2_end), 1.0f);
                break;
            default:
                setGuidelinePercent(panel.findViewById(R.id.guideline_col0_end), 0f);
                setGuidelinePercent(panel.findViewById(R.id.guideline_col1_end), 0f);
                setGuidelinePercent(panel.findViewById(R.id.guideline_col2_end), 0.4f);
                break;
        }
    }

    /**
     * Sets left/right focus targets so the D-pad moves only between the two columns of state. Any
     * link that would lead into a hidden column points at the list itself, which keeps focus where
     * it is. For GROUPS_CHANNELS, groups goes right to channels, channels goes left to groups, and
     * every other link points back at its own list.
     */
    public static void updateFocusChain(int state, @NonNull View panel) {
        RecyclerView playlists = panel.findViewById(R.id.playlistsRecyclerView);
        RecyclerView groups = panel.findViewById(R.id.groupsRecyclerView);
        RecyclerView channels = panel.findViewById(R.id.channelsRecyclerView);
        RecyclerView epg = panel.findViewById(R.id.epgRecyclerView);

        if (playlists != null) {
            playlists.setNextFocusLeftId(R.id.playlistsRecyclerView);
            playlists.setNextFocusRightId(
                    state == PANEL_STATE_PLAYLISTS_GROUPS
                            ? R.id.groupsRecyclerView
                            : R.id.playlistsRecyclerView
            );
        }

        if (groups != null) {
            groups.setNextFocusLeftId(
                    state == PANEL_STATE_PLAYLISTS_GROUPS
                            ? R.id.playlistsRecyclerView
                            : R.id.groupsRecyclerView
            );
            groups.setNextFocusRightId(
                    state == PANEL_STATE_GROUPS_CHANNELS
                            ? R.id.channelsRecyclerView
                            : R.id.groupsRecyclerView
            );
        }

        if (channels != null) {
            channels.setNextFocusLeftId(
                    state == PANEL_STATE_GROUPS_CHANNELS
                            ? R.id.groupsRecyclerView
                            : R.id.channelsRecyclerView
            );
            channels.setNextFocusRightId(
                    state == PANEL_STATE_CHANNELS_EPG
                            ? R.id.epgRecyclerView
                            : R.id.channelsRecyclerView
            );
        }

        if (epg != null) {
            epg.setNextFocusLeftId(
                    state == PANEL_STATE_CHANNELS_EPG
                            ? R.id.channelsRecyclerView
                            : R.id.epgRecyclerView
            );
            epg.setNextFocusRightId(R.id.epgRecyclerView);
        }
    }

    /**
     * Switches to the layout for mode. If the state is unchanged and the panel is on screen, only
     * the guidelines, a pending EPG scroll and the focus chain are refreshed, and section
     * visibility is left alone. Otherwise the old and new states drive each section's animation,
     * the separators and the EPG views, inside a ChangeBounds transition so guideline moves
     * animate too.
     */
    public void setPanelState(int mode, @NonNull View panel, boolean animate) {
        int next = toPanelState(mode);
        boolean changed = (panelState != next);
        // isShown also requires every ancestor to be visible, so a panel inside a hidden parent
        // takes the full path.
        if (!changed && panel.getVisibility() == View.VISIBLE && panel.isShown()) {
            applyLayoutForState(next, panel);
            if (next == PANEL_STATE_CHANNELS_EPG && epgScrollTarget != -1) {
                RecyclerView epg = panel.findViewById(R.id.epgRecyclerView);
                if (epg != null) scrollAndRun(panel, epg, epgScrollTarget, null);
            }
            updateFocusChain(next, panel);
            return;
        }

        int previous = panelState;
        panelState = next;

        // Animation needs a real state change and a laid-out panel; before the first layout there
        // are no bounds for ChangeBounds to start from.
        boolean enableAnimation = animate && changed && panel.isLaidOut();
        if (panel instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) panel;
            // Ending running transitions first settles views at their current targets, so a quick
            // second switch starts from stable bounds.
            TransitionManager.endTransitions(root);
            if (enableAnimation) {
                ChangeBounds changeBounds = new ChangeBounds();
                changeBounds.setDuration(SECTION_TRANSITION_MS);
                changeBounds.setInterpolator(new DecelerateInterpolator());
                TransitionManager.beginDelayedTransition(root, changeBounds);
            }
        }

        // These layout param changes must come after beginDelayedTransition so that the transition
        // captures them.
        applyLayoutForState(next, panel);

        View titleP = panel.findViewById(R.id.titlePlaylists);
        View listP = panel.findViewById(R.id.playlistsRecyclerView);
        ProgressBar pgP = panel.findViewById(R.id.playlistsProgressBar);
        animateSection(
                titleP,
                listP,
                pgP,
                sectionVisibilityFor(previous, SECTION_PLAYLISTS),
                sectionVisibilityFor(next, SECTION_PLAYLISTS),
                enableAnimation,
                playlistsLoading
        );

        View titleG = panel.findViewById(R.id.titleGroups);
        View listG = panel.findViewById(R.id.groupsRecyclerView);
        ProgressBar pgG = panel.findViewById(R.id.groupsProgressBar);
        animateSection(
                titleG,
                listG,
                pgG,
                sectionVisibilityFor(previous, SECTION_GROUPS),
                sectionVisibilityFor(next, SECTION_GROUPS),
                enableAnimation,
                groupsLoading
        );

        View titleC = panel.findViewById(R.id.titleChannels);
        View listC = panel.findViewById(R.id.channelsRecyclerView);
        ProgressBar pgC = panel.findViewById(R.id.channelsProgressBar);
        animateSection(
                titleC,
                listC,
                pgC,
                sectionVisibilityFor(previous, SECTION_CHANNELS),
                sectionVisibilityFor(next, SECTION_CHANNELS),
                enableAnimation,
                channelsLoading
        );

        int visiblePlaylists = sectionVisibilityFor(next, SECTION_PLAYLISTS);
        int visibleGroups = sectionVisibilityFor(next, SECTION_GROUPS);
        int visibleChannels = sectionVisibilityFor(next, SECTION_CHANNELS);
        int visibleEpg = sectionVisibilityFor(next, SECTION_EPG);

        // The playlists/groups separator shows only when playlists is the slide column. The
        // groups/channels separator shows only when groups slides and channels fades.
        boolean separatorP = (visiblePlaylists == VISIBILITY_SLIDE);
        fadeView(separatorP, enableAnimation, panel.findViewById(R.id.separatorPlaylistsGroups));

        boolean separatorG = (visibleGroups == VISIBILITY_SLIDE && visibleChannels == VISIBILITY_FADE);
        fadeView(separatorG, enableAnimation, panel.findViewById(R.id.separatorGroupsChannels));

        // The EPG title and separator follow the EPG column. Its progress bar, empty message and
        // list are chosen from epgState by updateEpgSection, and all five are hidden when the
        // column leaves.
        boolean epgActive = (visibleEpg == VISIBILITY_FADE);
        if (epgActive) {
            fadeView(true, enableAnimation, panel.findViewById(R.id.titleEpg));
            fadeView(true, enableAnimation, panel.findViewById(R.id.separatorChannelsEpg));
            updateEpgSection(panel, enableAnimation);
        } else {
            fadeView(false, enableAnimation, panel.findViewById(R.id.titleEpg));
            fadeView(false, enableAnimation, panel.findViewById(R.id.separatorChannelsEpg));
            fadeView(false, enableAnimation, panel.findViewById(R.id.epgRecyclerView));
            fadeView(false, enableAnimation, panel.findViewById(R.id.epgProgressBar));
            fadeView(false, enableAnimation, panel.findViewById(R.id.epgEmptyMessage));
        }

        // Applies a scroll that scrollAndRun stored while the EPG layout was not active.
        if (visibleEpg == VISIBILITY_FADE && epgScrollTarget != -1) {
            RecyclerView epg = panel.findViewById(R.id.epgRecyclerView);
            if (epg != null) scrollAndRun(panel, epg, epgScrollTarget, null);
        }

        updateFocusChain(next, panel);
    }

    /**
     * Title and list follow the section's target visibility. The progress bar appears only when
     * the section is visible and still loading.
     */
    public void animateSection(View title, View list, ProgressBar loading, int previous, int next, boolean animate, boolean showLoading) {
        boolean targetVisible = (next != VISIBILITY_HIDDEN);
        animateItem(title, previous, next, animate, targetVisible);
        animateItem(list, previous, next, animate, targetVisible);
        animateItem(loading, previous, next, animate, targetVisible && showLoading);
    }

    /**
     * Hides a view the way it was shown: slide out for a slide column, fade out for a fade column.
     * Showing animates only when the view was hidden before. An already visible view is snapped
     * into place without animation, whether or not its role changes.
     */
    public void animateItem(View view, int previous, int next, boolean animate, boolean show) {
        if (view == null) return;

        if (!show) {
            if (previous == VISIBILITY_SLIDE) {
                slideView(false, animate, view);
            } else if (previous == VISIBILITY_FADE) {
                fadeView(false, animate, view);
            } else {
                // Views that were already hidden go GONE at once. The fresh token in viewTokens
                // outdates the token held by any earlier end action.
                nextViewToken(view);
                view.animate().cancel();
                view.setAlpha(0f);
                view.setTranslationX(0f);
                view.setVisibility(View.GONE);
            }
        } else {
            if (previous == VISIBILITY_HIDDEN) {
                if (next == VISIBILITY_SLIDE) {
                    slideView(true, animate, view);
                } else {
                    fadeView(true, animate, view);
                }
            } else if (previous != next) {
                if (next == VISIBILITY_SLIDE) slideView(true, false, view);
                else fadeView(true, false, view);
            } else {
                if (next == VISIBILITY_SLIDE) slideView(true, false, view);
                else fadeView(true, false, view);
            }
        }
    }

    /**
     * Returns a new, increasing token for view and records it as the latest for that view. The
     * first call returns 1.
     */
    public int nextViewToken(@NonNull View view) {
        int token = ++viewIdCounter;
        viewTokens.put(view, token);
        return token;
    }

    /**
     * Fades view in or out. Every call records a new token and cancels the running animation.
     * RecyclerViews also gain or lose focusability and accessibility along with visibility, so
     * hidden lists cannot take focus. An animated fade-in starts from alpha 0. An animated
     * fade-out uses CommonHelpers.fade towards 0 and leaves the end to ViewVisibilityRunnable,
     * given the token and 2 (slideView passes 1).
     */
    public void fadeView(boolean show, boolean animate, @Nullable View view) {
        if (view == null) return;
        int token = nextViewToken(view);
        view.animate().cancel();

        if (view instanceof RecyclerView) {
            view.setFocusable(show);
            view.setFocusableInTouchMode(show);
            view.setImportantForAccessibility(show ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }

        if (show) {
            view.setVisibility(View.VISIBLE);
            // Clears any offset left by an earlier slide so the view fades in at its place.
            view.setTranslationX(0f);
            if (animate) {
                view.setAlpha(0f);
                view.animate()
                        .alpha(1f)
                        .setDuration(SECTION_TRANSITION_MS)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            } else {
                view.setAlpha(1f);
            }
        } else {
            if (animate) {
                kotlin.collections.unsigned.CommonHelpers.fade(view, 0f, SECTION_TRANSITION_MS)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new ViewVisibilityRunnable(this, view, token, 2))
                        .start();
            } else {
                view.setAlpha(0f);
                view.setTranslationX(0f);
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Slides view from or to 24 dp left of its place at full alpha. It follows the same token,
     * cancellation and RecyclerView focus rules as fadeView. An unanimated hide resets the offset
     * and sets GONE directly.
     */
    public void slideView(boolean show, boolean animate, @Nullable View view) {
        if (view == null) return;
        int token = nextViewToken(view);
        view.animate().cancel();

        if (view instanceof RecyclerView) {
            view.setFocusable(show);
            view.setFocusableInTouchMode(show);
            view.setImportantForAccessibility(show ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }

        if (show) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1f);
            if (animate) {
                view.setTranslationX(-dpToPx(view));
                view.animate()
                        .translationX(0f)
                        .setDuration(SECTION_TRANSITION_MS)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            } else {
                view.setTranslationX(0f);
            }
        } else {
            if (animate) {
                view.animate()
                        .translationX(-dpToPx(view))
                        .setDuration(SECTION_TRANSITION_MS)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new ViewVisibilityRunnable(this, view, token, 1))
                        .start();
            } else {
                view.setTranslationX(0f);
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes no dp argument: it converts a fixed 24 dp to pixels and rounds the result. At density
     * 2.0 that is 48 px; at 1.5 it is 36 px.
     */
    public static int dpToPx(@NonNull View view) {
        float dp = 24f;
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    /**
     * Completes a hide. It clears pendingShow and switches loading off, which resets the sections
     * without animation. It restores alpha and offset so the next show starts from a known state,
     * and sets the panel GONE. Then it stops each list and removes its key listener and adapter.
     */
    public void finishHide(@NonNull View panel) {
        pendingShow = false;
        setLoading(panel, false);

        panel.animate().cancel();
        panel.setAlpha(1f);
        panel.setTranslationX(0f);
        panel.setVisibility(View.GONE);

        releaseRecycler(R.id.playlistsRecyclerView, panel);
        releaseRecycler(R.id.groupsRecyclerView, panel);
        releaseRecycler(R.id.channelsRecyclerView, panel);
        releaseRecycler(R.id.epgRecyclerView, panel);
    }

    /**
     * Does nothing outside CHANNELS_EPG. It shows exactly one of the progress bar, empty message
     * and list for LOADING, EMPTY and SHOWING, and hides all three for HIDDEN. The empty view's
     * text is replaced only when emptyMessage is non-null.
     */
    public void updateEpgSection(@NonNull View panel, boolean animate) {
        if (panelState != PANEL_STATE_CHANNELS_EPG) return;

        boolean showLoading = (epgState == EPG_STATE_LOADING);
        boolean showEmpty = (epgState == EPG_STATE_EMPTY);
        boolean showList = (epgState == EPG_STATE_SHOWING);

        TextView emptyView = panel.findViewById(R.id.epgEmptyMessage);
        if (showEmpty && emptyView != null && emptyMessage != null) {
            emptyView.setText(emptyMessage);
        }

        fadeView(showLoading, animate, panel.findViewById(R.id.epgProgressBar));
        fadeView(showEmpty, animate, panel.findViewById(R.id.epgEmptyMessage));
        fadeView(showList, animate, panel.findViewById(R.id.epgRecyclerView));
    }

    /**
     * Any state other than SHOWING bumps transitionToken and drops the pending scroll target, so
     * an earlier scroll request is not applied later. It also resets the list's alpha in case
     * scrollAndRun had hidden it. emptyText is kept only for EMPTY. The views are updated now only
     * in CHANNELS_EPG; otherwise setPanelState applies epgState when that layout is entered.
     */
    public void setEpgState(@NonNull View panel, int newState, @Nullable CharSequence emptyText, boolean animate) {
        if (newState != EPG_STATE_SHOWING) {
            transitionToken++;
            epgScrollTarget = -1;

            View epgRecycler = panel.findViewById(R.id.epgRecyclerView);
            if (epgRecycler != null) {
                epgRecycler.setAlpha(1f);
            }
        }

        epgState = newState;
        if (newState == EPG_STATE_EMPTY) {
            emptyMessage = emptyText;
        } else {
            emptyMessage = null;
        }

        if (panelState == PANEL_STATE_CHANNELS_EPG) {
            updateEpgSection(panel, animate);
        }
    }

    /**
     * Scrolls recycler to position, then runs action. Each call takes a fresh transitionToken. If
     * position is -1 or the adapter is empty or missing, action runs at once without scrolling.
     * Outside CHANNELS_EPG, the scroll is requested, the target is kept in epgScrollTarget for
     * setPanelState, and action runs at once. Inside CHANNELS_EPG, the list is hidden and a
     * StickyPreDrawListener is registered with the token, target and action.
     */
    public void scrollAndRun(@NonNull View panel, @NonNull RecyclerView recycler,
                             int position, @Nullable Runnable action) {
        final int token = ++transitionToken;
        int itemCount = 0;
        RecyclerView.Adapter<?> adapter = recycler.getAdapter();
        if (adapter != null) {
            itemCount = adapter.getItemCount();
        }

        if (position == -1 || itemCount <= 0) {
            epgScrollTarget = -1;
            recycler.setAlpha(1f);
            if (action != null) action.run();
            return;
        }

        // The index is computed by MiscUtils.clampIndex from the item count and the requested
        // position.
        final int target = com.google.android.recaptcha.internal.MiscUtils.clampIndex(itemCount, 1, position, 0);

        epgScrollTarget = target;
        int requestId = RecyclerFocusHelper.nextRequestId(recycler);
        RecyclerFocusHelper.retryScroll(target, requestId, 0, recycler, null);

        if (panelState != PANEL_STATE_CHANNELS_EPG) {
            recycler.setAlpha(1f);
            if (action != null) action.run();
            return;
        }

        // Inside the EPG layout the scroll is handled now, so nothing is left pending for
        // setPanelState.
        epgScrollTarget = -1;

        // Keep the list invisible until the scroll has been laid out.
        recycler.animate().cancel();
        recycler.setAlpha(0f);

        ViewTreeObserver vto = panel.getViewTreeObserver();
        // Adding a listener to a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, so the list is shown and action runs immediately instead.
        if (!vto.isAlive()) {
            recycler.setAlpha(1f);
            if (action != null) action.run();
            return;
        }

        vto.addOnPreDrawListener(new StickyPreDrawListener(this, token, target, recycler, action, panel, vto));
    }

    /**
     * Stops scrolling and removes the key listener and adapter. A missing list is ignored.
     */
    public static void releaseRecycler(int rvId, @NonNull View root) {
        RecyclerView recycler = root.findViewById(rvId);
        if (recycler == null) return;
        recycler.stopScroll();
        recycler.setOnKeyListener(null);
        recycler.setAdapter(null);
    }

    /**
     * Attaches the layout manager and adapter only when they differ from the current ones, since
     * setting them again detaches and rebuilds the item views. After finishHide the adapter is
     * null, so it is attached again here.
     */
    public static void setupRecycler(RecyclerView recycler,
                                     StickyFocusLinearLayoutManager layoutManager,
                                     androidx.recyclerview.widget.ListAdapter adapter,
                                     View.OnKeyListener keyListener) {
        if (recycler.getLayoutManager() != layoutManager) recycler.setLayoutManager(layoutManager);
        if (recycler.getAdapter() != adapter) recycler.setAdapter(adapter);

        // Fixed size and no item animator stop adapter updates from re-laying out the list or
        // animating items. Overscroll effects are turned off.
        recycler.setHasFixedSize(true);
        recycler.setItemAnimator(null);
        recycler.setFocusable(true);
        recycler.setFocusableInTouchMode(true);
        recycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recycler.setOnKeyListener(keyListener);
    }
}
