/*
 * Handles the PIN success callback for one blocked group and content id. It repeats
 * ParentalGuard.canProceed with the generation and sequence captured earlier and asks the session
 * whether the content is now allowed. Only when both pass does it clear the guard's cached filter,
 * run the DispatchRunnable, call onAccepted and launch a PolicyCheckAction in the owner's
 * lifecycle scope; otherwise it only runs the DispatchRunnable.
 */
package app.groups;

import android.widget.Button;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import app.callbacks2.DispatchRunnable;
import app.epg3.EpgDialogAction;
import app.epg3.EpgFragmentFunction;
import app.epg3.GroupSelectionAction;
import app.sports.FragmentRefreshTask;
import app.ui2.BackupChoiceCallback;

import com.albevo.wave_iptv.AppDatabase;
import coroutines.CoroutineLauncher;


/**
 * PIN success path that revalidates one blocked group/content pair.
 */
public final class PinUnlockAction implements BackupChoiceCallback {
    public final ParentalGuard guard;
    public final long userId;
    public final long playlistId;
    public final long groupId;
    public final long contentId;
    public final EpgFragmentFunction onAccepted;
    public final LifecycleOwner lifecycleOwner;
    public final long generation;
    public final long sequence;
    public final EpgDialogAction pinCheck;
    public final GroupSelectionAction retryAction;
    public final FragmentRefreshTask repository;
    public final AppDatabase database;

    public PinUnlockAction(ParentalGuard guard, long userId, long playlistId, long groupId, long contentId, EpgFragmentFunction onAccepted, LifecycleOwner lifecycleOwner, long generation, long sequence, EpgDialogAction pinCheck, GroupSelectionAction retryAction, FragmentRefreshTask repository, AppDatabase database) {
        this.guard = guard;
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.contentId = contentId;
        this.onAccepted = onAccepted;
        this.lifecycleOwner = lifecycleOwner;
        this.generation = generation;
        this.sequence = sequence;
        this.pinCheck = pinCheck;
        this.retryAction = retryAction;
        this.repository = repository;
        this.database = database;
    }

    @Override
    public final void onBackupChoice(DispatchRunnable backupManager, Button button) {
        ParentalGuard guard = this.guard;
        long userId = this.userId;
        long playlistId = this.playlistId;
        long groupId = this.groupId;
        long contentId = this.contentId;
        EpgFragmentFunction onAccepted = this.onAccepted;
        LifecycleOwner lifecycleOwner = this.lifecycleOwner;
        long generation = this.generation;
        long sequence = this.sequence;
        EpgDialogAction pinCheck = this.pinCheck;
        GroupSelectionAction retryAction = this.retryAction;
        FragmentRefreshTask repository = this.repository;
        AppDatabase database = this.database;

        // canProceed receives generation as its request id, userId as the session token and
        // sequence as the lock generation, so these are what get compared with cachedId, the
        // session and ParentalLockManager.counter.
        if (ParentalGuard.canProceed(generation, guard, userId, sequence, lifecycleOwner, pinCheck) && guard.session.allowsContent(userId, playlistId, groupId, contentId)) {
            // With cached null the next findFilter misses, so a filter built before the unlock is
            // not reused.
            guard.cached = null;
            // backupManager runs on both paths; on success it runs before onAccepted.
            backupManager.run();
            onAccepted.invoke();
            PolicyCheckAction unlockedCheckAction = new PolicyCheckAction(guard, playlistId, contentId, retryAction, repository, database, generation, userId, sequence, lifecycleOwner, pinCheck);
            CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(lifecycleOwner), null, unlockedCheckAction, 3);
            return;
        }
        // A stale request, an owner below RESUMED, or content the session still blocks ends here
        // without onAccepted.
        backupManager.run();
    }
}
