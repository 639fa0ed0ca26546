/*
 * Handles a tick or untick in a multi-choice dialog by sending the matching JSON item to the model
 * as an ItemToggleTask. If the model no longer treats the target as current, the dialog is
 * dismissed and nothing else happens. Otherwise the dialog's list is disabled and the task runs
 * through model.runForSession for the target's owner. A ToggleCompletionConsumer then takes the
 * outcome, re-enabling the list or reverting the tick.
 */
package actions;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import app.dao.SyncManager;
import app.ui.StreamKey;

import app.tasks.ItemToggleTask;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Multi-choice listener that disables the list and runs the toggled item's change on the model's executor.
 */
public final class MultiChoiceToggleListener
    implements DialogInterface.OnMultiChoiceClickListener {
  public final SyncManager model;
  public final StreamKey target;
  public final List items;
  public final Fragment fragment;

  public MultiChoiceToggleListener(SyncManager model, StreamKey target, List items, Fragment fragment) {
    this.model = model;
    this.target = target;
    this.items = items;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
    SyncManager model = this.model;
    StreamKey target = this.target;
    if (!model.isCurrent(target)) {
      dialog.dismiss();
      return;
    }

    AlertDialog alertDialog = (AlertDialog) dialog;
    android.widget.ListView recycleListView = alertDialog.getListView();
    android.widget.ListView listView = recycleListView;

    // The list stays disabled until the posted completion task re-enables it, so rows cannot be
    // toggled again while a change is running.
    recycleListView.setEnabled(false);
    long ownerId = target.ownerId;
    // which indexes items directly, so items must be in the same order as the dialog rows.
    JSONObject jsonObject = (JSONObject) items.get(which);
    // Checking runs on model.pool; unchecking runs on model.lockMap cast to an executor.
    ExecutorService executor = isChecked ? model.pool : (ExecutorService) model.lockMap;
    CompletableFuture completable =
        model.runForSession(
            executor, ownerId, new ItemToggleTask(model, jsonObject, isChecked));
    ToggleCompletionConsumer toggleCompletionConsumer =
        new ToggleCompletionConsumer(fragment, model, target, listView, which, isChecked);
    // The consumer receives the row index and the requested state so it can revert that one row if
    // the task fails.
    completable.whenComplete(toggleCompletionConsumer);
  }
}
