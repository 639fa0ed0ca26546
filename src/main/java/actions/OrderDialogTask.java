/*
 * Builds and shows the section-order dialog on the main thread. Each row is a section title plus a
 * status word, in orderedKeys order. Row clicks go to an OrderClickListener that holds the same
 * orderedKeys, hiddenKeys and titles objects, so edits made from its submenu act on these lists.
 * After showing, the row for selectedKey is preselected when it is present.
 */
package actions;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.GeneralHelpers;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.dao.SyncManager;
import app.support.AppUtils;
import app.ui.ContentType;
import app.ui.StreamKey;
import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;

public final class OrderDialogTask implements Runnable {
  public final Fragment fragment;
      public final ArrayList hiddenKeys;
      public final ContentType mode;
      public final SyncManager repository;
      public final StreamKey session;
      public final String selectedKey;
      public final ArrayList orderedKeys;
      public final LinkedHashMap titles;
	public OrderDialogTask(Fragment baseFragment, SyncManager repository, StreamKey session, ArrayList orderedKeys, LinkedHashMap titles, ArrayList hiddenKeys, ContentType albumMode, String selectedKey) {
   this.fragment = baseFragment;
      this.repository = repository;
      this.session = session;
      this.orderedKeys = orderedKeys;
      this.titles = titles;
      this.hiddenKeys = hiddenKeys;
      this.mode = albumMode;
      this.selectedKey = selectedKey;
	}

	@Override
	public final void run() {
		Fragment baseFragment = this.fragment;
      SyncManager syncManager = this.repository;
      StreamKey streamKey = this.session;
      if (!AppUtils.isFragmentReady(baseFragment, syncManager, streamKey)) {
           return;
      }
      // rows is indexed like orderedKeys; OrderClickListener relies on this and uses the clicked
      // index to read its keys.
      CharSequence[] rows = new CharSequence[this.orderedKeys.size()];
        for (int i2 = 0; i2 < this.orderedKeys.size(); i2++) {
                // Example: key "watchlist" titled "Watchlist" and present in hiddenKeys gives
                // "Watchlist · " followed by the channel_status_hidden string; a key not in
                // hiddenKeys gets the ui_visible string instead.
                rows[i2] = this.titles.get(this.orderedKeys.get(i2)) + " \u00b7 " + baseFragment.getString(this.hiddenKeys.contains(this.orderedKeys.get(i2)) ? R.string.channel_status_hidden : R.string.ui_visible);
         }
         AlertDialog.Builder builder = DialogUtils.createBuilder(this.fragment.requireContext());
         builder.setTitle(R.string.prefs_my_wave_order_title);
         OrderClickListener clk1 = new OrderClickListener(this.fragment, this.repository, this.session, this.orderedKeys, this.hiddenKeys, this.titles, this.mode);
         builder.setItems(rows, clk1);
         // With a null listener, the cancel button only closes the dialog.
         builder.setNegativeButton(R.string.ui_cancel,null);
         AlertDialog dialog = DialogUtils.buildDialog(builder, null);
          GeneralHelpers.Companion.showDialogWhileStarted(baseFragment.getViewLifecycleOwner(), dialog);
          // indexOf returns -1 when selectedKey is absent or null, which skips the preselection.
          int index = this.orderedKeys.indexOf(this.selectedKey);
            // preselect the section the user came from
            if (index >= 0) {
      dialog.getListView().setSelection(index);
          }
	}

}
