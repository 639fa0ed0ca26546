/*
 * Hosts the EPG channel-assignment screens for one user and playlist, swapping catalog, list and
 * editor fragments in a single container and routing Back through whichever fragment is showing.
 * onCreate reads the launch extras, finishes at once if the user or playlist id is missing, and
 * picks the first fragment unless the system is restoring one. Fragments report edits through
 * recordAssignmentChanges, which builds up shared state that onSaveInstanceState preserves across
 * recreation. finish turns that state into an activity result for the caller, so the changes reach
 * it only if some fragment recorded them first.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.exoplayer.audio.IdPairRunnable;

import com.albevo.wavetvplayer.R;

import app.recording.NamedThreadFactory;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.epg3.DispatchRunnable;

public class EpgChannelAssignmentActivity extends BaseActivity
{
    public static final String     EXTRA_USER_ID                        = "extra_user_id";
    public static final String     EXTRA_PLAYLIST_ID                    = "extra_playlist_id";
    public static final String     EXTRA_LEGACY_EPG_URL                 = "extra_legacy_epg_url";
    public static final String     EXTRA_EPG_PLAYLIST_ID                = "extra_epg_playlist_id";
    public static final String     EXTRA_CHANGED_LOCAL_CHANNEL_IDS      = "extra_changed_local_channel_ids";
    public static final String     EXTRA_EPG_VISIBLE_REFRESH_REQUIRED   = "extra_epg_visible_refresh_required";
    public static final String     EXTRA_TARGET_LOCAL_CHANNEL_ID        = "extra_target_local_channel_id";
    public static final String     EXTRA_AUTO_OPEN_EDITOR               = "extra_auto_open_editor";
    public static final String     EXTRA_RETURN_TO_CALLER_ON_ROOT_BACK  = "extra_return_to_caller_on_root_back";

    private static final String STATE_HAS_ASSIGNMENT_CHANGES = "state_has_assignment_changes";
    private static final String STATE_VISIBLE_REFRESH_REQUIRED = "state_visible_refresh_required";
    private static final String STATE_CHANGED_LOCAL_CHANNEL_IDS = "state_changed_local_channel_ids";

    /**
     * Static, so every instance of this activity shares one worker thread, and tasks run one at a
     * time in the order they are submitted.
     */
    public static final ExecutorService prepareExecutor = Executors.newSingleThreadExecutor
    (
        new NamedThreadFactory(3)
    );

    /**
     * Separate from prepareExecutor, so work queued here is not held up behind prepare tasks, and
     * the reverse.
     */
    public static final ExecutorService loadExecutor = Executors.newSingleThreadExecutor
    (
        new NamedThreadFactory(4)
    );
    
    /**
     * A value of -1 means the extra was absent; onCreate finishes the activity unless both ids end
     * up positive.
     */
    public long userId = -1;
    public long playlistId = -1;
    public String legacyEpgUrl;

    /**
     * Stays -1 when no channel was requested; only a positive id together with autoOpenEditor
     * opens the editor directly.
     */
    public int targetChannelId = -1;
    public boolean autoOpenEditor;
    public boolean returnToCallerOnRootBack;

    /**
     * Once set to true, nothing in this activity sets it back to false, so a later finish always
     * returns a result.
     */
    public boolean hasAssignmentChanges;
    public boolean visibleRefreshRequired;

    /**
     * A LinkedHashSet drops duplicate ids but keeps the order in which channels were first
     * recorded, and that order carries into the saved state and the result array.
     */
    public final LinkedHashSet<Integer> changedLocalChannelIds = new LinkedHashSet<>();

    /**
     * Removed from the decor view in showCatalogFragment and onDestroy, so a pending run does not
     * fire after the catalog replaces the view or after the activity is destroyed.
     */
    public final DispatchRunnable focusClearTask = new DispatchRunnable(this, 0);

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_left);
        setContentView(R.layout.activity_epg_channel_assignment);

        if (getWindow() != null)
        {
            // Clearing this flag lets the window take text input from the soft keyboard;
            // ADJUST_PAN then pans the window to keep the focused field visible, rather than
            // resizing the layout.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode
            (
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            );
        }

        if (getIntent() != null)
        {
            userId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
            playlistId = getIntent().getLongExtra(EXTRA_PLAYLIST_ID, -1);
            legacyEpgUrl = getIntent().getStringExtra(EXTRA_LEGACY_EPG_URL);
            targetChannelId = getIntent().getIntExtra(EXTRA_TARGET_LOCAL_CHANNEL_ID, -1);
            autoOpenEditor = getIntent().getBooleanExtra(EXTRA_AUTO_OPEN_EDITOR, false);
            returnToCallerOnRootBack = getIntent().getBooleanExtra
            (
                EXTRA_RETURN_TO_CALLER_ON_ROOT_BACK,
                false
            );
        }

        // Every fragment gets these ids as arguments, so without them the screen cannot load and
        // the activity closes before setting any content.
        if (userId <= 0 || playlistId <= 0)
        {
            finish();
            return;
        }

        // When restoring, the FragmentManager brings back the previous fragment and its back
        // stack, so only this activity's own fields are reloaded; adding a fragment here would put
        // a second one in the container.
        if (savedInstanceState != null)
        {
            hasAssignmentChanges = savedInstanceState.getBoolean(STATE_HAS_ASSIGNMENT_CHANGES, false);
            visibleRefreshRequired = savedInstanceState.getBoolean(STATE_VISIBLE_REFRESH_REQUIRED, false);

            int[] savedChangedLocalChannelIds = savedInstanceState.getIntArray(STATE_CHANGED_LOCAL_CHANNEL_IDS);

            if (savedChangedLocalChannelIds != null)
            {
                for (int item : savedChangedLocalChannelIds)
                {
                    // Applies the same positive-id filter as recordAssignmentChanges to the
                    // restored values.
                    if (item > 0)
                        changedLocalChannelIds.add(item);
                }
            }
            return;
        }

        // Direct-to-editor launch: the task is queued on loadExecutor, and the editor is shown
        // without a back-stack entry, so it becomes the root screen, and Back from it finishes or
        // falls back to the list.
        if (autoOpenEditor && targetChannelId > 0)
        {
            loadExecutor.execute
            (
                new IdPairRunnable
                (
                    getApplicationContext(),
                    userId,
                    playlistId,
                    targetChannelId,
                    2
                )
            );

            showEditorFragment(targetChannelId, false);
            return;
        }

        showCatalogFragment();
    }

    @Override
    public final void onResume()
    {
        // Repeats the window setup from onCreate each time the activity comes back to the
        // foreground.
        super.onResume();

        if (getWindow() == null)
            return;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode
        (
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
    }

    @Override
    public final void onDestroy()
    {
        if (getWindow() != null)
            getWindow().getDecorView().removeCallbacks(focusClearTask);

        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(STATE_HAS_ASSIGNMENT_CHANGES, hasAssignmentChanges);
        outState.putBoolean(STATE_VISIBLE_REFRESH_REQUIRED, visibleRefreshRequired);
        // The set is stored as an int array, and onCreate rebuilds the set from that array in the
        // same order.
        outState.putIntArray(STATE_CHANGED_LOCAL_CHANNEL_IDS, getChangedLocalChannelIds());
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the set into an int array, skipping null entries, then trims the array to the number
     * of values written. Example: with entries 5, null, 9, the array is sized 3, writeIndex ends
     * at 2, and copyOf returns [5, 9].
     */
    public final int[] getChangedLocalChannelIds()
    {
        int[] result = new int[changedLocalChannelIds.size()];
        int writeIndex = 0;

        for (Integer item : changedLocalChannelIds)
        {
            if (item == null)
                continue;

            result[writeIndex] = item;
            writeIndex++;
        }

        // With no nulls skipped, the full-size array is returned without a copy.
        if (writeIndex == result.length)
            return result;

        return java.util.Arrays.copyOf(result, writeIndex);
    }

    /**
     * Called by fragments after a save; it marks the session as changed, even when no valid ids
     * are passed.
     */
    public final void recordAssignmentChanges(boolean visibleRefreshRequired, int[] localChannelIds)
    {
        hasAssignmentChanges = true;
        // The flag is OR-ed, so one call that needs a visible refresh keeps it set for the rest of
        // the session. Example: calls with true then false leave it true.
        this.visibleRefreshRequired = this.visibleRefreshRequired || visibleRefreshRequired;

        for (int item : localChannelIds)
        {
            // Ids of zero or below are ignored; an id already in the set keeps its first position.
            if (item > 0)
                changedLocalChannelIds.add(item);
        }
    }

    public final void showCatalogFragment()
    {
        // Drops any pending focus-clear run before the catalog replaces the current view.
        if (getWindow() != null)
            getWindow().getDecorView().removeCallbacks(focusClearTask);

        Fragment fragment = new EpgChannelAssignmentCatalogFragment();
        Bundle args = new Bundle();
        args.putLong("arg_user_id", userId);
        args.putLong("arg_playlist_id", playlistId);
        args.putString("arg_legacy_epg_url", legacyEpgUrl);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations
        (
            R.anim.fragment_slide_in_right,
            R.anim.fragment_slide_out_left,
            R.anim.fragment_slide_in_left,
            R.anim.fragment_slide_out_right
        );

        transaction.replace
        (
            R.id.fragmentChannelAssignmentContainer,
            fragment,
            "epg_assignment_catalog"
        );
        // commitAllowingStateLoss lets this run even after the state has been saved, but a
        // transaction committed that late can be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the channel list, with focusLocalChannelId passed as the channel to focus (-1 when
     * called from the catalog or group-auto Back paths). Passing true for clearBackStack first
     * pops every back-stack entry, so the list becomes the root.
     */
    public final void showListFragment(int focusLocalChannelId, boolean clearBackStack)
    {
        if (clearBackStack)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops all entries. The pop is queued, and
            // it runs before the replace below because transactions execute in the order they are
            // queued.
            fragmentManager.popBackStack
            (
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            );
        }

        Fragment fragment = new EpgChannelAssignmentListFragment();
        Bundle args = new Bundle();
        args.putLong("arg_user_id", userId);
        args.putLong("arg_playlist_id", playlistId);
        args.putString("arg_legacy_epg_url", legacyEpgUrl);
        args.putInt("arg_focus_channel_id", focusLocalChannelId);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The enter and exit animations slide in from the left, unlike the catalog and the editor,
        // so moving to the list looks like going back.
        transaction.setCustomAnimations
        (
            R.anim.fragment_slide_in_left,
            R.anim.fragment_slide_out_right,
            R.anim.fragment_slide_in_left,
            R.anim.fragment_slide_out_right
        );

        transaction.replace
        (
            R.id.fragmentChannelAssignmentContainer,
            fragment,
            "epg_assignment_list"
        );
        transaction.commitAllowingStateLoss();
    }

    /**
     * With addToBackStack false the editor replaces the current screen outright; with true, Back
     * pops to the screen that was there before.
     */
    public final void showEditorFragment(int localChannelId, boolean addToBackStack)
    {
        Fragment fragment = new EpgChannelAssignmentEditorFragment();
        Bundle args = new Bundle();
        args.putLong("arg_user_id", userId);
        args.putLong("arg_playlist_id", playlistId);
        args.putString("arg_legacy_epg_url", legacyEpgUrl);
        args.putInt("arg_local_channel_id", localChannelId);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations
        (
            R.anim.fragment_slide_in_right,
            R.anim.fragment_slide_out_left,
            R.anim.fragment_slide_in_left,
            R.anim.fragment_slide_out_right
        );

        transaction.replace
        (
            R.id.fragmentChannelAssignmentContainer,
            fragment,
            "epg_assignment_editor"
        );

        if (addToBackStack)
            transaction.addToBackStack("epg_assignment_editor_" + localChannelId);

        transaction.commitAllowingStateLoss();
    }
    
    /**
     * Back is handled by the fragment that currently fills the container; each branch first closes
     * the keyboard or inner surfaces, and only then moves between screens.
     */
    @Override
    public final void onBackPressed()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentChannelAssignmentContainer);

        if (fragment instanceof EpgChannelAssignmentEditorFragment)
        {
            EpgChannelAssignmentEditorFragment editorFragment = (EpgChannelAssignmentEditorFragment) fragment;

            // While the editor is saving or showing its placeholder dialog, Back is ignored
            // entirely.
            if (editorFragment.saving || editorFragment.placeholderDialogShowing)
                return;

            View focusView = editorFragment.getView() != null ? editorFragment.getView().findFocus() : null;

            // The first Back press only dismisses the keyboard from a focused text field and
            // leaves the screen in place.
            if (focusView instanceof EditText)
            {
                editorFragment.hideKeyboardFor(focusView, true);
                return;
            }

            View editorView = editorFragment.getView();

            if (editorView != null)
            {
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(editorView);

                // Covers the case where the keyboard is showing but no EditText holds focus; the
                // keyboard is closed through the candidate search field.
                if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime()) && editorFragment.candidateSearchEdit != null)
                {
                    editorFragment.hideKeyboardFor(editorFragment.candidateSearchEdit, true);
                    return;
                }
            }

            EpgChannelAssignmentActivity hostActivity = editorFragment.getEditorActivity();

            if (hostActivity != null)
            {
                int localChannelId = editorFragment.localChannelId;
                FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();

                // An editor opened with a back-stack entry returns to the screen beneath it. A
                // root editor instead finishes when the caller asked for that, or otherwise opens
                // the list focused on the channel that was being edited.
                if (fragmentManager.getBackStackEntryCount() > 0)
                {
                    fragmentManager.popBackStack();
                    return;
                }

                if (hostActivity.returnToCallerOnRootBack)
                {
                    hostActivity.finish();
                    return;
                }

                hostActivity.showListFragment(localChannelId, false);
            }
            return;
        }

        if (fragment instanceof EpgChannelAssignmentListFragment)
        {
            EpgChannelAssignmentListFragment listFragment = (EpgChannelAssignmentListFragment) fragment;

            if (listFragment.searchInput != null)
            {
                View listView = listFragment.getView();
                boolean keyboardVisible = false;

                if (listView != null)
                {
                    WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(listView);
                    keyboardVisible = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
                }

                // A list Back that does not close the keyboard falls through, past the checks
                // below, to super.onBackPressed.
                if (listFragment.searchInput.hasFocus() || keyboardVisible)
                {
                    listFragment.hideKeyboardAndFocus(listFragment.searchInput, true);
                    return;
                }
            }
        }

        if (fragment instanceof EpgChannelAssignmentCatalogFragment)
        {
            EpgChannelAssignmentCatalogFragment catalogFragment = (EpgChannelAssignmentCatalogFragment) fragment;

            // While the picker is open, Back first moves focus from its search field to its list,
            // and a second press closes the picker.
            if (catalogFragment.pickerVisible)
            {
                if (catalogFragment.pickerSearchInput.hasFocus())
                {
                    EpgChannelAssignmentCatalogFragment.hideKeyboard(catalogFragment.pickerSearchInput);
                    catalogFragment.pickerList.requestFocus();
                }
                else
                {
                    catalogFragment.closeVisibleSurface();
                }
                return;
            }

            View searchInput = catalogFragment.searchInput;

            if (searchInput != null && searchInput.hasFocus())
            {
                EpgChannelAssignmentCatalogFragment.hideKeyboard(catalogFragment.searchInput);
                catalogFragment.catalogList.requestFocus();
                return;
            }

            // While the catalog is applying, Back is ignored. Otherwise the view state is saved
            // before the catalog is replaced by the list.
            if (!catalogFragment.pickerVisible && !catalogFragment.applying)
            {
                catalogFragment.saveViewState();

                EpgChannelAssignmentActivity hostActivity = null;

                if (catalogFragment.getActivity() instanceof EpgChannelAssignmentActivity)
                    hostActivity = (EpgChannelAssignmentActivity) catalogFragment.getActivity();

                if (hostActivity != null)
                    hostActivity.showListFragment(-1, false);
            }
            return;
        }

        if (fragment instanceof EpgChannelAssignmentGroupAutoFragment)
        {
            EpgChannelAssignmentGroupAutoFragment groupAutoFragment =
                    (EpgChannelAssignmentGroupAutoFragment) fragment;

            // While the group-auto screen has unsaved changes, Back is ignored. Otherwise it
            // follows the same pop, finish, or list order as a root editor.
            if (!groupAutoFragment.dirty)
            {
                EpgChannelAssignmentActivity hostActivity = groupAutoFragment.getHostActivity();

                if (hostActivity != null)
                {
                    FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();

                    if (fragmentManager.getBackStackEntryCount() > 0)
                    {
                        fragmentManager.popBackStack();
                        return;
                    }

                    if (hostActivity.returnToCallerOnRootBack)
                    {
                        hostActivity.finish();
                        return;
                    }

                    hostActivity.showListFragment(-1, false);
                }
            }
            return;
        }

        // Reached for the list fragment when no keyboard was closed, and for an empty container or
        // any other fragment type.
        super.onBackPressed();
    }

    @Override
    public final void finish()
    {
        // A result is set only when some fragment recorded changes, and it carries the playlist
        // id, the ordered changed channel ids, and the refresh flag.
        if (hasAssignmentChanges)
        {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_EPG_PLAYLIST_ID, playlistId);
            intent.putExtra(EXTRA_CHANGED_LOCAL_CHANNEL_IDS, getChangedLocalChannelIds());
            intent.putExtra(EXTRA_EPG_VISIBLE_REFRESH_REQUIRED, visibleRefreshRequired);
            setResult(RESULT_OK, intent);
        }

        super.finish();
        // Called after super.finish so that the reverse slide replaces the default closing
        // animation.
        overridePendingTransition(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_right);
    }
}
