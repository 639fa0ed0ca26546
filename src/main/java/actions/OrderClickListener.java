/*
 * Click handler for a row in the section-order dialog. It checks that the fragment is still ready
 * and reads the chosen section key. It then opens a second dialog, titled with that section's
 * name, with move-up, move-down and visibility items. That dialog's item clicks go to a
 * MoveClickListener and its cancel button to DialogClickHandler3.
 */
package actions;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.GeneralHelpers;
import androidx.lifecycle.LifecycleOwner;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.dao.SyncManager;
import app.epg3.DialogClickHandler3;
import app.support.AppUtils;
import app.ui.ContentType;
import app.ui.StreamKey;
import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;

public final class OrderClickListener implements DialogInterface.OnClickListener {
   public final Fragment fragment;
      /**
       * Receives the list that OrderDialogTask holds as hiddenKeys, and passes it on to
       * MoveClickListener in the hiddenKeys role.
       */
      public final ArrayList visibleKeys;
      public final ArrayList keys;
      public final ContentType mode;
      public final SyncManager repository;
      public final StreamKey session;
      public final LinkedHashMap titles;
	public OrderClickListener(Fragment baseFragment, SyncManager syncManager, StreamKey session, ArrayList keys, ArrayList visibleKeys, LinkedHashMap titles, ContentType albumMode) {
this.fragment = baseFragment;
      this.repository = syncManager;
      this.session = session;
      this.keys = keys;
      this.visibleKeys = visibleKeys;
      this.titles = titles;
      this.mode = albumMode;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		Fragment baseFragment = this.fragment;
      SyncManager syncManager = this.repository;
      StreamKey streamKey = this.session;
      if (!AppUtils.isFragmentReady(baseFragment, syncManager, streamKey)) {
           return;
      }
      // which is a position in keys because the rows were built in that order.
      String key = (String) this.keys.get(which);
       String moveUpLabel = this.fragment.getString(R.string.name_rules_action_move_up);
        String moveDownLabel = this.fragment.getString(R.string.name_rules_action_move_down);
        // The third label depends on whether the key is in visibleKeys: ui_visible when present,
        // the hidden-mode string otherwise.
        String visibilityLabel = this.fragment.getString(this.visibleKeys.contains(key) ? R.string.ui_visible : R.string.prefs_epg_action_buttons_mode_hidden);
        // MoveClickListener reads item 0 as up, 1 as down and 2 as the visibility toggle, so this
        // array must keep that order.
        CharSequence[] items = {moveUpLabel, moveDownLabel, visibilityLabel};
        LifecycleOwner viewLifecycleOwner = this.fragment.getViewLifecycleOwner();
      AlertDialog.Builder builder = DialogUtils.createBuilder(this.fragment.requireContext());
      builder.setTitle((CharSequence) this.titles.get(key));
      // which is passed as the position, so the swap happens relative to the row the user picked.
      builder.setItems(items, new MoveClickListener(this.fragment, this.repository, this.session, which, this.keys, this.visibleKeys, key, this.mode));
      builder.setNegativeButton(R.string.ui_cancel, new DialogClickHandler3(this.fragment, this.session, this.mode, key,this.repository));
      GeneralHelpers.Companion.showDialogWhileStarted(viewLifecycleOwner, DialogUtils.buildDialog(builder, null));
        
	}

}
