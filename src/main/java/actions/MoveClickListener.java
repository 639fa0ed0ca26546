/*
 * Click handler for the three-item section menu built by OrderClickListener. It edits the shared
 * order and hidden-key lists in place, then copies both. It saves the copies on the SyncManager
 * executor through DispatchCallback.save and attaches an ActionCompleteConsumer, which posts the
 * follow-up back to the main thread.
 */
package actions;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import app.dao.SyncManager;
import app.support.AppUtils;
import app.ui.ContentType;
import app.ui.StreamKey;

public final class MoveClickListener implements DialogInterface.OnClickListener {

	  public final Fragment fragment;
      /**
       * Same list instance that OrderDialogTask and OrderClickListener hold, so a swap here
       * changes their list too.
       */
      public final ArrayList orderedKeys;
      public final int position;
      public final ContentType mode;
      public final SyncManager repository;
      public final StreamKey session;
      public final ArrayList hiddenKeys;
      public final String key;


    public MoveClickListener(Fragment baseFragment, SyncManager syncManager, StreamKey session, int position, ArrayList orderedKeys, ArrayList hiddenKeys, String key, ContentType albumMode) {
		this.fragment = baseFragment;
      this.repository = syncManager;
      this.session = session;
      this.position = position;
      this.orderedKeys = orderedKeys;
      this.hiddenKeys = hiddenKeys;
      this.key = key;
      this.mode = albumMode;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		Fragment baseFragment = this.fragment;
      SyncManager syncManager = this.repository;
      StreamKey streamKey = this.session;
      // Returns without editing or saving when the fragment is no longer ready for this
      // SyncManager and session.
      if (!AppUtils.isFragmentReady(baseFragment, syncManager, streamKey)) {
           return;
      }
     // items 0 and 1 move the section up or down, item 2 toggles its visibility
     if (which < 2) {
          // Item 0 gives step -1 and item 1 gives +1. Example: position 0 with item 0 gives -1,
          // and the last index with item 1 gives size(); the bounds check then skips the swap, but
          // the save below still runs.
          int step = which == 0 ? -1 : 1;
            int newPosition = this.position + step;
            if (newPosition >= 0 && newPosition < this.orderedKeys.size()) {
                    Collections.swap(this.orderedKeys, this.position, newPosition);
                }
            } else if (!this.hiddenKeys.remove(this.key)) {
               this.hiddenKeys.add(this.key);
        }
        // Copying here lets the background save work on fixed lists even if the shared lists are
        // changed again before it runs.
        ArrayList orderedSnapshot = new ArrayList(this.orderedKeys);
        ArrayList hiddenSnapshot = new ArrayList(this.hiddenKeys);
        // lockMap is cast to ExecutorService and used as the executor for the save.
        CompletableFuture cf = SyncManager.runAsync((ExecutorService) this.repository.lockMap, new com.google.firebase.remoteconfig.internal.DispatchCallback(this.repository, this.session, this.mode, orderedSnapshot, hiddenSnapshot, 4)::save);
        ActionCompleteConsumer completer = new ActionCompleteConsumer(this.fragment, this.session, this.mode, this.key, this.repository);
        cf.whenComplete(completer);
        
	}

}
