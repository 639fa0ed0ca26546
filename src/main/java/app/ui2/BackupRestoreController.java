/*
 * Drives the backup and restore dialogs for one screen on top of a BackupRestoreSourcesViewModel
 * taken from the given store owner. The constructor fetches the view model, observes its
 * statusLiveData through a SwitchObserver and registers the controller for lifecycle events.
 * startRestoreListing shows a blocking progress dialog and hands a DeferredAction to the view
 * model's executor. ActionRunnable and ChannelChoiceListener call back into the public methods to
 * chain the chooser, listing, SMB picker and file browser steps. canShowUi gates every UI entry
 * point, and onDestroy tears down the dialog, progress and handler state they share.
 */
package app.ui2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment;
import com.albevo.wave_iptv.viewmodels.BackupRestoreSourcesViewModel;
import com.albevo.wavetvplayer.R;

import java.util.Collections;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import app.callbacks2.ForwardingCallback;
import app.epg3.DeferredAction;
import app.focus.SwitchObserver;
import app.playlist.CloudSyncState;
import app.tasks.CacheWarmupTask;

/**
 * Backup/Restore UI controller. Wraps BackupRestoreSourcesViewModel with
 * dialogs for the SMB picker, the storage chooser and listing progress.
 */
public final class BackupRestoreController implements androidx.lifecycle.DefaultLifecycleObserver {
  public final FragmentActivity activity;
  public final androidx.fragment.app.FragmentManager fragmentManager;
  public final BackupRestoreSourcesViewModel viewModel;
  public final androidx.lifecycle.LifecycleOwner lifecycleOwner;
  /**
   * Receives the chosen backup Uri from ChannelChoiceListener, and only while canShowUi holds.
   */
  public final Consumer onResult;
  public final Consumer onAction;
  /**
   * Optional; when non-null, ActionRunnable mode 4 runs it in place of the backup file listing.
   */
  public final Runnable onDone;
  /**
   * Bound to the main looper so posted steps run on the UI thread; onDestroy clears every pending
   * message on it.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * The chooser dialog currently held; showStorageChoice dismisses any previous one before
   * replacing it, so at most one is kept.
   */
  public androidx.appcompat.app.AlertDialog dialog;
  /**
   * Non-null while a listing is shown; its presence blocks a second listing and the storage
   * chooser.
   */
  public BlockingOperationDialog progressDialog;
  /**
   * Id of the latest listing request, copied from the view model counter; reset to 0 on destroy.
   */
  public long requestId;
  public boolean destroyed;

  public BackupRestoreController(
          FragmentActivity activity,
          androidx.fragment.app.FragmentManager fragmentManager,
          androidx.lifecycle.LifecycleOwner lifecycleOwner,
          androidx.lifecycle.ViewModelStoreOwner viewModelStoreOwner,
          Consumer onAction,
          Consumer onResult,
          Runnable onDone) {
    this.activity = activity;
    this.fragmentManager = fragmentManager;
    this.lifecycleOwner = lifecycleOwner;
    this.onAction = onAction;
    this.onResult = onResult;
    this.onDone = onDone;

    androidx.lifecycle.ViewModelStore viewModelStore = viewModelStoreOwner.getViewModelStore();
    // Mirrors how ViewModelProvider picks its defaults: an owner offering a default factory also
    // supplies the creation extras, otherwise NewInstanceFactory and empty extras are used.
    boolean hasDefaults = viewModelStoreOwner instanceof androidx.lifecycle.HasDefaultViewModelProviderFactory;
    androidx.lifecycle.ViewModelProvider.Factory factory;
    if (hasDefaults) {
      factory = ((androidx.lifecycle.HasDefaultViewModelProviderFactory) viewModelStoreOwner).getDefaultViewModelProviderFactory();
    } else {
      factory = androidx.lifecycle.ViewModelProvider.NewInstanceFactory.getInstance();
    }
    androidx.lifecycle.viewmodel.CreationExtras extras;
    if (hasDefaults) {
      extras = ((androidx.lifecycle.HasDefaultViewModelProviderFactory) viewModelStoreOwner).getDefaultViewModelCreationExtras();
    } else {
      extras = androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }
    androidx.lifecycle.ViewModelProvider provider = new androidx.lifecycle.ViewModelProvider(viewModelStore, factory, extras);
    KClass kotlinClass = JvmClassMappingKt.getKotlinClass(BackupRestoreSourcesViewModel.class);
    String qualifiedName = kotlinClass.getQualifiedName();
    // A null qualified name means a local or anonymous class; the throw null after the helper
    // keeps control from reaching get with a null key.
    if (qualifiedName == null) {
      com.google.protobuf.ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
      throw null;
    }
    // Builds the same key ViewModelProvider uses for get(Class), so any other caller fetching this
    // view model from the same store gets this same instance.
    viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), BackupRestoreSourcesViewModel.class);
    // Observing with lifecycleOwner means updates arrive only while it is at least STARTED, and
    // the observer is dropped when it is destroyed.
    viewModel.statusLiveData.observe(lifecycleOwner, new SwitchObserver(this, 1));
    // This registration is what makes onDestroy below run.
    lifecycleOwner.getLifecycle().addObserver(this);
  }

  /** Show the SMB backup destination dialog. */
  public void showBackupDestinationPicker() {
    // Showing a DialogFragment after state is saved throws IllegalStateException, hence the
    // isStateSaved check.
    if (!canShowUi() || fragmentManager.isStateSaved()) return;
    ForwardingCallback callback = new ForwardingCallback(this, 5);
    // The listener is set again on every call, replacing any earlier one for this key, so results
    // reach this controller even when the dialog already exists.
    fragmentManager.setFragmentResultListener("backup_smb_destination_selected", lifecycleOwner, callback);
    // The tag lookup keeps a second dialog from stacking when one with this tag is already
    // attached.
    if (fragmentManager.findFragmentByTag("backup_smb_destination_selected") == null) {
      RecordingSmbDialogFragment frag = new RecordingSmbDialogFragment();
      Bundle args = new Bundle();
      args.putBoolean("backup_destination", true);
      args.putBoolean("restore_source", true);
      frag.setArguments(args);
      frag.show(fragmentManager, "backup_smb_destination_selected");
    }
  }

  /** List backups in the background while a progress dialog is shown. */
  public void startRestoreListing(boolean includeServerPicker) {
    // A non-null progressDialog means a listing is already under way, so repeated clicks start
    // nothing.
    if (!canShowUi() || progressDialog != null) return;
    progressDialog = new BlockingOperationDialog(activity, R.string.onboarding_restore_backup, R.string.backup_restore_listing, R.drawable.ic_save);
    progressDialog.show();
    // The view model's lastBackupTime serves as a request counter: with 41 stored, this request
    // gets 42 and the field becomes 42 before the task is queued.
    long nextRequestId = viewModel.lastBackupTime + 1;
    viewModel.lastBackupTime = nextRequestId;
    try {
      viewModel.executor.execute(new DeferredAction(
              viewModel, includeServerPicker, nextRequestId, 2));
    } catch (RejectedExecutionException e) {
      // A rejected task still yields a result: an empty CloudSyncState carrying the same id is
      // posted, so the observer receives an answer for this request.
      viewModel.statusLiveData.postValue(new CloudSyncState(nextRequestId, includeServerPicker, true, true, Collections.EMPTY_LIST));
    }
    requestId = nextRequestId;
  }

  /** Show the restore storage chooser. */
  public void showStorageChoice() {
    // Refused while a listing is in progress, as well as when canShowUi fails.
    if (!canShowUi() || progressDialog != null) return;
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
    // Mode 1 opens the storage picker, mode 2 lists without the server picker and mode 3 lists
    // with it.
    ActionRunnable cloudClick = new ActionRunnable(this, 1);
    ActionRunnable local = new ActionRunnable(this, 2);
    ActionRunnable remoteManifest = new ActionRunnable(this, 3);
    CacheWarmupTask onCancel = new CacheWarmupTask(2);

    dialog = androidx.leanback.widget.GeneralHelpers.Companion.showChooserDialog(activity, R.string.onboarding_restore_backup, R.string.storage_location_smb, cloudClick, local, remoteManifest, onCancel);
  }

  /**
   * True only if the controller is not destroyed, the activity is neither finishing nor destroyed,
   * and the lifecycle is at least STARTED. The owner's lifecycle must be a LifecycleRegistry,
   * otherwise the cast throws ClassCastException.
   */
  public boolean canShowUi() {
    return !destroyed
            && !activity.isFinishing()
            && !activity.isDestroyed()
            && ((androidx.lifecycle.LifecycleRegistry) lifecycleOwner.getLifecycle()).getCurrentState().compareTo(androidx.lifecycle.Lifecycle.State.STARTED) >= 0;
  }

  @Override
  public void onDestroy(androidx.lifecycle.LifecycleOwner owner) {
    // Set first so any callback still running afterwards sees canShowUi return false.
    destroyed = true;
    requestId = 0;
    // Passing null removes every pending callback and message, which drops ActionRunnables posted
    // by ChannelChoiceListener.
    handler.removeCallbacksAndMessages(null);
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
    if (progressDialog != null) {
      progressDialog.dismissDialog();
      progressDialog = null;
    }
  }
}
