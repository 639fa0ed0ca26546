/*
 * Builds a two-pane settings screen: a RecyclerView of section titles and, beside it, the caller's
 * own options view moved into a pane that shows one section at a time. Callers register sections,
 * footers and show/hide callbacks, then call getPanelView once; that call freezes setup, hides
 * option rows no section claims, selects the first section, collapses the pane and attaches a
 * global focus listener. D-pad keys arrive through isItemEnabled and the other ExpandablePanel
 * overrides, which move focus between the list, the selected section's focusables and its footer,
 * and expand or collapse the pane. Posted focus and scroll work carries scrollRequestId or
 * focusRequestId, and the handlers here that receive an id drop it once the counter has moved on.
 * release runs the current hide callback, clears all registries and stops the guarded entry
 * points.
 */
package app.settings.panel;

import app.callbacks.DelayedFocusTask;

import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.utils.PreferenceFocusScrollView;
import com.albevo.wave_iptv.utils.StickyFocusScrollView;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import app.epg3.DeferredTargetRunnable;
import app.epg3.PlaylistSettingsTask;
import app.epg3.PreferencesPanel;
import app.epg3.SettingsActionRunner;
import app.epg3.SettingsAdapter;
import app.epg3.IntArgUiActionTask;

import app.filter.ConfirmDialogListener;

import app.focus.FocusChangeDispatcher;

import app.onboarding.callbacks.ActionRunnable;

import app.ui3.PrivaViaSyncClient;

import app.wave.util.WaveUtils;

public final class SettingsSectionsPanel implements ExpandablePanel {
    /**
     * Anchor fraction handed to the sections list's layout manager; OPTIONS_ANCHOR_RATIO is handed
     * to the options view when it is a StickyFocusScrollView.
     */
    public static final float LIST_ANCHOR_RATIO = 0.45f;
    public static final float OPTIONS_ANCHOR_RATIO = 0.45f;

    public final Fragment fragment;
    public final FrameLayout footerHost;
    /**
     * Direct parent of the option rows: the first child when the options root is a ScrollView, the
     * root itself for any other ViewGroup, and null otherwise. When it is set, sections are shown
     * and hidden by toggling its children.
     */
    public final ViewGroup optionsGroup;
    public final View rootView;
    public final ConstraintLayout container;
    public final ConfirmDialogListener visibilityHelper;
    public final RecyclerView sectionsList;
    public final SettingsAdapter sectionsAdapter;
    public final TextView titleView;
    /**
     * Sections currently shown in the list, in registration order, minus those whose id is in
     * hiddenSections; selectedIndex indexes this list.
     */
    public final ArrayList sections = new ArrayList<>();

    /**
     * Every registered section in order. setSectionHidden rebuilds sections from it, so hiding and
     * showing keeps the original order.
     */
    public final ArrayList allSections = new ArrayList<>();
    public final HashSet hiddenSections = new HashSet<>();
    /**
     * Show and hide callbacks keyed by section id. runPending runs them when the selection enters
     * or leaves a section.
     */
    public final HashMap showCallbacks = new HashMap<>();
    public final HashMap hideCallbacks = new HashMap<>();
    public final HashMap footerViews = new HashMap<>();
    /**
     * Last option focused by the user in each section, keyed by section id. focusFirstOption and
     * refreshSelection reuse it only while it is still among the section's focusables.
     */
    public final HashMap sectionFocusTargets = new HashMap<>();
    /**
     * Scroll offset of the options ScrollView per section id, saved on leaving a section and
     * restored by selectSection.
     */
    public final HashMap scrollPositions = new HashMap<>();

    /**
     * Identity-based sets, so views are compared by reference. attachedViews marks views whose
     * focus background was applied; elevatedViews marks indicator views already flattened by
     * selectSection.
     */
    public final Set attachedViews = Collections.newSetFromMap(new IdentityHashMap<>());
    public final Set elevatedViews = Collections.newSetFromMap(new IdentityHashMap<>());
    public final IdentityHashMap clickables = new IdentityHashMap<>();
    public final FocusChangeDispatcher focusChangeListener = new FocusChangeDispatcher(this, 6);

    /**
     * Position in sections of the shown section, or -1 when none is selected.
     */
    public int selectedIndex = -1;
    /**
     * Request counters. Each new posted focus or scroll request takes the next value, and checks
     * against the current value let only the latest request act.
     */
    public int scrollRequestId;
    public int focusRequestId;
    public int panelState = State.COLLAPSED;
    public boolean released;
    public boolean suppressed;
    public boolean setupFinished;

    /**
     * focusedView is the option the panel treats as current; activatedView is the single view kept
     * in the activated state; pendingFocusView is the option most recently sent a posted focus
     * request.
     */
    public View focusedView;
    public View activatedView;
    public View pendingFocusView;

    public View fallbackFooterView;


    /**
     * Walks up from view to its ancestor that is a direct child of optionsGroup. For row → card →
     * optionsGroup it returns card; if view is not under optionsGroup, the view itself comes back.
     */
    public final View topLevelChildOf(View view) {
        if (optionsGroup == null) {
            return view;
        }
        View v = view;
        while (v.getParent() instanceof View && v.getParent() != optionsGroup) {
            v = (View) v.getParent();
        }
        return v.getParent() == optionsGroup ? v : view;
    }

    /**
     * Inflates the sliding host, moves root out of its current parent into the options content
     * host, and configures the list. Root is detached first because a view with a parent cannot be
     * added elsewhere.
     */
    public SettingsSectionsPanel(Fragment fragment, View root, CharSequence title) {
        this.fragment = fragment;
        this.rootView = root;
        container = (ConstraintLayout) LayoutInflater.from(root.getContext())
                .inflate(R.layout.view_settings_sliding_panel_host, null, false);

        FrameLayout optionsContentHostLocal = (FrameLayout) container.findViewById(R.id.settingsOptionsContentHost);
        footerHost = (FrameLayout) container.findViewById(R.id.settingsSectionFooterHost);
        sectionsList = (RecyclerView) container.findViewById(R.id.settingsSectionsRecyclerView);
        TextView sectionsTitleLocal = (TextView) container.findViewById(R.id.settingsSectionsPanelTitle);
        titleView = (TextView) container.findViewById(R.id.settingsOptionsPanelTitle);
        visibilityHelper = new ConfirmDialogListener(container);

        // A ScrollView holds its rows inside one child, so that child is treated as the group of
        // option rows.
        ViewGroup optionsGroupLocal = null;
        if (root instanceof ScrollView && ((ScrollView) root).getChildCount() > 0
                && ((ScrollView) root).getChildAt(0) instanceof ViewGroup) {
            optionsGroupLocal = (ViewGroup) ((ScrollView) root).getChildAt(0);
        } else if (root instanceof ViewGroup) {
            optionsGroupLocal = (ViewGroup) root;
        }
        optionsGroup = optionsGroupLocal;

        sectionsTitleLocal.setText(title);
        sectionsAdapter = new SettingsAdapter(new PrivaViaSyncClient(this));
        sectionsList.getContext();

        // Sticky focus with a 0.45 anchor and two edge items; smooth scrolling is on, but not on
        // every focus change.
        StickyFocusLinearLayoutManager layout = new StickyFocusLinearLayoutManager();
        layout.stickyEnabled = true;
        layout.setEdgeItemCount(2);
        layout.setAnchorRatio(LIST_ANCHOR_RATIO);
        layout.smoothScrollEnabled = true;
        layout.smoothScrollWhenFocused = false;
        sectionsList.setLayoutManager(layout);

        sectionsList.setAdapter(sectionsAdapter);
        // No item animator and preserved focus keep list focus steady when the adapter rebinds
        // rows.
        sectionsList.setItemAnimator(null);
        sectionsList.setHasFixedSize(false);
        sectionsList.setPreserveFocusAfterLayout(true);

        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        optionsContentHostLocal.addView(root, params);

        root.setBackgroundColor(Color.TRANSPARENT);
        root.setPadding(0, 0, 0, 0);

        // Native focus reveal is turned off on custom scroll views; keepFocusVisible and
        // ScrollOffsetTask drive option scrolling instead.
        if (root instanceof PreferenceFocusScrollView) {
            ((PreferenceFocusScrollView) root).setImmediateFocusRevealEnabled(false);
        }
        if (root instanceof StickyFocusScrollView) {
            StickyFocusScrollView svv = (StickyFocusScrollView) root;
            svv.setStickyEnabled(false);
            svv.setNativeFocusRevealEnabled(false);
            svv.setAnchorFraction(OPTIONS_ANCHOR_RATIO);
        }
        // The ScrollView itself cannot take focus, so D-pad focus always lands on an option inside
        // it.
        if (root instanceof ScrollView) {
            root.setFocusable(false);
            root.setFocusableInTouchMode(false);
            ((ScrollView) root).setSmoothScrollingEnabled(true);
        }
    }

    @Override
    public final boolean isVisibleOnScreen() {
        if (!setupFinished || released || !fragment.isAdded()) return false;
        View focused = fragment.requireActivity().getCurrentFocus();
        if (isDescendantOf(focused, sectionsList)) {
            int position = adapterPositionOf(focused, sectionsList);
            if (position != RecyclerView.NO_POSITION) selectSection(position, true);
            return focusFirstOption();
        }
        if (isInOptions(focused)) {
            activateItem(focused);
            return true;
        }
        return false;
    }

    @Override
    public final boolean isItemEnabled(int keyCode) {
        if (!setupFinished || released) {
            return false;
        }
        if (!fragment.isAdded()) {
            return false;
        }
        View focusedViewFromFragment = fragment.requireActivity().getCurrentFocus();
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (isDescendantOf(focusedViewFromFragment, sectionsList)) {
                int position = adapterPositionOf(focusedViewFromFragment, sectionsList);
                if (position != RecyclerView.NO_POSITION) {
                    selectSection(position, true);
                }
                return focusFirstOption();
            }
            if (!isInOptions(focusedViewFromFragment)) {
                return false;
            }
            activateItem(focusedViewFromFragment);
            return true;
        }
        // In the list, UP/DOWN move the selection itself rather than letting the RecyclerView move
        // focus, then post a scroll to the new row.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
            if (isDescendantOf(focusedViewFromFragment, sectionsList)) {
                int position = adapterPositionOf(focusedViewFromFragment, sectionsList);
                int fromSectionIndex = this.selectedIndex;
                if (fromSectionIndex == RecyclerView.NO_POSITION) {
                    fromSectionIndex = Math.max(0, position);
                }
                // Target is clamped to the adapter's range. With 5 items and the selection at 4,
                // DOWN gives min(4, 5) = 4, equal to the start, so nothing moves, but the key is
                // still consumed.
                int targetSectionIndex = Math.max(0, Math.min(((ArrayList) this.sectionsAdapter.items).size() - 1, fromSectionIndex + direction));
                if (targetSectionIndex != fromSectionIndex) {
                    selectSection(targetSectionIndex, true);
                    scheduleSectionScroll(targetSectionIndex);
                }
                return true;
            }
            if (!isInOptions(focusedViewFromFragment)) {
                return false;
            }
            // Steps through the section's focusables in collection order, skipping hidden,
            // disabled or unfocusable views. Past either end nothing changes, yet the key is still
            // consumed so focus cannot escape the pane.
            if (this.selectedIndex >= 0 && this.selectedIndex < this.sections.size()) {
                ArrayList focusables = collectSectionFocusables((SettingsEntry) this.sections.get(this.selectedIndex));
                View sourceView = focusedViewFromFragment != null ? findFocusableIn(focusedViewFromFragment) : null;
                // The tracked focusedView is tried first; the focusable containing the real focus
                // is the fallback when the tracked one has left the section.
                int index = this.focusedView != null ? focusables.indexOf(this.focusedView) : -1;
                if (index < 0 && sourceView != null) {
                    index = focusables.indexOf(sourceView);
                }
                if (index >= 0) {
                    while (true) {
                        index += direction;
                        if (index < 0 || index >= focusables.size()) {
                            break;
                        }
                        View candidate = (View) focusables.get(index);
                        if (candidate.isShown() && candidate.isEnabled() && candidate.isFocusable()) {
                            this.focusedView = candidate;
                            this.pendingFocusView = candidate;
                            requestFocusLater(candidate);
                            break;
                        }
                    }
                }

                return true;
            }
            return false;
        }
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
            return false;
        }
        if (isInOptions(focusedViewFromFragment)) {
            focusSectionsList();
            return true;
        }
        if (!isDescendantOf(focusedViewFromFragment, sectionsList)) {
            return false;
        }
        collapsePanel();
        return true;
    }

    /**
     * Despite the parameter name, takes a section id and returns its position in sections, or -1
     * when absent or given View.NO_ID.
     */
    public final int indexOfSection(int sectionIndex) {
        if (sectionIndex == View.NO_ID) {
            return -1;
        }
        int i = 0;
        while (i < this.sections.size()) {
            if (((SettingsEntry) this.sections.get(i)).id != sectionIndex) {
                i++;
            } else {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes the section at sectionIndex the shown one. Reselecting the current index only
     * refreshes focus state. Otherwise it saves scroll, runs the old section's hide callback when
     * notifyChange is set, shows only this section's rows, flattens its indicator view once, shows
     * its footer, registers its focusables and restores its scroll offset.
     */
    public final void selectSection(int sectionIndex, boolean notifyChange) {
        if (sectionIndex < 0 || sectionIndex >= this.sections.size()) {
            return;
        }
        if (sectionIndex == this.selectedIndex) {
            refreshSelection();
            return;
        }

        saveScrollPosition();
        if (notifyChange) {
            runPending(this.hideCallbacks, getSelectedSectionId());
        }
        this.selectedIndex = sectionIndex;
        SettingsEntry entry = (SettingsEntry) this.sections.get(sectionIndex);
        CharSequence title = entry.title;
        View indicatorView = entry.indicatorView;
        int id = entry.id;
        this.titleView.setText(title);
        // With optionsGroup set, only the top-level child holding this section stays visible.
        // Without it, each section's indicatorView is toggled directly.
        if (optionsGroup != null) {
            View topLevel = topLevelChildOf(indicatorView);
            for (int i = 0; i < optionsGroup.getChildCount(); i++) {
                View child = optionsGroup.getChildAt(i);
                child.setVisibility(child == topLevel ? View.VISIBLE : View.GONE);
            }
        } else {
            for (Object o : this.sections) {
                SettingsEntry e = (SettingsEntry) o;
                e.indicatorView.setVisibility(e == entry ? View.VISIBLE : View.GONE);
            }
        }
        ViewGroup sectionContainer = entry.rowContainer;
        // Set.add returns true only for the first visit, so the margin, elevation and background
        // reset runs once per indicator view.
        if (this.elevatedViews.add(indicatorView)) {
            ViewGroup.LayoutParams viewParams = indicatorView.getLayoutParams();
            if (viewParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) viewParams).setMargins(0, 0, 0, 0);
                viewParams.width = -1;
                viewParams.height = -2;
                indicatorView.setLayoutParams(viewParams);
            }
            indicatorView.setElevation(0.0f);
            if (indicatorView instanceof CardView) {
                ((CardView) indicatorView).setCardElevation(0.0f);
                ((CardView) indicatorView).setMaxCardElevation(0.0f);
                ((CardView) indicatorView).setRadius(0.0f);
                ((CardView) indicatorView).setUseCompatPadding(false);
                ((CardView) indicatorView).setPreventCornerOverlap(false);
                ((CardView) indicatorView).setCardBackgroundColor(Color.TRANSPARENT);
            } else {
                indicatorView.setBackgroundColor(Color.TRANSPARENT);
            }
            ViewParent parent = sectionContainer.getParent();
            if (parent instanceof ViewGroup && parent != optionsGroup) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.setPadding(0, 0, 0, 0);
                parentGroup.setClipChildren(false);
                parentGroup.setClipToPadding(false);
            }
        }
        indicatorView.animate().cancel();
        indicatorView.setVisibility(View.VISIBLE);
        indicatorView.setAlpha(1.0f);
        indicatorView.setTranslationX(0.0f);
        indicatorView.setTranslationY(0.0f);
        // The row's own label view is hidden while its section is open in the pane.
        View text = entry.rowView;
        if (text != null) {
            text.animate().cancel();
            text.setVisibility(View.GONE);
        }

        sectionContainer.animate().cancel();
        sectionContainer.setVisibility(View.VISIBLE);
        sectionContainer.setAlpha(1.0f);
        sectionContainer.setTranslationX(0.0f);
        sectionContainer.setTranslationY(0.0f);
        // The container may have been left faded, shifted or blocking focus; these lines reset it
        // so its descendants can take focus.
        sectionContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        sectionContainer.setPaddingRelative(0, sectionContainer.getPaddingTop(), 0, sectionContainer.getPaddingBottom());

        ViewGroup.LayoutParams containerLayoutParams = sectionContainer.getLayoutParams();
        // A zero height would collapse the container, so it is forced to wrap content.
        if (containerLayoutParams != null && containerLayoutParams.height == 0) {
            containerLayoutParams.height = -2;
            sectionContainer.setLayoutParams(containerLayoutParams);
        }
        showFooter(id);

        ArrayList sectionFocusables = collectSectionFocusables(entry);

        Iterator it = sectionFocusables.iterator();
        while (it.hasNext()) {
            registerView((View) it.next());
        }

        // The remembered option for this section becomes the target without being re-remembered
        // (canFocus false); null when there is none.
        setFocusTarget(findSectionFocusTarget(entry, sectionFocusables), false);
        if (rootView instanceof ScrollView) {
            // Offset is restored after layout by posting to the root's queue; a section seen for
            // the first time starts at 0.
            int initialScrollY = scrollPositions.containsKey(id) ? ((Integer) scrollPositions.get(Integer.valueOf(id))).intValue() : 0;

            rootView.post(new ScrollOffsetTask(this, initialScrollY, 1));
        }
        if (notifyChange) {
            runPending(this.showCallbacks, id);
        }
    }

    /**
     * Registers a section before setup; a section whose id is already in hiddenSections stays out
     * of the visible list. After getPanelView an illegal-state message goes to ThrowHelper
     * instead.
     */
    public final void addSection(SettingsEntry entry) {
        if (!this.setupFinished) {
            this.allSections.add(entry);
            if (!this.hiddenSections.contains(entry.id)) {
                this.sections.add(entry);
            }
            return;
        }
        ThrowHelper.throwIllegalStateMessage("Les sections doivent être ajoutées avant finishSetup().");
    }

    /**
     * Animated collapse of the options pane that shows the activity's navigation panel again and
     * posts a SettingsActionRunner to run after the 190 ms fade.
     */
    public final void collapsePanel() {
        setPanelState(State.COLLAPSED, true);
        SettingsActivity bridge = getSettingsActivity();
        if (bridge != null) {
            bridge.setNavPanelVisible(true, true);
        }
        SettingsActivity activity = getSettingsActivity();
        if (activity != null) {
            postDelayedRun(new SettingsActionRunner(activity, 9));
        }
    }

    /**
     * Negative indexes map to row 0. The new scrollRequestId lets an older pending list scroll be
     * recognised as stale.
     */
    public final void scheduleSectionScroll(int targetIndex) {
        int position = targetIndex < 0 ? 0 : targetIndex;

        int id = ++this.scrollRequestId;
        this.sectionsList.post(new DelayedFocusTask(this, this.sectionsList, position, id, 10));
    }

    /**
     * Flips the id's membership in hiddenSections and rebuilds sections from allSections. After
     * setup it keeps the previous section selected when still listed, else the one at the clamped
     * old position, and moves focus to follow if focus was in the panel.
     */
    public final void setSectionHidden(int id, boolean hidden) {
        boolean changed = hidden ? this.hiddenSections.remove(Integer.valueOf(id)) : this.hiddenSections.add(Integer.valueOf(id));
        if (!changed) {
            return;
        }

        int prevIndex = this.selectedIndex;
        int prevId = getSelectedSectionId();

        Fragment host = this.fragment;
        View focus = host.isAdded() ? host.requireActivity().getCurrentFocus() : null;
        boolean wasInList = isDescendantOf(focus, this.sectionsList);
        boolean wasInOptions = isInOptions(focus);
        saveScrollPosition();

        this.sections.clear();
        ArrayList arrayList = this.allSections;
        int size = arrayList.size();
        for (int x = 0; x < size; x++) {
            SettingsEntry e = (SettingsEntry) arrayList.get(x);
            if (!this.hiddenSections.contains(e.id)) {
                this.sections.add(e);
            }
        }

        if (this.setupFinished) {
            if (prevId != View.NO_ID && this.hiddenSections.contains(Integer.valueOf(prevId))) {
                runPending(this.hideCallbacks, prevId);
            }
            this.sectionsAdapter.setItems(this.sections);
            // Resetting to NO_POSITION stops selectSection from taking its same-index shortcut and
            // makes getSelectedSectionId return NO_ID, so selectSection runs no second hide
            // callback for the old section.
            this.selectedIndex = RecyclerView.NO_POSITION;
            if (this.sections.isEmpty()) {
                this.titleView.setText((CharSequence) null);
                showFooter(View.NO_ID);
                focusedView = null;
                setActivatedView(null);
                return;
            }

            int index = indexOfSection(prevId);
            if (index == -1) {
                // Clamped fallback: previous position 3 with only 2 sections left gives min(3, 1)
                // = 1.
                index = Math.max(0, Math.min(prevIndex, this.sections.size() - 1));
            }

            // Callbacks fire only when the selection ends on a different section than before.
            boolean fromNotThis = ((SettingsEntry) this.sections.get(index)).id != prevId;
            selectSection(index, fromNotThis);

            if (wasInList) {
                scheduleSectionScroll(index);
            } else if (wasInOptions && fromNotThis) {
                ArrayList myFocusables = collectSectionFocusables((SettingsEntry) this.sections.get(index));

                if (!myFocusables.isEmpty()) {
                    focusFirstOption();
                } else {
                    scheduleSectionScroll(index);
                }
            }
        }
    }

    /**
     * Sets the current and activated option. With canFocus and a view outside the footer it is
     * also stored as the section's remembered target; footer views are never remembered.
     */
    public final void setFocusTarget(View view, boolean canFocus) {
        focusedView = view;
        setActivatedView(view);
        if (canFocus && view != null) {
            if (isDescendantOf(view, this.footerHost)) {
                return;
            }
            if (this.selectedIndex >= 0 && this.selectedIndex < this.sections.size()) {
                this.sectionFocusTargets.put(Integer.valueOf(((SettingsEntry) this.sections.get(this.selectedIndex)).id), view);
            }
        }
    }

    /**
     * Changing the suppressed state bumps both counters and drops the pending focus, so requests
     * already posted are treated as stale. handleOptionFocus and selectSectionAndFocus ignore
     * calls while suppressed.
     */
    public final void setSuppressed(boolean suppressed) {
        if (released || this.suppressed == suppressed) {
            return;
        }
        this.suppressed = suppressed;
        this.scrollRequestId++;
        this.focusRequestId++;
        this.pendingFocusView = null;
    }


    /**
     * Stores a footer for a section id and detaches it from any parent so showFooter can add it to
     * footerHost later. Only valid before setup.
     */
    public final void addFooterView(int sectionId, View footer) {
        if (!setupFinished) {
            this.footerViews.put(sectionId, footer);
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            footer.setVisibility(View.VISIBLE);

            registerView(footer);
            return;
        }
        ThrowHelper.throwIllegalStateMessage("Le pied de section doit être défini avant finishSetup().");
    }

    /**
     * A null callback removes the entry for that id; a non-null one replaces it.
     */
    public final void setSectionCallbacks(int id, PlaylistSettingsTask showCallback, Runnable hideCallback) {
        if (showCallback == null) {
            this.showCallbacks.remove(id);
        } else {
            this.showCallbacks.put(id, showCallback);
        }

        if (hideCallback == null) {
            this.hideCallbacks.remove(id);
        } else {
            this.hideCallbacks.put(id, hideCallback);
        }
    }

    @Override
    public final boolean isAnimating() {
        if (setupFinished && !released && !sections.isEmpty()) {
            scrollRequestId++;
            View focus = container.findFocus();
            if (focus != null) {
                focus.clearFocus();
            }
            dismissActivity();
            SettingsActivity activity = getSettingsActivity();
            if (activity != null) {
                activity.setNavPanelVisible(false, true);
            }
            setPanelState(State.EXPANDED, true);
            int index = Math.max(0, selectedIndex);
            selectSection(index, true);
            int position = index >= 0 ? index : 0;
            // index is never negative after Math.max, so position equals index. The scroll task is
            // queued through postDelayedRun, after the 190 ms fade.
            postDelayedRun(new ScrollOffsetTask(this, position, 0));
            return true;
        }
        return false;
    }

    /**
     * Shows the footer for a section id in footerHost, falling back to fallbackFooterView. NO_ID,
     * or no footer at all, empties and hides the host; a shown footer sits at the bottom end with
     * a half-gap margin.
     */
    public final void showFooter(int sectionIdToDisplayFooterFor) {
        View viewToDisplay = null;


        if (sectionIdToDisplayFooterFor != android.view.View.NO_ID) {
            viewToDisplay = (android.view.View) this.footerViews.get(sectionIdToDisplayFooterFor);
        }
        if (viewToDisplay == null && sectionIdToDisplayFooterFor != android.view.View.NO_ID) {
            viewToDisplay = this.fallbackFooterView;
        }



        this.footerHost.removeAllViews();
        if (viewToDisplay == null) {
            this.footerHost.setVisibility(View.GONE);
            return;
        }
        if (viewToDisplay.getParent() instanceof ViewGroup) {
            ((ViewGroup) viewToDisplay.getParent()).removeView(viewToDisplay);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END;
        int edgeGap = viewToDisplay.getResources().getDimensionPixelSize(R.dimen.settings_panel_half_gap);
        layoutParams.setMarginEnd(edgeGap);
        layoutParams.bottomMargin = edgeGap;
        this.footerHost.addView(viewToDisplay, layoutParams);
        this.footerHost.setVisibility(View.VISIBLE);
    }

    @Override
    public final View getView2() {
        if (!setupFinished || sections.isEmpty()) return null;
        RecyclerView.LayoutManager layoutManager = sectionsList.getLayoutManager();
        int index = Math.max(0, selectedIndex);
        return layoutManager != null ? layoutManager.findViewByPosition(index) : sectionsList;
    }

    /**
     * Clicks the option that contains view, or the current focusedView when none does. A
     * PreferencesPanel mapped to the option in clickables is asked first; when requirePremium
     * returns true the click is skipped.
     */
    public final void activateItem(View view) {
        View token;
        if (view != null) {
            token = findFocusableIn(view);
        } else {
            token = null;
        }
        if (token == null) {
            token = focusedView;
        }
        if (token != null) {
            setFocusTarget(token, false);
            if (token.isShown() && token.isEnabled()) {
                PreferencesPanel panel = (PreferencesPanel) clickables.get(token);
                boolean isHandledViaPrivaVia;
                isHandledViaPrivaVia = false;
                if (panel != null) {
                    isHandledViaPrivaVia = panel.fragment.requirePremium(panel.rootView);
                }
                if (!isHandledViaPrivaVia) {
                    token.performClick();
                }
            }
        }
    }

    /**
     * Keeps at most one view in the activated state. Passing the current view re-sets its flag,
     * which may have been cleared elsewhere.
     */
    public final void setActivatedView(View nextView) {
        if (activatedView == nextView) {
            if (nextView != null) {
                nextView.setActivated(true);
            }
        } else {
            if (activatedView != null) {
                activatedView.setActivated(false);
            }
            activatedView = nextView;
            if (nextView != null) {
                nextView.setActivated(true);
            }
        }

    }

    @Override
    public final void collapse() {
        if (!released) {
            scrollRequestId++;
            View focus = container.findFocus();
            if (focus != null) {
                focus.clearFocus();
            }
            setPanelState(State.COLLAPSED, false);
            SettingsActivity activity = getSettingsActivity();
            if (activity != null) {
                activity.setNavPanelVisible(true, false);
            }
        }
    }

    /**
     * Builds a section from two view ids: idA is an optional row view, idB must be a ViewGroup
     * holding the section's options or nothing happens. The section id is idA's view id when it
     * has one, otherwise idB.
     */
    public final void addSectionFromViews(int label, int res, int idA, int idB) {
        View rowView = rootView.findViewById(idA);
        View optionsRowView = rootView.findViewById(idB);
        if (!(optionsRowView instanceof ViewGroup)) {
            return;
        }
        View view = rowView != null ? rowView : optionsRowView;
        ViewGroup optionsRow = (ViewGroup) optionsRowView;
        // The entry's shown view is the top-level child of optionsGroup holding the row, or
        // optionsRow when the row is not under optionsGroup.
        if (optionsGroup != null) {

            View topLevel = view;
            while (topLevel.getParent() instanceof View && topLevel.getParent() != optionsGroup) {
                topLevel = (View) topLevel.getParent();
            }
            if (topLevel.getParent() != optionsGroup) topLevel = optionsRow;
            view = topLevel;
        } else {
            view = optionsRow;
        }
        int id = rowView != null && rowView.getId() != View.NO_ID ? rowView.getId() : idB;
        addSection(new SettingsEntry(id, rootView.getContext().getText(label), res, rowView, optionsRow, view));
    }

    /**
     * Wraps the views with the given ids in a new vertical LinearLayout placed in optionsGroup,
     * then registers it as one section whose id is titleRes. Returns silently after setup, without
     * an optionsGroup, or when no id resolves.
     */
    public final void addSectionGroup(int titleRes, int iconRes, int... viewIds) {

        if (this.setupFinished || this.optionsGroup == null || viewIds.length == 0) {
            return;
        }

        ArrayList<View> allViews = new ArrayList<>();
        for (int viewId : viewIds) {
            View view = this.rootView.findViewById(viewId);
            if (view != null && !allViews.contains(view)) {
                allViews.add(view);
            }
        }
        if (allViews.isEmpty()) {
            return;
        }

        // A view nested inside another listed view is dropped, since moving its ancestor already
        // moves it.
        ArrayList<View> topLevelViews = new ArrayList<>();
        for (View v1 : allViews) {
            boolean hasParentInList = false;
            for (View v2 : allViews) {
                if (v1 != v2 && isDescendantOf(v1, v2)) {
                    hasParentInList = true;
                    break;
                }
            }
            if (!hasParentInList) {
                topLevelViews.add(v1);
            }
        }

        if (topLevelViews.isEmpty()) {
            return;
        }

        // The group goes where the earliest of the views' top-level ancestors sat: views under
        // children 2 and 4 of 6 give index 2.
        int insertIndex = this.optionsGroup.getChildCount();
        for (View v : topLevelViews) {
            int currentTopLevelIndex = this.optionsGroup.indexOfChild(topLevelChildOf(v));
            if (currentTopLevelIndex >= 0) {
                insertIndex = Math.min(insertIndex, currentTopLevelIndex);
            }
        }

        LinearLayout groupLayout = new LinearLayout(this.rootView.getContext());
        groupLayout.setId(View.generateViewId());
        groupLayout.setOrientation(LinearLayout.VERTICAL);
        groupLayout.setClipChildren(false);
        groupLayout.setClipToPadding(false);


        for (View v : topLevelViews) {
            ViewGroup.LayoutParams oldParams = v.getLayoutParams();
            ViewParent p = v.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(v);
            }

            LinearLayout.LayoutParams newParams;
            if (oldParams instanceof LinearLayout.LayoutParams) {
                 newParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) oldParams);
                // Zero sizes without weight would measure as nothing in a vertical LinearLayout,
                // so they become match-parent width or wrap-content height.
                if (newParams.width == 0 && newParams.weight <= 0) newParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                if (newParams.height == 0 && newParams.weight <= 0) newParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                int w = oldParams != null ? oldParams.width : LinearLayout.LayoutParams.MATCH_PARENT;
                int h = oldParams != null ? oldParams.height : LinearLayout.LayoutParams.WRAP_CONTENT;
                if (w == 0) w = LinearLayout.LayoutParams.MATCH_PARENT;
                if (h == 0) h = LinearLayout.LayoutParams.WRAP_CONTENT;
                newParams = new LinearLayout.LayoutParams(w, h);
                if (oldParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams oldMarginParams = (ViewGroup.MarginLayoutParams) oldParams;
                    newParams.leftMargin = oldMarginParams.leftMargin;
                    newParams.topMargin = oldMarginParams.topMargin;
                    newParams.rightMargin = oldMarginParams.rightMargin;
                    newParams.bottomMargin = oldMarginParams.bottomMargin;
                    newParams.setMarginStart(oldMarginParams.getMarginStart());
                    newParams.setMarginEnd(oldMarginParams.getMarginEnd());
                }
            }
            groupLayout.addView(v, newParams);
        }

        // Moving direct children out shrinks optionsGroup, so the saved index is clamped to the
        // new child count.
        int safeIndex = Math.max(0, Math.min(insertIndex, this.optionsGroup.getChildCount()));
        this.optionsGroup.addView(groupLayout, safeIndex, new ViewGroup.LayoutParams(-1, -2));

        addSection(new SettingsEntry(titleRes, this.rootView.getContext().getText(titleRes), iconRes, null, groupLayout, groupLayout));
    }

    /**
     * Re-registers the current section's focusables. The current option is kept, and remembered,
     * only while it is still in the section and holds focus; otherwise the remembered target is
     * restored.
     */
    public final void refreshSelection() {
        if (released || selectedIndex == -1) {
            return;
        }

        SettingsEntry entry = (SettingsEntry) sections.get(selectedIndex);
        ArrayList focusables = collectSectionFocusables(entry);
        Iterator it = focusables.iterator();
        while (it.hasNext()) {

            registerView((View) it.next());
        }
        if (focusedView != null && focusables.contains(focusedView) && focusedView.hasFocus()) {
            setFocusTarget(focusedView, true);
        } else {
            setFocusTarget(findSectionFocusTarget(entry, focusables), false);
        }
    }

    /**
     * Routes a focus landing inside the options pane to the focusable that contains it and
     * re-requests focus there through a posted task. Ignored when released, suppressed, null or
     * outside the options.
     */
    public final void handleOptionFocus(View view) {
        if (released || suppressed || view == null || !isInOptions(view)) {
            return;
        }
        View target = findFocusableIn(view);
        if (target != null && target.isShown() && target.isEnabled() && target.isFocusable()) {
            focusedView = target;
            pendingFocusView = target;
            requestFocusLater(target);
        }
    }

    /**
     * Opens or closes the options pane. It animates only when asked, the pane is laid out and the
     * state actually changes; otherwise alpha, enabled and visibility snap at once.
     */
    public final void setPanelState(int panelState, boolean animate) {
        this.panelState = panelState;
        View targetView = (View) visibilityHelper.optionsPane;
        boolean shouldBeExpanded = (panelState == State.EXPANDED);

        boolean shouldAnimate = animate && targetView.isLaidOut() && visibilityHelper.state != panelState;
        visibilityHelper.state = panelState;
        targetView.animate().cancel();
        if (shouldBeExpanded) {
            targetView.setVisibility(View.VISIBLE);
            targetView.setEnabled(true);
        }
        if (!shouldAnimate) {
            // Collapsed uses INVISIBLE rather than GONE, so the pane keeps its layout space.
            targetView.setAlpha(shouldBeExpanded ? 1.0f : 0.0f);
            targetView.setEnabled(shouldBeExpanded);
            targetView.setVisibility(shouldBeExpanded ? View.VISIBLE : View.INVISIBLE);
        } else {
            // Expansion makes the pane visible before the fade so the alpha change can be seen;
            // the fade-out hands a DeferredTargetRunnable to the animator's end action.
            if (shouldBeExpanded) {
                if (targetView.getAlpha() <= 0.0f) {
                    targetView.setAlpha(0.0f);
                }
            }

            ViewPropertyAnimator animator = targetView.animate()
                    .alpha(!shouldBeExpanded ? 0.0f : 1.0f)
                    .setDuration(190L)
                    .setInterpolator(new DecelerateInterpolator(1.35f));

            if (!shouldBeExpanded) {
                animator.withEndAction(new DeferredTargetRunnable(visibilityHelper, 16));
            }
            animator.start();
        }

        View clickView = (View) visibilityHelper.sectionsPane;
        clickView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        if (clickView instanceof ViewGroup) {
            ((ViewGroup) clickView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        // A collapsed pane is hidden from accessibility and blocks descendant focus, so D-pad
        // search cannot enter it; the sections pane always stays reachable.
        targetView.setImportantForAccessibility(!shouldBeExpanded ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        if (targetView instanceof ViewGroup) {
            ((ViewGroup) targetView).setDescendantFocusability(!shouldBeExpanded ? ViewGroup.FOCUS_BLOCK_DESCENDANTS : ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    /**
     * Focusables of the section's row container, then those in footerHost when it is visible. This
     * order is the order UP/DOWN stepping follows.
     */
    public final ArrayList collectSectionFocusables(SettingsEntry entry) {
        ViewGroup container = entry.rowContainer;
        ArrayList focusables = new ArrayList();
        collectFocusable(container, container, focusables);
        if (this.footerHost.getVisibility() == View.VISIBLE) {
            collectFocusable(this.footerHost, this.footerHost, focusables);
        }

        return focusables;
    }

    /**
     * Applies the focus-state background only the first time a view is seen.
     */
    public final void registerView(View view) {
        if (this.attachedViews.add(view)) {
            WaveUtils.applyFocusStateBackground(view);
        }
    }

    /**
     * Takes a new scrollRequestId and posts a FocusScrollTask for the view; a later request makes
     * this one stale.
     */
    public final void requestFocusLater(View view) {
        int id = ++this.scrollRequestId;

        view.post(new FocusScrollTask(this, view, id, 0));
    }

    /**
     * Gives up when released or stale, or stops when focus succeeds. Otherwise it reposts after 45
     * ms while attempt is below 3.
     */
    public final void retryFocus(View view, int attempt, int id) {
        if (released || id != this.scrollRequestId || view.isShown() && view.isEnabled() && view.isFocusable() && view.requestFocus()) {
            return;
        }
        if (attempt < 3) {
            long delay = 45;
            view.postDelayed(new DelayedFocusTask(this, view, attempt, id, 11), delay);
        }
    }

    /**
     * Focuses the list row at the target position once it is laid out. Otherwise it scrolls there
     * and retries every 45 ms; from attempt 3 on it focuses the list itself. Stale ids, release, a
     * hidden list or an empty adapter end it.
     */
    public final void scrollAndFocusItem(RecyclerView list, int targetPosition, int attempt, int id) {

        RecyclerView.LayoutManager layoutManager;
        if (released || id != this.scrollRequestId || !list.isShown()) {
            return;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        if (itemCount <= 0) {
            return;
        }

        int position = com.google.android.recaptcha.internal.MiscUtils.clampIndex(itemCount, 1, targetPosition, 0);
        layoutManager = list.getLayoutManager();
        View view = layoutManager != null ? layoutManager.findViewByPosition(position) : null;
        if (view != null && view.isShown() && view.isFocusable() && view.requestFocus()) {
            return;
        }

        list.scrollToPosition(position);
        if (attempt >= 3) {
            list.requestFocus();
            return;
        }
        long delay = 45;
        list.postDelayed(new ActionRunnable(this, list, position, attempt, id, 4), delay);
    }

    /**
     * Moves focus into the selected section's options, selecting section 0 first if none is
     * selected and expanding the pane if it is not already expanded. Returns true with sections
     * present, even when the section has no focusables.
     */
    public final boolean focusFirstOption() {
        if (sections.isEmpty()) {
            return false;
        }
        if (selectedIndex == -1) {
            selectSection(0, true);
        }
        boolean wasCollapsed = this.panelState != State.EXPANDED;

        if (wasCollapsed) {
            dismissActivity();
            SettingsActivity panelBridge = getSettingsActivity();
            if (panelBridge != null) {
                panelBridge.setNavPanelVisible(false, true);
            }
            setPanelState(State.EXPANDED, true);
        }

        SettingsEntry entry = (SettingsEntry) this.sections.get(this.selectedIndex);
        ArrayList focusables = collectSectionFocusables(entry);
        if (focusables.isEmpty()) {
            return true;
        }
        // Keeps the current option when it is in the section and outside the footer. Otherwise it
        // uses the remembered target, then the first focusable.
        View target = this.focusedView != null && focusables.contains(this.focusedView)
                ? (this.focusedView != null && isDescendantOf(this.focusedView, this.footerHost) ? findSectionFocusTarget(entry, focusables) : this.focusedView)
                : findSectionFocusTarget(entry, focusables);
        if (target == null) {
            target = (View) focusables.get(0);
        }
        this.focusedView = target;
        // After an expansion focus is queued behind the 190 ms fade, while the pane is still
        // blocking descendant focus; otherwise it is requested on the next frame.
        if (wasCollapsed) {
            postDelayedRun(new ViewActionTask(this, target, 1));
        } else {
            requestFocusLater(target);
        }
        return true;
    }

    /**
     * Runs action on the host after 190 ms, the fade duration, wrapped with a new scrollRequestId
     * so a newer request can supersede it.
     */
    public final void postDelayedRun(Runnable action) {
        int id = ++this.scrollRequestId;

        this.container.postDelayed(new IntArgUiActionTask(this, id, action, 20), 190L);
    }

    /**
     * Returns the selected section's focusable that is the child or one of its ancestors,
     * registering it; null when nothing is selected or the child is outside every focusable.
     */
    public final View findFocusableIn(View child) {
        if (selectedIndex < 0 || selectedIndex >= sections.size()) {
            return null;
        }
        ArrayList focusables = collectSectionFocusables((SettingsEntry) sections.get(selectedIndex));
        Iterator it = focusables.iterator();
        while (it.hasNext()) {
            View f = (View) it.next();
            if (child == f || isDescendantOf(child, f)) {
                registerView(f);
                return f;
            }
        }

        return null;
    }

    public final int getSelectedSectionId() {
        return selectedIndex >= 0 && selectedIndex < sections.size()
                ? ((SettingsEntry) sections.get(selectedIndex)).id : View.NO_ID;
    }

    /**
     * Collects focusable views depth-first, not descending below one once found. Invisible or
     * disabled subtrees are skipped whole, the root is never added, and RecyclerViews are searched
     * inside rather than added.
     */
    public static void collectFocusable(View root, View current, ArrayList out) {
        if (current.getVisibility() != View.VISIBLE || !current.isEnabled()) {
            return;
        }
        if (current != root && !(current instanceof RecyclerView) && current.isFocusable()) {
            out.add(current);
            return;
        }
        if (current instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) current;
            int i = 0;
            while (i < group.getChildCount()) {
                collectFocusable(root, group.getChildAt(i), out);

                i++;
            }
        }
    }

    /**
     * True when v is inside the selected section's row container or inside footerHost.
     */
    public final boolean isInOptions(View v) {
        if (v == null || this.selectedIndex < 0 || this.selectedIndex >= this.sections.size()) {
            return false;
        }

        return isDescendantOf(v, ((SettingsEntry) this.sections.get(this.selectedIndex)).rowContainer) || isDescendantOf(v, this.footerHost);
    }

    /**
     * Returns the section's remembered option only while it is still among focusables; otherwise
     * null, and callers fall back themselves.
     */
    public final View findSectionFocusTarget(SettingsEntry entry, ArrayList focusables) {
        View remembered = (View) this.sectionFocusTargets.get(Integer.valueOf(entry.id));
        if (remembered != null && focusables.contains(remembered)) {
            return remembered;
        }

        return null;
    }

    /**
     * A view counts as its own descendant; the walk stops at the first parent that is not a View.
     */
    public static boolean isDescendantOf(View view, View ancestor) {
        if (view == null || ancestor == null) {
            return false;
        }
        View current = view;
        while (current != null) {
            if (current == ancestor) {
                return true;
            }
            if (!(current.getParent() instanceof View)) {
                return false;
            }
            current = (View) current.getParent();
        }
        return false;
    }

    /**
     * Finds the list's direct child holding view and returns its adapter position, or NO_POSITION
     * when view is null or not inside the list.
     */
    public static int adapterPositionOf(View view, RecyclerView list) {
        if (view == null) {
            return RecyclerView.NO_POSITION;
        }
        View child = view;
        while (child.getParent() instanceof View && child.getParent() != list) {
            child = (View) child.getParent();
        }
        if (child.getParent() != list) {
            child = null;
        }
        if (child == null) {
            return RecyclerView.NO_POSITION;
        }

        return ((RecyclerView.LayoutParams) child.getLayoutParams()).getAbsoluteAdapterPosition();
    }

    /**
     * Scrolls the options ScrollView just enough to bring the focused view inside its padded
     * bounds. With the panel at y 100, padding 10 and height 500, the bounds are 110 to 590; a
     * view top at 80 gives delta −30. Shifts of 2 px or less are ignored, as are stale ids.
     */
    public final void keepFocusVisible(int id, View view) {
        View view2;
        if (released || id != this.focusRequestId) {
            return;
        }

        view2 = this.rootView;
        if (view2 instanceof ScrollView && view.hasFocus()) {
            ScrollView scroll = (ScrollView) view2;
            int[] panelLoc = new int[2];
            int[] focusedLoc = new int[2];
            scroll.getLocationOnScreen(panelLoc);
            view.getLocationOnScreen(focusedLoc);
            int top = panelLoc[1] + scroll.getPaddingTop();
            int bottom = (panelLoc[1] + scroll.getHeight()) - scroll.getPaddingBottom();
            int focusedTop = focusedLoc[1];
            int focusedBottom = focusedTop + view.getHeight();
            int delta = 0;
            if (focusedTop < top) {
                delta = focusedTop - top;
            } else if (focusedBottom > bottom) {
                delta = focusedBottom - bottom;
            }
            if (Math.abs(delta) > 2) {
                scroll.smoothScrollBy(0, delta);
            }
        }
    }

    /**
     * Saves the current offset under the selected section's id; negative overscroll values are
     * stored as 0.
     */
    public final void saveScrollPosition() {
        if (rootView instanceof ScrollView && selectedIndex >= 0 && selectedIndex < sections.size()) {
            int sectionId = ((SettingsEntry) this.sections.get(this.selectedIndex)).id;

            ScrollView scrollView = (ScrollView) rootView;
            int scrollY = Math.max(0, scrollView.getScrollY());
            scrollPositions.put(Integer.valueOf(sectionId), Integer.valueOf(scrollY));
        }
    }

    /**
     * The hide callback runs before released is set, because runPending skips callbacks once
     * released. The counters are then bumped so queued tasks that check them do nothing.
     */
    public final void release() {
        if (released) {
            return;
        }
        int id = getSelectedSectionId();
        runPending(this.hideCallbacks, id);
        released = true;
        scrollRequestId++;
        focusRequestId++;

        saveScrollPosition();
        ViewTreeObserver observer = container.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalFocusChangeListener(this.focusChangeListener);
        }
        sectionsList.setAdapter(null);
        sectionFocusTargets.clear();
        attachedViews.clear();
        elevatedViews.clear();
        clickables.clear();
        showCallbacks.clear();
        hideCallbacks.clear();
        footerViews.clear();
        fallbackFooterView = null;
        footerHost.removeAllViews();
        setActivatedView(null);
        focusedView = null;
        SettingsActivity panelBridge = getSettingsActivity();
        if (panelBridge != null) {
            panelBridge.setNavPanelVisible(true, false);
        }
    }

    /**
     * Runs the callback for the id unless the id is NO_ID, no callback is stored, or the panel has
     * been released.
     */
    public final void runPending(HashMap callbacks, int id) {

        if (id == View.NO_ID) {
            return;
        }
        Runnable pending = (Runnable) callbacks.get(id);
        if (pending != null && !released) {
            pending.run();
        }
    }

    /**
     * Despite the parameter name, index is a section id. Selects that section, moves into its
     * options, then posts a task for the view with targetId when the host contains it. False if
     * the id is unknown, or the panel is released, suppressed or not set up.
     */
    public final boolean selectSectionAndFocus(int index, int targetId) {
        if (released || suppressed || !setupFinished) {
            return false;
        }
        int p = indexOfSection(index);
        if (p < 0) {
            return false;
        }
        selectSection(p, true);
        focusFirstOption();

        View targetView = container.findViewById(targetId);
        if (targetView != null) {
            container.post(new ViewActionTask(this, targetView, 0));
        }
        return true;
    }

    @Override
    public final boolean isExpanded() {

        if (!setupFinished || released || !fragment.isAdded()) return false;
        View focusedView2 = fragment.requireActivity().getCurrentFocus();
        if (isInOptions(focusedView2)) {
            focusSectionsList();
            return true;
        }
        if (isDescendantOf(focusedView2, sectionsList)) {
            collapsePanel();
            return true;
        }
        if (panelState == State.EXPANDED) {
            collapsePanel();
            return true;
        }
        return false;
    }

    /**
     * Sends focus back to the selected row of the list. When the current option is in the footer,
     * it is first replaced with the section's remembered row option, since footer views are never
     * remembered.
     */
    public final void focusSectionsList() {
        if (!isDescendantOf(focusedView, footerHost) || selectedIndex < 0 || selectedIndex >= sections.size()) {
            pendingFocusView = null;
            scheduleSectionScroll(selectedIndex);
            return;
        }

        SettingsEntry activeEntry = (SettingsEntry) sections.get(selectedIndex);
        ViewGroup rowContainer = activeEntry.rowContainer;
        ArrayList focusables = new ArrayList();
        collectFocusable(rowContainer, rowContainer, focusables);
        View target = findSectionFocusTarget(activeEntry, focusables);
        setFocusTarget(target, false);
        pendingFocusView = null;
        scheduleSectionScroll(selectedIndex);
    }

    /**
     * Collapses the activity's side panel directly when hosted by SettingsActivity; otherwise it
     * posts a DeferredTargetRunnable to the host instead.
     */
    public final void dismissActivity() {

        SettingsActivity activity = getSettingsActivity();
        if (activity != null) {
            activity.collapseSidePanel(true);
        } else {
            DeferredTargetRunnable dispatch = new DeferredTargetRunnable(this, 17);
            container.post(dispatch);
        }
    }

    public final SettingsActivity getSettingsActivity() {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof SettingsActivity) {
            return (SettingsActivity) activity;
        }
        return null;
    }

    /**
     * The first call finishes setup and later calls only return the host, so every addSection and
     * addFooterView must come before it. Option rows claimed by no section are hidden, section 0
     * is selected, and the pane starts collapsed without animation.
     */
    public final ConstraintLayout getPanelView() {
        if (setupFinished) {
            return container;
        }
        setupFinished = true;
        sectionsAdapter.setItems(sections);
        if (optionsGroup != null) {
            Set<View> keepVisible = new LinkedHashSet<>();
            for (Object o : sections) {
                keepVisible.add(topLevelChildOf(((SettingsEntry) o).indicatorView));
            }
            for (int i = 0; i < optionsGroup.getChildCount(); i++) {
                View child = optionsGroup.getChildAt(i);
                if (!keepVisible.contains(child)) {
                    child.setVisibility(View.GONE);
                }
            }
        }
        if (!sections.isEmpty()) {
            selectSection(0, true);
        }
        dismissActivity();
        setPanelState(State.COLLAPSED, false);
        ViewTreeObserver observer = container.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalFocusChangeListener(this.focusChangeListener);
        }
        return container;
    }

    /**
     * Panel states stored in panelState and in the visibility helper's state field.
     */
    private static final class State  {
        static final int COLLAPSED = 1;
        static final int EXPANDED = 2;
    }
}
