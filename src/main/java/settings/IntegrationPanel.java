package settings;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment;
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment;
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.core.DispatchTask;
import app.epg3.PreferenceActionTask;
import app.onboarding.callbacks.DeferredActionRunnable;
import app.settings.panel.SettingsSectionsPanel;
import app.ui2.DeferredActionTask;
import integration.SyncProvider;

/**
 * Screen of one linked service (Trakt, PrivaVia or Simkl) shown beside the integration rows of the
 * My Wave settings. The settings page slides left by one panel width and the service's settings
 * fragment, a child fragment of the host, slides in on the right; the rows stay in place, so up and
 * down still move between services while a screen is open.
 */
public final class IntegrationPanel {
    /** Row ids in integration-index order: 0 Trakt, 1 PrivaVia, 2 Simkl. */
    private static final int[] ROW_IDS = {R.id.myWaveTraktIntegration,
            R.id.myWavePrivaViaIntegration,
            R.id.myWaveSimklIntegration};
    private static final String SCREEN_TAG_PREFIX = "wave.mywave.integration.";
    private static final long SLIDE_DURATION = 190L;
    private static final int MAX_FOCUS_ATTEMPTS = 6;

    public final MyWaveSettingsFragment fragment;
    public final SettingsSectionsPanel sectionPanel;
    /** The integration rows. */
    public final ViewGroup listView;
    /** Holds the settings page and the screen host; it is the fragment's view. */
    public final FrameLayout container;
    public final View rootView;
    /** Host of the service's settings fragment. */
    public final FrameLayout screenView;
    /** The page that slides out when a screen opens. */
    public View currentView;
    /** The page that slides in when a screen opens. */
    public View nextView;
    public final int screenHostId = View.generateViewId();

    /** Screen fragments added and not yet removed. */
    public final HashSet<Fragment> addedFragments = new HashSet<>();
    /** Tasks this panel has posted on its views; removed when the screen closes. */
    public final ArrayList<Runnable> listeners = new ArrayList<>();
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::onRootLayout;
    /** Run at the next layout of the root once it is laid out. */
    public Runnable pendingAction;

    public SyncProvider activeProvider = SyncProvider.NONE;
    public Fragment activeFragment;
    public boolean open;
    /** True while a screen slides in or out. */
    public boolean busy;
    /** True while a screen slides out. */
    public boolean animating;
    public boolean destroyed;
    /** Raised on every open and close; slide follow-ups of older ones drop out. */
    public int generation;
    /** Raised on every hide; compared by the end of a slide-out. */
    public int transitionId;
    /** Raised when focus moves on its own; pending focus restores of older ones drop out. */
    public int focusGeneration;

    public IntegrationPanel(MyWaveSettingsFragment fragment, SettingsSectionsPanel sectionPanel, ViewGroup listView) {
        this.fragment = fragment;
        this.sectionPanel = sectionPanel;
        this.listView = listView;
        View page = sectionPanel.getPanelView();
        this.container = new FrameLayout(page.getContext());
        this.rootView = this.container;
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        this.container.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.screenView = new FrameLayout(page.getContext());
        this.screenView.setId(this.screenHostId);
        this.screenView.setVisibility(View.GONE);
        this.container.addView(this.screenView, new FrameLayout.LayoutParams((int) slideDistance(),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        this.currentView = page;
        this.nextView = this.screenView;
        // Screens restored by the fragment manager would look for a host id of an earlier view;
        // an open screen is reopened from the saved integration index instead.
        FragmentManager manager = fragment.getChildFragmentManager();
        if (!manager.isDestroyed()) {
            FragmentTransaction transaction = null;
            for (int i = 0; i < ROW_IDS.length; i++) {
                Fragment restored = manager.findFragmentByTag(SCREEN_TAG_PREFIX + i);
                if (restored != null) {
                    if (transaction == null) {
                        transaction = manager.beginTransaction();
                    }
                    transaction.remove(restored);
                }
            }
            if (transaction != null) {
                transaction.commitNowAllowingStateLoss();
            }
        }
        ViewTreeObserver observer = this.container.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(this.layoutListener);
        }
    }

    /** Index of the service's row (0 Trakt, 1 PrivaVia, 2 Simkl), or -1 for none. */
    public static int integrationIdFor(SyncProvider provider) {
        if (provider == null) {
            return -1;
        }
        switch (provider) {
            case TRAKT:
                return 0;
            case PRIVAVIA:
                return 1;
            case SIMKL:
                return 2;
            default:
                return -1;
        }
    }

    /** The service of an integration index; NONE when out of range. */
    public static SyncProvider providerFor(int index) {
        switch (index) {
            case 0:
                return SyncProvider.TRAKT;
            case 1:
                return SyncProvider.PRIVAVIA;
            case 2:
                return SyncProvider.SIMKL;
            default:
                return SyncProvider.NONE;
        }
    }

    /** Id of the row of an integration index, or View.NO_ID when out of range. */
    public static int rowIdFor(int index) {
        return index >= 0 && index < ROW_IDS.length ? ROW_IDS[index] : View.NO_ID;
    }

    /** The first focusable view under root, root itself excluded; null if there is none. */
    public static View findFocusTarget(View root) {
        if (root == null) {
            return null;
        }
        ArrayList<View> focusables = new ArrayList<>();
        SettingsSectionsPanel.collectFocusable(root, root, focusables);
        return focusables.isEmpty() ? null : focusables.get(0);
    }

    /** Whether view is ancestor or one of its descendants; false when either is null. */
    public static boolean isInside(View view, View ancestor) {
        return SettingsSectionsPanel.isDescendantOf(view, ancestor);
    }

    /** Slide distance: the sections panel width plus two half gaps. */
    public final float slideDistance() {
        Resources resources = this.container.getResources();
        return resources.getDimension(R.dimen.settings_sections_panel_width)
                + 2.0f * resources.getDimension(R.dimen.settings_panel_half_gap);
    }

    public final View rowFor(int index) {
        int id = rowIdFor(index);
        return id == View.NO_ID ? null : this.listView.findViewById(id);
    }

    /**
     * Opens the row that holds focused, through the row's own click listener. Returns false when
     * focused is in no shown and enabled row.
     */
    public final boolean openIntegration(View focused) {
        if (this.destroyed || focused == null) {
            return false;
        }
        for (int i = 0; i < ROW_IDS.length; i++) {
            View row = this.listView.findViewById(ROW_IDS[i]);
            if (row != null && isInside(focused, row)) {
                if (!row.isShown() || !row.isEnabled()) {
                    return false;
                }
                return row.performClick();
            }
        }
        return false;
    }

    /**
     * Shows the screen of provider; when it is already open, focus moves into it. Returns false
     * when nothing could be opened.
     */
    public final boolean show(SyncProvider provider, boolean animate) {
        int page = integrationIdFor(provider);
        if (this.destroyed || page == -1 || this.busy || !this.fragment.isAdded()) {
            return false;
        }
        FragmentManager manager = this.fragment.getChildFragmentManager();
        if (manager.isStateSaved() || manager.isDestroyed()) {
            return false;
        }
        if (this.open && this.activeProvider == provider) {
            restoreFocus(++this.focusGeneration, -1, 0);
            return true;
        }
        if (!this.container.isLaidOut()) {
            // Opened at the next layout, once the page can be measured and slid.
            this.pendingAction = () -> show(provider, animate);
            return true;
        }
        boolean slide = animate && this.container.isAttachedToWindow() && this.container.isShown();
        if (this.open) {
            // Another service was open: its screen is swapped without sliding the page back.
            removeScreens();
        } else {
            this.sectionPanel.setSuppressed(true);
            this.sectionPanel.sectionsList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        this.open = true;
        this.activeProvider = provider;
        this.busy = true;
        this.animating = false;
        int openGeneration = ++this.generation;
        this.focusGeneration++;
        cancelAnimations();

        Fragment screen = createScreen(provider);
        this.activeFragment = screen;
        this.addedFragments.add(screen);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.replace(this.screenHostId, screen, SCREEN_TAG_PREFIX + page);
        if (slide && this.screenView.getVisibility() != View.VISIBLE) {
            transaction.runOnCommit(new PreferenceActionTask(this, page, true, openGeneration, 2));
        } else {
            transaction.runOnCommit(() -> {
                placePage(page);
                finishShow(page, openGeneration);
            });
        }
        transaction.commit();
        return true;
    }

    /** The service's settings screen. */
    public static Fragment createScreen(SyncProvider provider) {
        switch (provider) {
            case TRAKT:
                return new TraktSettingsFragment();
            case SIMKL:
                return new SimklSettingsFragment();
            default:
                return new PrivaViaSettingsFragment();
        }
    }

    /**
     * Readies the screen host for the slide-in of page. Returns false when page is no longer the
     * open screen.
     */
    public final boolean preparePage(int page) {
        if (this.destroyed || !this.open || integrationIdFor(this.activeProvider) != page) {
            return false;
        }
        this.nextView.animate().withEndAction(null).cancel();
        this.currentView.animate().withEndAction(null).cancel();
        return true;
    }

    /** Puts the page of an open screen in its final place at once. */
    public final void placePage(int page) {
        if (!preparePage(page)) {
            return;
        }
        this.currentView.setTranslationX(-slideDistance());
        this.nextView.setTranslationX(0.0f);
        this.nextView.setVisibility(View.VISIBLE);
    }

    /** End of an open: focus goes into the screen if this open is still the current one. */
    public final void finishShow(int page, int openGeneration) {
        if (this.destroyed || !this.open || openGeneration != this.generation
                || integrationIdFor(this.activeProvider) != page) {
            return;
        }
        this.busy = false;
        restoreFocus(++this.focusGeneration, -1, 0);
    }

    /** Back or left: the open screen slides out and focus returns to its row. */
    public final boolean goBack() {
        if (!this.open || this.destroyed) {
            return false;
        }
        // Swallowed during a slide so it cannot start a second transition.
        if (this.busy) {
            return true;
        }
        hide(true, true);
        return true;
    }

    /**
     * Closes the open screen, sliding it out when animate is set and the panel is shown. When no
     * screen is open, the views are only put back in place.
     */
    public final void hide(boolean animate, boolean restoreFocus) {
        this.generation++;
        this.focusGeneration++;
        this.pendingAction = null;
        if (!this.open) {
            detachViews();
            return;
        }
        if (!animate || !this.container.isAttachedToWindow() || !this.container.isLaidOut() || !this.container.isShown()) {
            closePanel(restoreFocus);
            return;
        }
        int transition = ++this.transitionId;
        this.busy = true;
        this.animating = true;
        cancelAnimations();
        // Focus leaves the screen before it slides away.
        if (restoreFocus) {
            View row = rowFor(integrationIdFor(this.activeProvider));
            if (row != null && row.isShown()) {
                row.requestFocus();
            }
        }
        float distance = slideDistance();
        this.currentView.animate().translationX(0.0f).setDuration(SLIDE_DURATION)
                .setInterpolator(new DecelerateInterpolator(1.35F)).start();
        this.nextView.animate().translationX(distance).setDuration(SLIDE_DURATION)
                .setInterpolator(new DecelerateInterpolator(1.35F)).start();
        post(new DeferredActionRunnable(this, transition, restoreFocus, 7), SLIDE_DURATION);
    }

    /** End of a slide-out. */
    public final void finishHide(boolean restoreFocus) {
        closePanel(restoreFocus);
    }

    /** Removes the open screen at once and puts the settings page back. */
    public final void closePanel(boolean restoreFocus) {
        int index = integrationIdFor(this.activeProvider);
        this.transitionId++;
        removeScreens();
        this.open = false;
        this.busy = false;
        this.animating = false;
        this.activeProvider = SyncProvider.NONE;
        detachViews();
        if (restoreFocus && !this.destroyed && index != -1) {
            restoreFocus(++this.focusGeneration, index, 0);
        }
    }

    /** Puts the pages back in place, hides the screen host and drops the tasks still posted. */
    public final void detachViews() {
        cancelAnimations();
        for (Runnable task : this.listeners) {
            this.container.removeCallbacks(task);
        }
        this.listeners.clear();
        this.screenView.setVisibility(View.GONE);
        this.screenView.setTranslationX(0.0f);
        this.currentView.setTranslationX(0.0f);
        if (!this.sectionPanel.released) {
            this.sectionPanel.sectionsList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            this.sectionPanel.setSuppressed(false);
        }
    }

    /**
     * Focuses the row of index, or with index -1 the first focusable of the open screen, retrying
     * on later frames while the target is not shown yet. A newer focus generation stops it.
     */
    public final void restoreFocus(int requestGeneration, int index, int attempt) {
        if (this.destroyed || requestGeneration != this.focusGeneration) {
            return;
        }
        View target = index >= 0 ? rowFor(index) : screenFocusTarget();
        if (target != null && target.isShown() && target.isEnabled() && target.requestFocus()) {
            return;
        }
        if (attempt < MAX_FOCUS_ATTEMPTS) {
            post(new DeferredActionTask(this, requestGeneration, index, attempt, 3), 0L);
        }
    }

    /** First focusable of the open screen: its rows first, except on the Trakt screen. */
    public final View screenFocusTarget() {
        if (!this.open) {
            return null;
        }
        View target = null;
        View rows = this.activeProvider != SyncProvider.TRAKT ? this.screenView.findViewById(R.id.privaviaScreenRows) : null;
        if (rows != null) {
            target = findFocusTarget(rows);
        }
        if (target == null) {
            target = findFocusTarget(this.screenView);
        }
        return target;
    }

    public final void cancelAnimations() {
        this.currentView.animate().withEndAction(null).cancel();
        this.nextView.animate().withEndAction(null).cancel();
    }

    /** Removes every added screen fragment; each leaves addedFragments once its removal commits. */
    public final void removeScreens() {
        this.activeFragment = null;
        if (this.addedFragments.isEmpty()) {
            return;
        }
        FragmentManager manager = this.fragment.getChildFragmentManager();
        if (manager.isDestroyed()) {
            this.addedFragments.clear();
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment screen : new ArrayList<>(this.addedFragments)) {
            transaction.remove(screen);
            transaction.runOnCommit(new DispatchTask(this, screen, 9));
        }
        // A screen is reopened from the saved integration index, so losing this removal to a
        // saved state is harmless.
        if (manager.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public final void post(Runnable task, long delayMillis) {
        this.listeners.add(task);
        this.container.postDelayed(task, delayMillis);
    }

    public final void onRootLayout() {
        Runnable action = this.pendingAction;
        if (action != null && !this.destroyed && this.container.isLaidOut()) {
            this.pendingAction = null;
            this.container.post(action);
        }
    }
}
