/*
 * Switches the settings screen between its normal board and the static-menu editor. openStaticMenu
 * moves the options panel out of the settings root into the options host, blocks focus and
 * accessibility on the root, slides the panels in and adds or reuses the editor fragment.
 * showStaticMenu slides them back; its end action calls hideStaticMenu, which removes the fragment
 * and has restoreSettingsLayout put the options panel back with its saved index, params and focus
 * settings. transitionId grows with each open, close and handled back press, so PanelStateTask
 * callbacks that carry an older id do nothing.
 */
package app.settings.panel;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.StaticMenuPreferencesFragment;
import com.albevo.wavetvplayer.R;

import java.util.HashSet;

import app.epg3.SerieUpdateTask;

/**
 * Moves the settings options panel into the static-menu layout next to the static-menu
 * editor and back again, runs the slide animations and adds or removes the editor fragment.
 */
public final class StaticMenuPanel {
    /** Tag of the static-menu editor fragment in the child fragment manager. */
    private static final String STATIC_MENU_EDITOR_FRAGMENT_TAG = "wave.settings.static.menu.editor";

    public final PreferencesFragment host;
    public final SettingsSectionsPanel settingsPage;
    public final ConstraintLayout settingsRoot;
    public final ViewGroup optionsPanel;
    public final FrameLayout staticMenuContainer;
    public final ViewGroup staticMenuPanels;
    public final ViewGroup optionsHost;
    public final ViewGroup editorHost;
    public final View editorPanel;
    /**
     * Editor fragments already handed to a remove transaction; openStaticMenu does not reuse one
     * of these even if the fragment manager still finds it by tag.
     */
    public final HashSet<StaticMenuPreferencesFragment> retiredFragments = new HashSet<>();

    @Nullable
    public StaticMenuPreferencesFragment staticMenuFragment;

    /**
     * Set by openStaticMenu before the options panel moves, and read by restoreSettingsLayout to
     * put the panel and the root's focus and accessibility settings back as they were.
     */
    public int savedChildIndex;
    @Nullable
    public ViewGroup.LayoutParams savedLayoutParams;
    public int savedDescendantFocus;
    public int savedImportantForAccessibility;
    /**
     * isStaticMenuOpen stays true from openStaticMenu until restoreSettingsLayout; isTransitioning
     * is set only by a close and is cleared in restoreSettingsLayout too.
     */
    public boolean isStaticMenuOpen;
    public boolean isTransitioning;
    public int transitionId;
    public boolean isReleased;

    /**
     * The static-menu layout is inflated without a parent and the settings root becomes its first,
     * full-size child, so the settings root must have no parent yet or addView throws.
     */
    public StaticMenuPanel(PreferencesFragment host, SettingsSectionsPanel settingsPage) {
        this.host = host;
        this.settingsPage = settingsPage;
        this.settingsRoot = settingsPage.container;
        this.optionsPanel = this.settingsRoot.findViewById(R.id.settingsOptionsPanel);
        LayoutInflater inflater = LayoutInflater.from(this.settingsRoot.getContext());
        this.staticMenuContainer = (FrameLayout) inflater.inflate(R.layout.view_settings_static_menu_panel, null, false);
        this.staticMenuPanels = this.staticMenuContainer.findViewById(R.id.staticMenuSettingsPanels);
        this.optionsHost = this.staticMenuContainer.findViewById(R.id.staticMenuSettingsOptionsHost);
        this.editorHost = this.staticMenuContainer.findViewById(R.id.staticMenuSettingsEditorHost);
        this.editorPanel = this.staticMenuContainer.findViewById(R.id.staticMenuSettingsEditorPanel);
        FrameLayout.LayoutParams fullSize = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.staticMenuContainer.addView(this.settingsRoot, 0, fullSize);
    }

    /**
     * Cancels the running slide and fade animations together with their end actions.
     */
    public final void cancelPendingAnimations() {
        this.staticMenuPanels.animate().withEndAction(null).cancel();
        this.settingsRoot.animate().withEndAction(null).cancel();
        this.editorPanel.animate().withEndAction(null).cancel();
    }

    /**
     * Slide distance of the panels: the sections panel width plus two half gaps.
     */
    public final float getPanelSlideOffset() {
        Resources resources = this.staticMenuContainer.getResources();
        float panelWidth = resources.getDimension(R.dimen.settings_sections_panel_width);
        float halfGap = resources.getDimension(R.dimen.settings_panel_half_gap);
        // Example: a panel width of 300 and a half gap of 12 give a slide distance of 324.
        return panelWidth + 2.0f * halfGap;
    }

    /**
     * Removes the editor fragment and puts the options panel back into the settings layout.
     *
     * @param restoreFocus whether settings focus should move to the menus section.
     */
    public final void hideStaticMenu(boolean restoreFocus) {
        // Clearing the end actions here means a running close slide cannot call this method a
        // second time.
        this.cancelPendingAnimations();
        if (this.staticMenuFragment != null) {
            FragmentManager host = this.host.getChildFragmentManager();
            // The remove is skipped once state is saved or the manager is destroyed, since a
            // commit then would throw; the reference is still dropped below either way.
            if (!host.isStateSaved() && !host.isDestroyed()) {
                StaticMenuPreferencesFragment retired = this.staticMenuFragment;
                // Recording the fragment keeps openStaticMenu from reusing it while its removal is
                // still pending.
                retiredFragments.add(retired);
                FragmentTransaction transaction = host.beginTransaction();
                transaction.remove(retired);
                transaction.runOnCommit(new SerieUpdateTask(this, retired, 27));
                transaction.commit();
            }
            this.staticMenuFragment = null;
        }
        this.restoreSettingsLayout(restoreFocus && !this.isReleased);
        if (restoreFocus && !this.isReleased) {
            this.settingsPage.selectSectionAndFocus(R.string.prefs_section_menus, R.id.layoutStaticMenuSettings);
        }
    }

    /** Returns the container that holds the settings layout and the static-menu panels. */
    public final FrameLayout getStaticMenuContainer() {
        return this.staticMenuContainer;
    }

    /** Handles back while the editor is open; returns whether the event was consumed. */
    public final boolean onBackPressed() {
        // Back is not consumed while the editor is closed or the panel is released, and it is
        // swallowed while a transition runs.
        if (!this.isStaticMenuOpen || this.isReleased) {
            return false;
        }
        if (this.isTransitioning) {
            return true;
        }
        // The id is bumped first, so a pending focus task for this open is dropped even when back
        // only cancels a reorder.
        this.transitionId++;
        StaticMenuPreferencesFragment fragment = this.staticMenuFragment;
        if (fragment != null && fragment.cancelReorder()) {
            return true;
        }
        this.showStaticMenu(true);
        return true;
    }

    /** Slides the editor out and then closes it; without animation it is closed at once. */
    public final void showStaticMenu(boolean animate) {
        // An animated close is ignored while another transition runs, but a close without
        // animation still goes ahead.
        if (!this.isStaticMenuOpen || this.isReleased || this.isTransitioning && animate) {
            return;
        }
        int transition = ++this.transitionId;
        this.isTransitioning = true;
        this.cancelPendingAnimations();
        if (this.staticMenuFragment != null) {
            this.staticMenuFragment.cancelReorder();
            this.staticMenuFragment.focusGeneration++;
        }
        // Without animation, or when the container is not attached, laid out and shown, the editor
        // closes at once; animate is passed as restoreFocus, so focus moves only on an animated
        // request.
        if (!animate || !this.staticMenuContainer.isAttachedToWindow() || !this.staticMenuContainer.isLaidOut() || !this.staticMenuContainer.isShown()) {
            this.hideStaticMenu(animate);
            return;
        }
        View selected = this.optionsPanel.findViewById(R.id.layoutStaticMenuSettings);
        if (selected != null) {
            selected.requestFocus();
        }
        // The settings root slides back to 0 and the editor fades out while the panels slide right
        // by the slide offset; only the panel slide carries the end action that closes the editor
        // for this transition.
        this.settingsRoot.animate().translationX(0.0f).setDuration(190).setInterpolator(new DecelerateInterpolator(1.35f)).start();
        kotlin.collections.unsigned.CommonHelpers.fade(this.editorPanel, 0.0f, 190L).setInterpolator(new DecelerateInterpolator(1.35f)).start();
        this.staticMenuPanels.animate().translationX(this.getPanelSlideOffset()).setDuration(190).setInterpolator(new DecelerateInterpolator(1.35f)).withEndAction(new PanelStateTask(this, transition, 1)).start();
    }

    /**
     * Opens the static-menu editor next to the options panel; when it is already open,
     * focus is passed to the editor.
     */
    public final void openStaticMenu() {
        // Nothing happens while released, during a close, when the host is not added, or after its
        // state was saved, when a fragment commit would fail.
        if (this.isReleased || this.isTransitioning || !this.host.isAdded() || this.host.getChildFragmentManager().isStateSaved()) {
            return;
        }
        if (this.isStaticMenuOpen) {
            if (this.staticMenuFragment != null) {
                this.staticMenuFragment.focusPreviousTab();
            }
            return;
        }
        // Opening stops if the menus section and its static-menu row cannot be selected.
        if (!this.settingsPage.selectSectionAndFocus(R.string.prefs_section_menus, R.id.layoutStaticMenuSettings)) {
            return;
        }

        this.settingsPage.setSuppressed(true);

        this.savedChildIndex = this.settingsRoot.indexOfChild(this.optionsPanel);
        this.savedLayoutParams = this.optionsPanel.getLayoutParams();
        this.savedDescendantFocus = this.settingsRoot.getDescendantFocusability();
        this.savedImportantForAccessibility = this.settingsRoot.getImportantForAccessibility();
        // While the editor is open, D-pad focus and accessibility are kept out of the rest of the
        // settings root.
        this.settingsRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.settingsRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        this.settingsRoot.removeView(this.optionsPanel);
        this.optionsHost.addView(this.optionsPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Any running fade on the options panel is cancelled, and the panel is forced opaque,
        // visible, enabled and focusable inside its new host.
        this.optionsPanel.animate().cancel();
        this.optionsPanel.setAlpha(1.0f);
        this.optionsPanel.setVisibility(View.VISIBLE);
        this.optionsPanel.setEnabled(true);
        this.optionsPanel.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        this.isStaticMenuOpen = true;
        int transition = ++this.transitionId;
        this.cancelPendingAnimations();
        this.editorPanel.setAlpha(1.0f);
        // Open slide: the panels start one slide offset to the right and move to 0 while the
        // settings root moves left by the same offset, both over 190 ms.
        this.staticMenuPanels.setTranslationX(this.getPanelSlideOffset());
        this.staticMenuPanels.setVisibility(View.VISIBLE);
        this.settingsRoot.animate().translationX(-this.getPanelSlideOffset()).setDuration(190)
                .setInterpolator(new DecelerateInterpolator(1.35f)).start();
        this.staticMenuPanels.animate().translationX(0.0f).setDuration(190)
                .setInterpolator(new DecelerateInterpolator(1.35f)).start();

        FragmentManager childFragment = this.host.getChildFragmentManager();
        Fragment existingFragment = childFragment.findFragmentByTag(STATIC_MENU_EDITOR_FRAGMENT_TAG);
        // Reuse an existing editor fragment unless it has already been retired.
        if (existingFragment instanceof StaticMenuPreferencesFragment && !this.retiredFragments.contains(existingFragment)) {
            this.staticMenuFragment = (StaticMenuPreferencesFragment) existingFragment;
        } else {
            this.staticMenuFragment = new StaticMenuPreferencesFragment();
        }

        // A reused fragment is already in the manager and needs no transaction, so only the
        // delayed focus task for this transition is posted.
        if (existingFragment == this.staticMenuFragment) {
            PanelStateTask focusTask = new PanelStateTask(this, transition, 2);
            this.staticMenuContainer.postDelayed(focusTask, 190);
            return;
        }

        FragmentTransaction transaction = childFragment.beginTransaction();
        // Once the commit runs, PanelStateTask mode 0 posts the mode 2 focus task with the same
        // 190 ms delay as the slide.
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.staticMenuSettingsEditorHost,
                this.staticMenuFragment,
                STATIC_MENU_EDITOR_FRAGMENT_TAG);
        transaction.runOnCommit(new PanelStateTask(this, transition, 0));
        transaction.commit();
    }

    /**
     * Restores the section board after the static-menu editor closes.
     */
    public final void restoreSettingsLayout(boolean requestFocus) {
        // Descendant focus on the sections panel is blocked while the options panel is re-added
        // and refocused, and its earlier setting is put back at the end.
        ViewGroup sectionsPanel = (ViewGroup) this.settingsRoot.findViewById(R.id.settingsSectionsPanel);
        int settingsDescendantFocus = sectionsPanel.getDescendantFocusability();
        sectionsPanel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.optionsHost.removeView(this.optionsPanel);
        // The saved index is capped at the current child count, so the add still works if the root
        // has fewer children than before.
        this.settingsRoot.addView(this.optionsPanel,
                Math.min(this.savedChildIndex, this.settingsRoot.getChildCount()),
                this.savedLayoutParams);
        this.settingsRoot.setDescendantFocusability(this.savedDescendantFocus);
        this.settingsRoot.setImportantForAccessibility(this.savedImportantForAccessibility);
        this.settingsRoot.setTranslationX(0.0f);

        if (requestFocus) {
            View selected = this.optionsPanel.findViewById(R.id.layoutStaticMenuSettings);
            if (selected != null) {
                selected.requestFocus();
            }
        }

        // The panels and the editor fade return to their closed state, and both flags are cleared,
        // which lets openStaticMenu and showStaticMenu run again.
        this.staticMenuPanels.setVisibility(View.GONE);
        this.staticMenuPanels.setTranslationX(0.0f);
        this.editorPanel.setAlpha(1.0f);
        sectionsPanel.setDescendantFocusability(settingsDescendantFocus);
        this.isStaticMenuOpen = false;
        this.isTransitioning = false;
        this.settingsPage.setSuppressed(false);
    }
}
