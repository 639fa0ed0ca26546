/*
 * Runs the settings hub: a side menu built in code, whose entries map through tagForMenuId and
 * fragmentForMenuId to screens swapped into the settings container, plus an overlay container for
 * the subtitles panel. A click goes straight through onNavigationItemSelected and
 * handleNavigationItem to showSection; focus resting on an entry goes through MenuFocusTracker
 * after a delay. showFragment then commits the screen and finishes the switch in its commit
 * callback. dispatchKeyEvent routes unhandled keys to a menu or content listener, and the menu
 * folds to a rail when focus enters the content and widens again when focus returns. The flags
 * focusGuard and subtitlesPanelOpen lock navigation, and the update service is bound in onStart
 * and unbound in onStop.
 */
package com.albevo.wave_iptv;

import app.expand.PortalWrap;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wavetvplayer.R;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

import account.AccountController;
import account.PremiumManager;
import account.SessionManager;
import app.core.AppUtils;
import app.epg3.BoundServiceConnection;
import app.epg3.HolderFocusChangeListener;
import app.epg3.GroupSaveAction;
import app.epg3.MenuSelectionConsumer;
import app.epg3.NavDrawerAnimatorListener;
import app.epg3.SerieUpdateTask;
import app.epg3.SettingsActionRunner;
import app.epg3.SettingsAnimationListener;
import app.epg3.SettingsFocusListener;
import app.epg3.SettingsKeyListener;
import app.epg3.SettingsLiveDataObserver;
import app.epg3.SettingsPredicate;
import app.epg3.SettingsMenuItemTask;
import app.epg3.SettingsSectionConsumer;
import app.ratings.XtreamApiClient;
import app.settings.panel.ExpandablePanel;
import playlistui.ViewFader;

/**
 * Settings hub: a navigation menu on the left and the selected settings screen on the right, with
 * an overlay container for the subtitles panel.
 */
public class SettingsActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    public static final int DEFAULT_INDEX = 0;
    public static final int STATE_FLAGS = 0;
    public static final int SETTINGS_VERSION = 0;
    public static final int REQUEST_CODE = 0;
    public static final int DEFAULT_POSITION = 0;
    /**
     * Duration in ms shared by the menu's fade in setNavPanelVisible and its width animation in
     * animateNavPanel.
     */
    public static final int NAV_ANIM_DURATION = 220;
    public static final int stableFlags = 0;

    /**
     * Read only once, in onCreate, to pick the starting section; when both are set, the app
     * version entry wins.
     */
    public static final String EXTRA_OPEN_APP_VERSION = "extra_open_app_version";
    public static final String EXTRA_OPEN_SUBTITLES_SETTINGS = "extra_open_subtitles_settings";
    /**
     * Fragment tag of the panel in the overlay container; onCreate uses it to tell whether the
     * panel survived a recreation, and closeSubtitlesPanel uses it to find the panel for removal.
     */
    public static final String SUBTITLES_PANEL_TAG = "open_subtitles_settings_panel";

    // Menu entries without an id resource get a generated id; only these two have one in ids.xml.
    public static final int NAV_GENERAL = View.generateViewId();
    /**
     * The generated ids may differ in a new process, so a restored screen is found through its
     * tag, which tagForMenuId maps from the current ids.
     */
    public static final int NAV_PLAYLIST = View.generateViewId();
    public static final int NAV_PREFERENCES = View.generateViewId();
    public static final int NAV_GROUPS = View.generateViewId();
    public static final int NAV_GROUP_VISIBILITY = View.generateViewId();
    public static final int NAV_CHANNELS = View.generateViewId();
    public static final int NAV_CONNECTION_TEST = View.generateViewId();
    public static final int NAV_REMOTE = View.generateViewId();
    public static final int NAV_TEXT_SIZE = View.generateViewId();
    public static final int NAV_APP_VERSION = View.generateViewId();

    // Width of the menu while collapsed to a rail, as a fraction of its open width.
    public static final float COLLAPSED_FRACTION = 0.25f;

    // Views
    public NavigationView navigationView;
    /**
     * onCreate sets navView and menuView to the same NavigationView as navigationView;
     * openSubtitlesPanel saves and blocks focus through navView.
     */
    public NavigationView navView;
    public View menuView;
    public FrameLayout contentContainer;
    public View settingsContentPanel;
    public FrameLayout settingsOverlayContainer;
    public TextView toolbarTitle;
    /**
     * List of sections inside the shown screen; reloadSections clears it, and it counts only while
     * isSectionListReady holds.
     */
    public RecyclerView sectionList;
    public FragmentManager fragmentManager;

    // Fragments, cleared by GroupSaveAction (mode 1) when destroyed
    public PlaylistGeneralFragment generalFragment;
    public PlaylistSettingsFragment playlistSettingsFragment;
    public RemoteControlMappingFragment remoteMappingFragment;
    public MyWaveSettingsFragment myWaveSettingsFragment;
    public AppVersionFragment appVersionFragment;
    /**
     * Set by showFragment before its transaction commits, so it can name a screen that is not
     * added yet; callers check isAdded for that reason.
     */
    public Fragment currentContentFragment;
    /**
     * Tag passed to replace; showSection sets it before a direct switch.
     */
    public String currentFragmentTag;
    /**
     * True from the start of a replace transaction until its commit callback runs.
     */
    public boolean switchingFragment;

    // Update service and view model
    public UpdateViewModel updateViewModel;
    public UpdateService updateService;
    public boolean serviceBound;
    /**
     * Whether bindService accepted the bind; onStop unbinds only when this is true.
     */
    public boolean bindRequested;
    public BoundServiceConnection serviceConnection;
    public XtreamApiClient pendingPlaylist;
    public AccountController accountController;

    // Menu and focus state
    public int selectedMenuId = -1;
    public int checkedMenuId = -1;
    /**
     * Counts the selectMenuItem requests that had to wait for layout; the posted task carries the
     * value current when it was posted.
     */
    public int menuToken;
    public boolean menuFocusMode;
    public boolean menuFocusPending;
    public boolean contentFocusPending;
    public boolean pendingMenuFocus;
    public boolean suppressFocusRestore;
    public boolean pendingNavigation;
    /**
     * Changed through setFocusGuard. While it is true, the menu entries cannot take focus, clicks
     * are refused and Back does nothing.
     */
    public boolean focusGuard;
    /**
     * Content view that had focus when focus moved to the menu; focusContent goes back to it if it
     * can still take focus. Each screen switch resets it.
     */
    public View lastContentFocus;
    /**
     * Uptime in ms of the latest open-width application in applyNavPanelSlide.
     */
    public long lastNavigationFocusTime;
    public final FocusHelper focusHelper = new FocusHelper();
    public final MenuFocusTracker menuFocusTracker = new MenuFocusTracker();
    public SettingsFocusListener globalFocusListener;
    /**
     * Two instances of one class, in modes 0 and 1; dispatchKeyEvent uses the second when focus is
     * inside the navigation view.
     */
    public SettingsKeyListener contentKeyListener;
    public SettingsKeyListener menuKeyListener;
    /**
     * Fades the content container during switches. showSection passes its resetCount as the token
     * of each switch.
     */
    public ViewFader contentFader;

    // Sections of the shown screen
    public boolean sectionsLoaded;
    /**
     * Index last chosen by selectSection, clamped to the list's range.
     */
    public int selectedSection;

    // Menu panel
    public ValueAnimator navPanelAnimator;
    /**
     * Open fraction of the menu, 1 for full width and 0 for the rail. A new animation starts from
     * this value, so a reversal continues from where the last one stopped.
     */
    public float navPanelSlide = 1f;
    /**
     * navPanelOpen is the width state and navPanelVisible is whether the menu is shown at all;
     * isNavigationOpen needs both.
     */
    public boolean navPanelOpen = true;
    public boolean navPanelVisible = true;
    /**
     * Full width of the open menu in px; a value of 0 or less makes applyNavPanelSlide do nothing.
     */
    public int navPanelWidth;

    // Subtitles overlay
    public boolean subtitlesPanelOpen;
    /**
     * Incremented on each open; closeSubtitlesPanel captures the current value and passes it to
     * its restoring task.
     */
    public int transitionToken;
    /**
     * Values in force before the overlay opened, with platform defaults until the first open; they
     * are put back when the panel closes.
     */
    public int savedContentDescendantFocus = ViewGroup.FOCUS_AFTER_DESCENDANTS;
    public int savedContentImportance = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO;
    public int savedNavDescendantFocus = ViewGroup.FOCUS_AFTER_DESCENDANTS;
    public int savedNavImportance = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO;
    public boolean savedNavFocusable = true;
    public boolean savedNavFocusableTouch;
    /**
     * Weak, so a remembered focus target does not keep a detached view in memory.
     */
    public Reference<View> savedFocusRef;

    /**
     * Registered recursively in onCreate and unregistered in onDestroy.
     */
    public final GroupSaveAction settingsCallbacks = new GroupSaveAction(this, 1);
    /**
     * Main-thread handler for delayed menu opens and follow-up tasks; onDestroy removes all of its
     * callbacks.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Restores the focus the menu had before a refused section switch: the checked entry, else the
     * first one.
     */
    public final class FocusHelper {
        public void restoreFocus() {
            // With no checked entry it falls back to the first selectable one; -1 from firstMenuId
            // leads to index -1 and so to a null view.
            int id = checkedMenuId != -1 ? checkedMenuId : firstMenuId();
            View item = findMenuItemView(indexOfMenuItem(id));
            // The entry may be scrolled off screen and have no view; nothing happens then.
            if (canTakeFocus(item)) {
                item.requestFocus();
            }
        }
    }

    /**
     * A menu entry that keeps focus for FOCUS_OPEN_DELAY ms opens its screen through the consumer.
     */
    public final class MenuFocusTracker {
        public static final long FOCUS_OPEN_DELAY = 300L;
        public final IntConsumer consumer = new MenuSelectionConsumer(SettingsActivity.this);
        public int pendingId = -1;
        /**
         * Fires only if focus still rests on the same entry when the delay ends, so passing
         * quickly over several entries opens none of them.
         */
        public final Runnable fire = () -> {
            int id = pendingId;
            pendingId = -1;
            if (id != -1 && id == menuIdForView(getCurrentFocus())) {
                consumer.accept(id);
            }
        };

        /**
         * Each new focus restarts the delay. For example, focusing A and then B within 300 ms
         * cancels A, and only B opens, 300 ms after it got focus.
         */
        public void onItemFocused(int menuId) {
            mainHandler.removeCallbacks(fire);
            pendingId = -1;
            // Focus on the entry already shown, or on a view outside the menu, only cancels the
            // pending open.
            if (menuId == -1 || menuId == checkedMenuId) {
                return;
            }
            pendingId = menuId;
            mainHandler.postDelayed(fire, FOCUS_OPEN_DELAY);
        }

        /**
         * Called before focus leaves the menu on purpose and on exit, so a pending open cannot
         * switch screens afterwards.
         */
        public void cancel() {
            mainHandler.removeCallbacks(fire);
            pendingId = -1;
        }
    }

    // ===== Static helpers =====

    public static boolean isDescendant(View view, View ancestor) {
        // Both null checks run first, so callers can pass getCurrentFocus() directly.
        return view != null && ancestor != null && PortalWrap.isDescendantOf(view, ancestor);
    }

    /**
     * Hidden or disabled entries, such as those hidden by updatePremiumMenuVisibility, can be
     * neither opened nor picked as the start entry.
     */
    public static boolean isSelectable(MenuItem item) {
        return item != null && item.isVisible() && item.isEnabled();
    }

    public static boolean isNavigationOpen(SettingsActivity activity) {
        return activity.navPanelVisible && activity.navPanelOpen;
    }

    /**
     * Stricter than isFocusableView because it also requires attachment; it is used for views
     * remembered earlier that may have been detached since.
     */
    public static boolean canTakeFocus(View view) {
        return view != null && view.isAttachedToWindow() && view.isShown() && view.isEnabled() && view.isFocusable();
    }

    public static boolean isFocusableView(View view) {
        return view != null && view.isShown() && view.isEnabled() && view.isFocusable();
    }

    public static void ensureFocusable(View view) {
        if (!view.isFocusable()) {
            view.setFocusable(true);
        }
    }

    /**
     * Depth-first in child index order, with root itself included, so the first RecyclerView met
     * in pre-order is returned, or null when there is none.
     */
    public static RecyclerView findSectionList(View root) {
        if (root == null) {
            return null;
        }
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findSectionList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first child, in layout order, that can take focus itself or holds a focusable view.
     */
    public static View findFirstFocusableChild(RecyclerView rv) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (isFocusableView(child)) {
                return child;
            }
            // A child that cannot take focus itself is searched for focusable descendants in
            // forward focus order.
            ArrayList<View> focusables = new ArrayList<>();
            child.addFocusables(focusables, View.FOCUS_FORWARD);
            for (View candidate : focusables) {
                if (isFocusableView(candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * The focusable view nearest the top of the screen under root, the leftmost on a tie.
     */
    public static View findTopmostFocusable(View root) {
        // Screen coordinates are compared, so views inside scrolled containers rank by where they
        // actually appear. For example, tops of 120 and 80 pick the view at 80; two views at 80
        // with lefts of 40 and 10 pick the one at 10.
        ArrayList<View> focusables = new ArrayList<>();
        root.addFocusables(focusables, View.FOCUS_FORWARD);
        View best = null;
        int bestTop = Integer.MAX_VALUE;
        int bestLeft = Integer.MAX_VALUE;
        int[] location = new int[2];
        for (View candidate : focusables) {
            // root itself is skipped, so a focusable container yields a view inside it rather than
            // itself.
            if (candidate == root || !isFocusableView(candidate)) {
                continue;
            }
            candidate.getLocationOnScreen(location);
            if (location[1] < bestTop || (location[1] == bestTop && location[0] < bestLeft)) {
                best = candidate;
                bestTop = location[1];
                bestLeft = location[0];
            }
        }
        return best;
    }

    // ===== Lifecycle =====

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        fragmentManager = getSupportFragmentManager();
        // Registered before any screen is shown, so the callbacks see every screen and the
        // fragments nested in it.
        fragmentManager.registerFragmentLifecycleCallbacks(settingsCallbacks, true);

        // All three names refer to the same view; later code uses whichever one it holds.
        navigationView = findViewById(R.id.nav_view);
        navView = navigationView;
        menuView = navigationView;
        contentContainer = findViewById(R.id.settings_container);
        settingsOverlayContainer = findViewById(R.id.settings_overlay_container);
        View root = getWindow().getDecorView();
        // Both are looked up by tag in the decor view and may be null; openSubtitlesPanel and
        // refreshSummary check for that.
        settingsContentPanel = root.findViewWithTag("settings_content_panel");
        toolbarTitle = root.findViewWithTag("settings_toolbar_title");
        // refreshes the full open width; applyNavPanelSlide derives the rail width from it.
        navPanelWidth = getResources().getDimensionPixelSize(R.dimen.settings_sections_panel_width);

        // The menu is filled before the start entry is looked up, because findItem needs the
        // entries to exist.
        buildMenu();
        navigationView.setNavigationItemSelectedListener(this);
        contentContainer.setOnFocusChangeListener(new HolderFocusChangeListener(this, 5));
        contentFader = new ViewFader(contentContainer);
        contentKeyListener = new SettingsKeyListener(this, 0);
        menuKeyListener = new SettingsKeyListener(this, 1);
        globalFocusListener = new SettingsFocusListener(this);
        // Removed again in onDestroy.
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusListener);

        // The view model survives recreation, while the service connection is made per activity
        // and bound in onStart.
        updateViewModel = new ViewModelProvider(this).get(UpdateViewModel.class);
        serviceConnection = new BoundServiceConnection(this, 0);
        // Both observers are tied to this activity's lifecycle, so they stop with it.
        SessionManager.getInstance(this).mappedPlaylistId.observe(this, new SettingsLiveDataObserver(this, 0));
        PremiumManager.getInstance(this).premiumActiveLive.observe(this, new SettingsLiveDataObserver(this, 1));

        // Back goes through handleBack, which in order closes the overlay, lets the screen take
        // the press, returns focus to the menu, or finishes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });

        Intent intent = getIntent();
        // A missing intent counts as having no extras.
        boolean openAppVersion = intent != null && intent.getBooleanExtra(EXTRA_OPEN_APP_VERSION, false);
        boolean openSubtitles = intent != null && intent.getBooleanExtra(EXTRA_OPEN_SUBTITLES_SETTINGS, false);
        // The subtitles panel belongs to the preferences screen, which takes focus back when the
        // panel closes.
        int startId = openAppVersion ? NAV_APP_VERSION : openSubtitles ? NAV_PREFERENCES : firstMenuId();
        // A recreated hub (a theme or language change) reopens the section it was showing.
        Fragment restored = savedInstanceState != null ? fragmentManager.findFragmentById(R.id.settings_container) : null;
        // The restored fragment's tag is compared with each entry's tag. For example, a restored
        // fragment tagged "preferences" sets startId to NAV_PREFERENCES, which overrides the
        // choice made from the intent.
        for (int i = 0; restored != null && i < navigationView.getMenu().size(); i++) {
            int itemId = navigationView.getMenu().getItem(i).getItemId();
            if (restored.getTag() != null && restored.getTag().equals(tagForMenuId(itemId))) startId = itemId;
        }
        // findItem gives null for -1 when no entry is selectable, and then no screen is shown.
        MenuItem startItem = navigationView.getMenu().findItem(startId);
        if (startItem != null) {
            // false opens the screen at once instead of through the focus fade.
            showSection(startItem, false);
        }
        // After a recreation the panel is reopened only if its fragment still exists. The open is
        // posted, so it runs after onCreate has returned.
        if (openSubtitles && (savedInstanceState == null || fragmentManager.findFragmentByTag(SUBTITLES_PANEL_TAG) != null)) {
            contentContainer.post(this::openSubtitlesPanel);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // bindService can throw, for example a SecurityException; any failure counts as not
            // bound, so onStop will not unbind.
            bindRequested = bindService(new Intent(this, UpdateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            bindRequested = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than run inline, so the tasks run after onResume returns; the mode 2 task
        // is queued only when an AccountController exists.
        mainHandler.post(new SettingsActionRunner(this, 4));
        mainHandler.post(new SettingsActionRunner(this, 7));
        if (accountController != null) {
            mainHandler.post(new SettingsActionRunner(this, 2));
        }
    }

    @Override
    public void onStop() {
        // unbindService throws IllegalArgumentException for a connection that is not registered;
        // that case is ignored and the flag is cleared anyway.
        if (bindRequested) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException ignored) {
            }
            bindRequested = false;
        }
        // The service reference is dropped on every stop, whether or not a bind happened.
        serviceBound = false;
        updateService = null;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Delayed opens, posted tasks and a running menu animation are stopped first, so none of
        // them touches views after destruction.
        menuFocusTracker.cancel();
        mainHandler.removeCallbacksAndMessages(null);
        if (navPanelAnimator != null) {
            navPanelAnimator.cancel();
            navPanelAnimator = null;
        }
        // The window may be null this late and the observer may no longer be alive; both are
        // checked before removal.
        View root = getWindow() != null ? getWindow().getDecorView() : null;
        if (root != null && root.getViewTreeObserver().isAlive()) {
            root.getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusListener);
        }
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(settingsCallbacks);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The view hierarchy gets each key first, and only keys it leaves unhandled are routed
        // here.
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        View focus = getCurrentFocus();
        // Only presses are routed; releases fall through unhandled.
        if (focus == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // D-pad keys in the content go to its panel first; Left while the menu shows is the menu's.
        int key = event.getKeyCode();
        Fragment shown = currentContentFragment;
        // KEYCODE_DPAD_UP through KEYCODE_DPAD_RIGHT is the contiguous range of the four arrows;
        // the key counts as consumed when the panel's isItemEnabled returns true for it.
        if (shown instanceof ExpandablePanel && shown.isAdded() && isDescendant(focus, contentContainer)
                && key >= KeyEvent.KEYCODE_DPAD_UP && key <= KeyEvent.KEYCODE_DPAD_RIGHT
                && !(navPanelVisible && key == KeyEvent.KEYCODE_DPAD_LEFT) && ((ExpandablePanel) shown).isItemEnabled(key)) {
            return true;
        }
        // Any other key goes to the menu listener or the content listener, depending on where
        // focus is.
        if (isDescendant(focus, navigationView)) {
            return menuKeyListener.onKey(focus, event.getKeyCode(), event);
        }
        return contentKeyListener.onKey(focus, event.getKeyCode(), event);
    }

    // ===== Menu =====

    public final void buildMenu() {
        // Cleared first, so a second build does not add duplicates; the increasing order values
        // keep the entries in the order they are added.
        Menu menu = navigationView.getMenu();
        menu.clear();
        int order = 0;
        menu.add(Menu.NONE, NAV_GENERAL, order++, R.string.menu_section_general).setCheckable(true);
        menu.add(Menu.NONE, NAV_PLAYLIST, order++, R.string.menu_configuration).setCheckable(true);
        menu.add(Menu.NONE, NAV_CONNECTION_TEST, order++, R.string.menu_connection_test).setCheckable(true);
        menu.add(Menu.NONE, NAV_PREFERENCES, order++, R.string.menu_preferences).setCheckable(true);
        menu.add(Menu.NONE, NAV_GROUPS, order++, R.string.menu_gestion_des_groupes).setCheckable(true);
        menu.add(Menu.NONE, NAV_GROUP_VISIBILITY, order++, R.string.menu_visibilit_des_groupes).setCheckable(true);
        menu.add(Menu.NONE, NAV_CHANNELS, order++, R.string.menu_gestion_des_chaines).setCheckable(true);
        menu.add(Menu.NONE, NAV_REMOTE, order++, R.string.menu_remote_mapping).setCheckable(true);
        menu.add(Menu.NONE, R.id.nav_my_wave_settings, order++, R.string.prefs_my_wave_settings_title).setCheckable(true);
        menu.add(Menu.NONE, R.id.nav_cloud_sync, order++, R.string.cloud_sync_info_title).setCheckable(true);
        menu.add(Menu.NONE, NAV_TEXT_SIZE, order++, R.string.prefs_text_size_title).setCheckable(true);
        menu.add(Menu.NONE, NAV_APP_VERSION, order, R.string.app_version_current).setCheckable(true);
        MenuItem versionItem = menu.findItem(NAV_APP_VERSION);
        // The title is set after adding, with the package version name filling the string's
        // placeholder.
        versionItem.setTitle(getString(R.string.app_version_current, appVersionName()));
    }

    /**
     * Any failure gives an empty name instead of an exception.
     */
    public final String appVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * These are also the fragment tags in the container, so each must stay unique. onCreate and
     * fragmentForMenuId find existing screens through them, and an unknown id gives null, which
     * showSection treats as nothing to show.
     */
    public final String tagForMenuId(int id) {
        if (id == NAV_GENERAL) return "general";
        if (id == NAV_PLAYLIST) return "playlist_settings";
        if (id == NAV_PREFERENCES) return "preferences";
        if (id == NAV_GROUPS) return "group_management";
        if (id == NAV_GROUP_VISIBILITY) return "group_visibility";
        if (id == NAV_CHANNELS) return "channel_management";
        if (id == NAV_CONNECTION_TEST) return "connection_test";
        if (id == NAV_REMOTE) return "remote_mapping";
        if (id == R.id.nav_my_wave_settings) return "my_wave_settings";
        if (id == R.id.nav_cloud_sync) return "cloud_sync";
        if (id == NAV_TEXT_SIZE) return "text_size";
        if (id == NAV_APP_VERSION) return "app_version";
        return null;
    }

    /**
     * The screen of a menu entry. A screen still alive is reused; GroupSaveAction drops the held
     * ones when they are destroyed.
     */
    public final Fragment fragmentForMenuId(int id) {
        // Five screens are held in fields and reused; every other screen is found by tag or built
        // new each time.
        String tag = tagForMenuId(id);
        Fragment existing = tag != null ? getSupportFragmentManager().findFragmentByTag(tag) : null;
        if (id == NAV_GENERAL) {
            // A held field takes precedence over the tag lookup; a fragment of another type under
            // the tag is ignored and a new one is made.
            if (generalFragment == null) generalFragment = existing instanceof PlaylistGeneralFragment ? (PlaylistGeneralFragment) existing : new PlaylistGeneralFragment();
            return generalFragment;
        }
        if (id == NAV_PLAYLIST) {
            if (playlistSettingsFragment == null) playlistSettingsFragment = existing instanceof PlaylistSettingsFragment ? (PlaylistSettingsFragment) existing : new PlaylistSettingsFragment();
            return playlistSettingsFragment;
        }
        if (id == NAV_REMOTE) {
            if (remoteMappingFragment == null) remoteMappingFragment = existing instanceof RemoteControlMappingFragment ? (RemoteControlMappingFragment) existing : new RemoteControlMappingFragment();
            return remoteMappingFragment;
        }
        if (id == R.id.nav_my_wave_settings) {
            if (myWaveSettingsFragment == null) myWaveSettingsFragment = existing instanceof MyWaveSettingsFragment ? (MyWaveSettingsFragment) existing : new MyWaveSettingsFragment();
            return myWaveSettingsFragment;
        }
        if (id == NAV_APP_VERSION) {
            if (appVersionFragment == null) appVersionFragment = existing instanceof AppVersionFragment ? (AppVersionFragment) existing : new AppVersionFragment();
            return appVersionFragment;
        }
        // For the other entries, a live fragment under the tag is reused, which covers the screen
        // currently shown.
        if (existing != null) {
            return existing;
        }
        if (id == NAV_PREFERENCES) return new PreferencesFragment();
        if (id == NAV_GROUPS) return new GroupManagementFragment();
        if (id == NAV_GROUP_VISIBILITY) return new GroupVisibilityFragment();
        if (id == NAV_CHANNELS) return new ChannelVisibilityManagementFragment();
        if (id == NAV_CONNECTION_TEST) return new ConnectionTestFragment();
        if (id == R.id.nav_cloud_sync) return new CloudSyncFragment();
        if (id == NAV_TEXT_SIZE) return new TextSizeSettingsFragment();
        return null;
    }

    /**
     * The position counts every item in the menu's own order, hidden ones included.
     */
    public final int indexOfMenuItem(int menuId) {
        Menu menu = navigationView != null ? navigationView.getMenu() : null;
        if (menu == null) {
            return -1;
        }
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == menuId) {
                return i;
            }
        }
        return -1;
    }

    public final boolean isItemEnabled(int index) {
        Menu menu = navigationView != null ? navigationView.getMenu() : null;
        // The range is checked before getItem, so -1 from indexOfMenuItem just gives false.
        return menu != null && index >= 0 && index < menu.size() && isSelectable(menu.getItem(index));
    }

    public final int firstMenuId() {
        Menu menu = navigationView != null ? navigationView.getMenu() : null;
        if (menu == null) {
            return -1;
        }
        // The first index accepted by SettingsPredicate gives the id; -1 when no index passes.
        IntPredicate enabled = new SettingsPredicate(this);
        for (int i = 0; i < menu.size(); i++) {
            if (enabled.test(i)) {
                return menu.getItem(i).getItemId();
            }
        }
        return -1;
    }

    /**
     * The menu entry a view belongs to, or -1 when the view is not inside a menu entry.
     */
    public final int menuIdForView(View view) {
        // Walks up from the view towards the navigation view. For example, a text view inside an
        // entry's row resolves to that entry's id, while a view in the content never meets an
        // entry and gives -1.
        View current = view;
        while (current != null && current != navigationView) {
            if (current instanceof NavigationMenuItemView) {
                MenuItem item = ((NavigationMenuItemView) current).getItemData();
                return item != null ? item.getItemId() : -1;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return -1;
    }

    public final RecyclerView menuList() {
        // The entries' list is expected as the navigation view's first child; anything else gives
        // null, and the menu helpers then do nothing.
        if (navigationView != null && navigationView.getChildCount() > 0 && navigationView.getChildAt(0) instanceof RecyclerView) {
            return (RecyclerView) navigationView.getChildAt(0);
        }
        return null;
    }

    /**
     * The laid-out view of the entry at this menu index, or null while it is off screen.
     */
    public final View findMenuItemView(int position) {
        RecyclerView list = menuList();
        if (list == null || position < 0 || position >= navigationView.getMenu().size()) {
            return null;
        }
        // Rows are matched by item id rather than child index, since the list's children are only
        // the rows laid out at the moment.
        int id = navigationView.getMenu().getItem(position).getItemId();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof NavigationMenuItemView) {
                MenuItem item = ((NavigationMenuItemView) child).getItemData();
                if (item != null && item.getItemId() == id) {
                    return child;
                }
            }
        }
        return null;
    }

    public final void scrollToMenuItem(int menuId, int position) {
        RecyclerView list = menuList();
        // A negative position from indexOfMenuItem is ignored.
        if (list == null || position < 0) {
            return;
        }
        // The menu list starts with its header row, so entry n sits at adapter position n + 1.
        list.scrollToPosition(position + 1);
    }

    public final void applyCheckedItem(int menuId, int position) {
        if (navigationView == null || navigationView.getMenu().findItem(menuId) == null) {
            return;
        }
        // checkedMenuId changes only to an entry that exists in the menu.
        checkedMenuId = menuId;
        navigationView.setCheckedItem(menuId);
        scrollToMenuItem(menuId, position);
    }

    /**
     * Checks, selects and redraws at once, then posts a SettingsMenuItemTask in mode 2 with the
     * same position to run after the current work.
     */
    public final void setCheckedMenuItem(int menuId) {
        int position = indexOfMenuItem(menuId);
        applyCheckedItem(menuId, position);
        selectedMenuId = menuId;
        refreshMenuSelection();
        if (navigationView != null) {
            navigationView.post(new SettingsMenuItemTask(this, menuId, position, 2));
        }
    }

    /**
     * Only rows laid out now are updated, and among them only the row matching selectedMenuId is
     * marked selected.
     */
    public final void refreshMenuSelection() {
        RecyclerView list = menuList();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof NavigationMenuItemView) {
                MenuItem item = ((NavigationMenuItemView) child).getItemData();
                child.setSelected(item != null && item.getItemId() == selectedMenuId);
            }
        }
    }

    /**
     * Does nothing when the entry's row is not laid out.
     */
    public final void clearMenuItem(int menuId) {
        View view = findMenuItemView(indexOfMenuItem(menuId));
        if (view != null) {
            view.setSelected(false);
            if (view.hasFocus()) {
                view.clearFocus();
            }
        }
    }

    /**
     * Moves focus to a menu entry. An entry that is not laid out yet is scrolled in first and
     * focused on the next frame, unless a newer request came in.
     */
    public final void selectMenuItem(int menuId) {
        int position = indexOfMenuItem(menuId);
        if (position < 0) {
            return;
        }
        // The selection mark moves at once, even when focus has to wait.
        selectedMenuId = menuId;
        refreshMenuSelection();
        View view = findMenuItemView(position);
        if (view != null) {
            pendingMenuFocus = true;
            // Focus is requested from a posted task, and pendingMenuFocus marks that focus as
            // expected.
            view.post(new SerieUpdateTask(globalFocusListener, view, 13));
            return;
        }
        scrollToMenuItem(menuId, position);
        // The counter is bumped before posting, so the task holds the latest value.
        menuToken++;
        navigationView.post(new SettingsMenuItemTask(this, menuToken, position, 4));
    }

    public final void selectMenuItem(MenuItem item, boolean fromFocus) {
        handleNavigationItem(item, fromFocus);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // A click under a focus guard or with the overlay open is refused; returning false keeps
        // the entry from being shown as selected.
        if (isNavigationLocked()) {
            return false;
        }
        return handleNavigationItem(item, false);
    }

    /**
     * Opens the screen of a menu entry. Returns false when the entry can't be shown now.
     */
    public final boolean handleNavigationItem(MenuItem item, boolean fromFocus) {
        // The isFinishing and isDestroyed checks keep a late event from starting a transaction on
        // a dying activity.
        if (item == null || !isSelectable(item) || isNavigationLocked() || isFinishing() || isDestroyed()) {
            return false;
        }
        // A click on the entry already shown only moves focus into its screen; a focus arrival
        // leaves focus where it is.
        int id = item.getItemId();
        // The screen already shown is not rebuilt; a click moves focus into it.
        if (id == checkedMenuId && currentContentFragment != null && currentContentFragment.isAdded()) {
            if (!fromFocus) {
                focusContent();
            }
            return true;
        }
        // An entry reached by focus opens through the focus check of SettingsSectionConsumer; a
        // click opens at once.
        showSection(item, fromFocus);
        return true;
    }

    /**
     * Swaps in the entry's screen; EpgTaskRunnable fades it in once laid out. With fromFocus the
     * content fades out first and SettingsSectionConsumer refuses the switch if focus has left the
     * entry meanwhile.
     */
    public final void showSection(MenuItem item, boolean fromFocus) {
        int id = item.getItemId();
        Fragment fragment = fragmentForMenuId(id);
        String tag = tagForMenuId(id);
        if (fragment == null || tag == null) {
            return;
        }
        CharSequence title = item.getTitle();
        String titleText = title != null ? title.toString() : "";
        // pendingNavigation is set and a mode 6 task is posted before the fade starts.
        pendingNavigation = true;
        mainHandler.post(new SettingsActionRunner(this, 6));

        ViewFader fader = contentFader;
        // Reset, made visible and blocked from focus, so keys cannot land in the outgoing screen;
        // the reset count read after the reset is the token of this switch.
        fader.reset();
        fader.visible = true;
        fader.blockDescendants = true;
        fader.updateFocusability();
        long token = fader.resetCount;
        if (!fromFocus) {
            currentFragmentTag = tag;
            showFragment(fragment, new app.epg3.EpgTaskRunnable(this, fragment, fader, token, titleText, tag, id));
            return;
        }
        // Until the new screen is committed, focus is kept in the menu.
        menuFocusMode = true;
        // Built before the fade so it captures this switch's screen, tag and title.
        SettingsSectionConsumer consumer = new SettingsSectionConsumer(this, id, fader, tag, fragment, titleText);
        // Fades to alpha 0 over 120 ms, and the consumer is called only when the fade ends, with
        // this switch's token.
        fader.animateAlpha(0f, 120L, token, () -> consumer.accept(token));
    }

    /**
     * Replaces the shown screen and runs onShown once the change is committed.
     */
    public final void showFragment(Fragment fragment, Runnable onShown) {
        FragmentManager manager = getSupportFragmentManager();
        // After state saving a transaction could be lost, so the switch is skipped and
        // currentContentFragment keeps its old value.
        if (manager.isStateSaved() || isFinishing() || isDestroyed()) {
            return;
        }
        switchingFragment = true;
        // Set before commit, so during the transaction the fields already name the incoming
        // screen.
        currentContentFragment = fragment;
        lastContentFocus = null;
        // Reordering is allowed, so the framework can optimize the replace with other pending
        // operations.
        manager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.settings_container, fragment, currentFragmentTag)
                .runOnCommit(() -> {
                    switchingFragment = false;
                    menuFocusMode = false;
                    if (onShown != null) {
                        onShown.run();
                    }
                    mainHandler.post(new SettingsActionRunner(this, 1));
                    // The extra mode 8 task runs only when the app version screen was the one
                    // committed.
                    if (fragment == appVersionFragment) {
                        mainHandler.post(new SettingsActionRunner(this, 8));
                    }
                })
                .commitAllowingStateLoss();
    }

    public final Fragment getCurrentContentFragment() {
        return currentContentFragment;
    }

    public final Fragment getCurrentFragment() {
        return currentContentFragment;
    }

    public final PlaylistGeneralFragment getPlaylistGeneralFragment() {
        return generalFragment;
    }

    /**
     * Shortcuts are refused in each case where a switch would be skipped or navigation is locked.
     */
    public final boolean canHandleFocusShortcut() {
        return !isFinishing() && !isDestroyed() && !subtitlesPanelOpen && !isNavigationLocked()
                && !getSupportFragmentManager().isStateSaved();
    }

    /**
     * The open overlay locks navigation as well as the guard, so neither clicks nor Back can
     * switch screens under the panel.
     */
    public final boolean isNavigationLocked() {
        return focusGuard || subtitlesPanelOpen;
    }

    public final boolean isSimklAuthenticated() {
        long userId = SessionManager.getInstance(this).getActiveUserId();
        // Looked up per active user: the key is the user id followed by ":account", and any
        // non-empty value counts as signed in.
        return !getSharedPreferences("simkl_auth", MODE_PRIVATE).getString(userId + ":account", "").isEmpty();
    }

    /**
     * Cloud sync is offered with premium access only, My Wave settings with premium access or a
     * Simkl account. A hidden entry that was shown gives way to the first entry.
     */
    public final void updatePremiumMenuVisibility(boolean unlocked) {
        if (navigationView == null) {
            return;
        }
        Menu menu = navigationView.getMenu();
        MenuItem cloud = menu.findItem(R.id.nav_cloud_sync);
        if (cloud != null) {
            cloud.setVisible(unlocked);
        }
        MenuItem myWave = menu.findItem(R.id.nav_my_wave_settings);
        if (myWave != null) {
            myWave.setVisible(unlocked || isSimklAuthenticated());
        }
        // Checked after hiding, so a screen whose entry was just hidden is replaced by the first
        // selectable entry's screen.
        MenuItem checked = menu.findItem(checkedMenuId);
        if (checked != null && !checked.isVisible()) {
            MenuItem first = menu.findItem(firstMenuId());
            if (first != null) {
                showSection(first, false);
            }
        }
    }

    public final void refreshGeneralFragment(boolean hasClient) {
        PlaylistGeneralFragment fragment = generalFragment;
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // Without a client the fragment's pending playlist is cleared rather than left from
        // before.
        fragment.pendingPlaylist = hasClient ? pendingPlaylist : null;
        fragment.refreshAll();
    }

    public final void refreshUpdateStatus() {
        if (currentContentFragment instanceof PlaylistSettingsFragment && currentContentFragment.isAdded()) {
            ((PlaylistSettingsFragment) currentContentFragment).restoreUpdateStatus();
        }
    }

    public final void refreshSummary() {
        if (toolbarTitle == null || navigationView == null) {
            return;
        }
        // The title follows the checked entry, not the selected one.
        MenuItem item = navigationView.getMenu().findItem(checkedMenuId);
        if (item != null) {
            toolbarTitle.setText(item.getTitle());
        }
    }

    public final void refreshUi() {
        // Visibility is updated first because it can switch the screen; selection, title and
        // update status are redrawn after it.
        updatePremiumMenuVisibility(AppUtils.hasPremiumAccessSafe(this));
        refreshMenuSelection();
        refreshSummary();
        refreshUpdateStatus();
    }

    public final void refreshState() {
        Fragment fragment = currentContentFragment;
        if (fragment instanceof PreferencesFragment && fragment.isAdded()) {
            ((PreferencesFragment) fragment).refreshPanel();
        }
    }

    // ===== Sections of the shown screen =====

    public final boolean isSectionListReady() {
        // The list counts only while attached and still inside the content, so one left from a
        // replaced screen fails.
        return sectionList != null && sectionList.isAttachedToWindow() && isDescendant(sectionList, contentContainer);
    }

    public final void reloadSections() {
        sectionsLoaded = false;
        sectionList = null;
        if (contentContainer == null) {
            return;
        }
        // Both tasks are posted to the container and run in order, so the readiness check runs
        // after the mode 5 task.
        contentContainer.post(new SettingsActionRunner(this, 5));
        contentContainer.post(() -> {
            sectionsLoaded = isSectionListReady();
            if (sectionsLoaded) {
                new SettingsActionRunner(this, 9).run();
            }
        });
    }

    public final void selectSection(int index) {
        RecyclerView list = sectionList;
        if (list == null || list.getAdapter() == null) {
            return;
        }
        int count = list.getAdapter().getItemCount();
        if (count == 0) {
            return;
        }
        // For example, with 5 items an index of 7 selects 4 and an index of -2 selects 0.
        selectedSection = Math.max(0, Math.min(index, count - 1));
        list.scrollToPosition(selectedSection);
        // Focus is posted because scrollToPosition only takes effect on the next layout pass.
        list.post(new SerieUpdateTask(this, list, 11));
    }

    /**
     * Only the content fader counts: ExpandablePanel.isAnimating() expands or focuses the panel's
     * content, so it is not asked here.
     */
    public final boolean isContentAnimating() {
        // An animator that exists but has stopped counts as idle.
        return contentFader != null && contentFader.animator != null && ((ValueAnimator) contentFader.animator).isRunning();
    }

    // ===== Focus =====

    public final boolean isMenuFocused() {
        // No focus gives false through isDescendant's null check.
        return isDescendant(getCurrentFocus(), navigationView);
    }

    public final void focusNavigation() {
        if (navigationView != null) {
            navigationView.requestFocus();
        }
    }

    /**
     * Left from the content: the checked entry takes focus and the menu opens.
     */
    public final void focusMenu(View from) {
        // Only a view inside the content is remembered, so a call from elsewhere keeps the last
        // content focus.
        if (isDescendant(from, contentContainer)) {
            lastContentFocus = from;
        }
        int id = checkedMenuId != -1 ? checkedMenuId : firstMenuId();
        // With no selectable entry, focus goes to the navigation view itself.
        if (id == -1) {
            focusNavigation();
            return;
        }
        // Expands before selecting, so the entry takes focus while the menu widens.
        expandNavigation();
        selectMenuItem(id);
    }

    public final View findDefaultContentFocus() {
        Fragment fragment = currentContentFragment;
        // Falls back to the container when the screen has no view yet.
        View root = fragment != null && fragment.getView() != null ? fragment.getView() : contentContainer;
        return root != null ? findTopmostFocusable(root) : null;
    }

    /**
     * Right from the menu: focus goes back to the view last focused in the content, else to its
     * topmost focusable view, and the menu folds to a rail.
     */
    public final void focusContent() {
        menuFocusTracker.cancel();
        // The remembered view is checked again, since it may have been detached since.
        View target = canTakeFocus(lastContentFocus) && isDescendant(lastContentFocus, contentContainer) ? lastContentFocus : findDefaultContentFocus();
        // The menu folds only if focus really moved; a refused request leaves it open.
        if (target != null && target.requestFocus()) {
            collapseSidePanel(true);
        }
    }

    /**
     * The content container itself got focus: it is passed on to a view inside it.
     */
    public final void restoreFocusFallback() {
        // Skipped while restoring is suppressed or while the overlay holds focus.
        if (suppressFocusRestore || subtitlesPanelOpen) {
            return;
        }
        View target = findDefaultContentFocus();
        // When nothing inside can take focus, focus goes to the menu, so it does not stay on the
        // container.
        if (target != null && target != contentContainer) {
            target.requestFocus();
        } else {
            focusMenu(null);
        }
    }

    public final void setFocusGuard(boolean blocked) {
        focusGuard = blocked;
        if (navigationView != null) {
            // Lifting the guard sets FOCUS_AFTER_DESCENDANTS rather than any value held before.
            navigationView.setDescendantFocusability(blocked ? ViewGroup.FOCUS_BLOCK_DESCENDANTS : ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    // ===== Menu panel =====

    public final boolean isDrawerAnimating() {
        // True while an animator is held; animateNavPanel clears the field whenever it cancels
        // one.
        return navPanelAnimator != null;
    }

    public final void expandNavigation() {
        setNavPanelOpen(true);
    }

    public final void collapseSidePanel(boolean animate) {
        animateNavPanel(false, animate);
    }

    public final void setNavPanelOpen(boolean open) {
        animateNavPanel(open, true);
    }

    /**
     * Shows or hides the whole menu, for screens that need the full width.
     */
    public final void setNavPanelVisible(boolean visible, boolean animate) {
        // A call with the current state does nothing, so a running fade is not restarted.
        if (navigationView == null || navPanelVisible == visible) {
            return;
        }
        navPanelVisible = visible;
        // A running fade is cancelled, so its end action cannot hide a menu that is shown again;
        // the end action also checks navPanelVisible once more.
        navigationView.animate().cancel();
        if (!animate) {
            navigationView.setAlpha(1f);
            navigationView.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        if (visible) {
            // Made visible at alpha 0, so it fades in instead of appearing at once.
            navigationView.setAlpha(0f);
            navigationView.setVisibility(View.VISIBLE);
            navigationView.animate().alpha(1f).setDuration(NAV_ANIM_DURATION).start();
        } else {
            navigationView.animate().alpha(0f).setDuration(NAV_ANIM_DURATION)
                    .withEndAction(() -> {
                        if (!navPanelVisible) {
                            navigationView.setVisibility(View.GONE);
                        }
                        // Alpha goes back to 1 after hiding, so a later instant show is not left
                        // transparent.
                        navigationView.setAlpha(1f);
                    }).start();
        }
    }

    public final void animateNavPanel(boolean open, boolean animate) {
        if (navigationView == null) {
            return;
        }
        // The target state is stored even when the animation is skipped, so later calls read the
        // intended state.
        navPanelOpen = open;
        float target = open ? 1f : 0f;
        if (navPanelAnimator != null) {
            // A running animation is cancelled, and the new one starts from navPanelSlide, the
            // last value applied.
            navPanelAnimator.cancel();
            navPanelAnimator = null;
        }
        // When there is no animation or the slide is already at the target, the width is applied
        // once.
        if (!animate || navPanelSlide == target) {
            navPanelSlide = target;
            applyNavPanelSlide(navigationView, target, navPanelWidth, open);
            return;
        }
        // Runs from the current slide to the target over NAV_ANIM_DURATION with deceleration; both
        // listeners get the view, the full width and the direction.
        ValueAnimator animator = ValueAnimator.ofFloat(navPanelSlide, target);
        animator.setDuration(NAV_ANIM_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new SettingsAnimationListener(this, navigationView, navPanelWidth, open));
        animator.addListener(new NavDrawerAnimatorListener(this, target, navigationView, navPanelWidth, open));
        navPanelAnimator = animator;
        animator.start();
    }

    /**
     * slide 1 is the open menu at panelWidth, slide 0 the rail at COLLAPSED_FRACTION of it.
     */
    public final void applyNavPanelSlide(NavigationView navigation, float slide, int panelWidth, boolean expanded) {
        if (navigation == null || panelWidth <= 0) {
            return;
        }
        float clamped = Math.max(0f, Math.min(1f, slide));
        // For example, with a panelWidth of 400 the rail is 100 px, and a slide of 0.5 gives 100 +
        // 300 × 0.5 = 250 px.
        int collapsed = Math.round(panelWidth * COLLAPSED_FRACTION);
        ViewGroup.LayoutParams params = navigation.getLayoutParams();
        int width = Math.round(collapsed + (panelWidth - collapsed) * clamped);
        // Layout params are set again only when the width changes, so an unchanged frame requests
        // no layout.
        if (params != null && params.width != width) {
            params.width = width;
            navigation.setLayoutParams(params);
        }
        // Each call made while opening stamps the time.
        if (expanded) {
            lastNavigationFocusTime = android.os.SystemClock.uptimeMillis();
        }
    }

    // ===== Subtitles overlay =====

    public final boolean isOverlayShowing() {
        // Either the flag or a visible overlay container counts as showing.
        return subtitlesPanelOpen || (settingsOverlayContainer != null && settingsOverlayContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Shows the OpenSubtitles settings above the hub. The content and the menu are shut off from
     * focus and accessibility until the panel closes; their earlier values are kept for then.
     */
    public final void openSubtitlesPanel() {
        FrameLayout overlay = settingsOverlayContainer;
        FragmentManager manager = getSupportFragmentManager();
        // A second open while the panel is up is ignored, and so is one after state saving.
        if (overlay == null || subtitlesPanelOpen || manager.isStateSaved() || isFinishing() || isDestroyed()) {
            return;
        }
        View focus = getCurrentFocus();
        // The view focused before opening is kept weakly for the close.
        savedFocusRef = focus != null ? new WeakReference<>(focus) : null;
        if (settingsContentPanel instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) settingsContentPanel;
            savedContentDescendantFocus = content.getDescendantFocusability();
            savedContentImportance = content.getImportantForAccessibility();
            // The content stops taking focus and hides from accessibility, so D-pad keys and
            // screen readers stay inside the panel.
            content.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            content.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        if (navView != null) {
            savedNavDescendantFocus = navView.getDescendantFocusability();
            savedNavImportance = navView.getImportantForAccessibility();
            savedNavFocusable = navView.isFocusable();
            savedNavFocusableTouch = navView.isFocusableInTouchMode();
            navView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            navView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            // Blocking descendants leaves the navigation view itself focusable, so that is turned
            // off too.
            navView.setFocusable(false);
            navView.setFocusableInTouchMode(false);
        }
        // Each open gets a new token value before the panel shows.
        transitionToken++;
        subtitlesPanelOpen = true;
        overlay.setVisibility(View.VISIBLE);
        overlay.setFocusable(true);
        overlay.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        // A panel fragment kept from before is reused instead of adding a second one.
        Fragment panel = manager.findFragmentByTag(SUBTITLES_PANEL_TAG);
        if (panel == null) {
            panel = new OpenSubtitlesSettingsFragment();
        }
        // After commit, a mode 12 SerieUpdateTask for the overlay is posted to run after the
        // transaction.
        manager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.settings_overlay_container, panel, SUBTITLES_PANEL_TAG)
                .runOnCommit(() -> overlay.post(new SerieUpdateTask(this, overlay, 12)))
                .commitAllowingStateLoss();
    }

    /**
     * Removes the panel; ViewActionTask then puts back focus and the saved values once it is gone.
     */
    public final void closeSubtitlesPanel() {
        if (!subtitlesPanelOpen) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        Fragment panel = manager.findFragmentByTag(SUBTITLES_PANEL_TAG);
        int token = transitionToken;
        // Without a panel, or after state saving, nothing can be removed, so the restore runs at
        // once with the captured token.
        if (panel == null || manager.isStateSaved()) {
            new androidx.media3.effect.ViewActionTask(this, token, 29).run();
            return;
        }
        // The restore is posted after commit, so it runs after the panel has been removed.
        manager.beginTransaction()
                .remove(panel)
                .runOnCommit(() -> mainHandler.post(new androidx.media3.effect.ViewActionTask(this, token, 29)))
                .commitAllowingStateLoss();
    }

    // ===== Back =====

    public final void handleBack() {
        // Back closes the overlay before anything else, even under a focus guard.
        if (subtitlesPanelOpen) {
            closeSubtitlesPanel();
            return;
        }
        if (focusGuard) {
            return;
        }
        Fragment fragment = currentContentFragment;
        // isExpanded is the screen's own Back step (options -> list -> closed panel); true when it took the press.
        if (fragment instanceof ExpandablePanel && fragment.isAdded() && ((ExpandablePanel) fragment).isExpanded()) {
            return;
        }
        View focus = getCurrentFocus();
        // From the content, Back returns to the menu; only from outside the content does it leave
        // settings.
        if (isDescendant(focus, contentContainer)) {
            focusMenu(focus);
            return;
        }
        exitSettings();
    }

    public final void exitSettings() {
        // A delayed open is cancelled, so it cannot start a transaction on the finishing activity.
        menuFocusTracker.cancel();
        finish();
    }

    /**
     * Trakt (true) and PrivaVia (false) live in the My Wave settings: that screen is shown and the
     * matching row opened.
     */
    public final void openTraktOrPrivaVia(boolean trakt) {
        MenuItem item = navigationView != null ? navigationView.getMenu().findItem(R.id.nav_my_wave_settings) : null;
        if (item == null || !isSelectable(item)) {
            return;
        }
        // The flag picks which of the two rows is opened.
        int rowId = trakt ? R.id.myWaveTraktIntegration : R.id.myWavePrivaViaIntegration;
        Runnable openRow = () -> {
            View root = myWaveSettingsFragment != null ? myWaveSettingsFragment.getView() : null;
            View row = root != null ? root.findViewById(rowId) : null;
            if (row != null) {
                row.requestFocus();
                // The row takes focus before the click, so focus stays on it after its action.
                row.performClick();
            }
        };
        // When the screen is already shown, the row is opened at once.
        if (checkedMenuId == R.id.nav_my_wave_settings && myWaveSettingsFragment != null && myWaveSettingsFragment.isAdded()) {
            openRow.run();
            return;
        }
        showSection(item, false);
        // Posted after showSection. If the screen's view does not exist yet when the task runs,
        // getView gives null and no row is opened.
        mainHandler.post(openRow);
    }
}
