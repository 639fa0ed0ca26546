/*
 * Handles clicks on a channel visibility management screen, with the action chosen at
 * construction. Action 0 toggles hidden channels, actions 1 and 2 ask for confirmation before
 * resetting the order or the names, and any other value cycles the group's sort order. Every
 * action first calls ensureManageAllowed on the fragment and shows premium help when it refuses.
 * Dialog buttons and dismissal are routed back to the fragment through listener objects tagged
 * with their own action numbers.
 */
package app.epg3;

import android.app.Dialog;
import android.view.View;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilitySortViewModel;
import com.albevo.wavetvplayer.R;

import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;


public final class ChannelVisibilityClickListener implements View.OnClickListener {
   public final int action;

   public final ChannelVisibilityListFragment fragment;

   public  ChannelVisibilityClickListener(ChannelVisibilityListFragment f, int action1) {
      this.action = action1;
      this.fragment = f;
   }

   @Override
   public final void onClick(View view) {
      switch (this.action) {


         case 0:
            ChannelVisibilityListFragment toggleHost = fragment;

            if (toggleHost.ensureManageAllowed()) {
               // An empty channel list, or a toggle already marked busy, makes the click do
               // nothing.
               if (!toggleHost.channels.isEmpty() && !toggleHost.busy) {
                  // hasHidden is read before the busy flag is raised, so the background task
                  // receives the state seen at click time. The flag and the refreshed button block
                  // further toggles until busy is cleared.
                  boolean hasHidden = toggleHost.hasHiddenChannels();
                  toggleHost.busy = true;
                  toggleHost.updateToggleButton();
                  toggleHost.executor.execute(new ChannelVisibilityTask(toggleHost, hasHidden, 0));
               }

            } else {
               toggleHost.showPremiumHelp();
            }
            break;

         case 1:
            ChannelVisibilityListFragment orderHost = fragment;
            if (orderHost.ensureManageAllowed()) {
               // With no channels, no confirmation dialog is shown.
               if (!orderHost.channels.isEmpty()) {
                  DialogUtils.createThemedDialog(0, orderHost.requireContext());
                  AlertDialog.Builder builder = DialogUtils.createBuilder(orderHost.requireContext());
                  builder.setTitle(R.string.dialog_reset_order_title);
                  builder.setMessage(R.string.dialog_reset_order_message);
                  Dialog dialog = DialogUtils.buildDialog(builder
                          .setPositiveButton(R.string.btn_confirmer, new ChannelDialogClickListener(orderHost, 0))
                          .setNegativeButton(R.string.text_annuler, new ChannelDialogClickListener(orderHost, 1)), null);
                  DialogUtils.setDismissCallback(dialog, new ChannelVisibilityDismissListener(orderHost, 0));
                  dialog.show();
               }

            } else {
               orderHost.showPremiumHelp();
            }
            break;

         case 2:
            ChannelVisibilityListFragment namesHost = fragment;
            if (namesHost.ensureManageAllowed()) {
               if (!namesHost.channels.isEmpty()) {
                  DialogUtils.createThemedDialog(0, namesHost.requireContext());
                  AlertDialog.Builder builder = DialogUtils.createBuilder(namesHost.requireContext());
                  builder.setTitle(R.string.dialog_reset_names_title);
                  builder.setMessage(R.string.dialog_reset_names_message);
                  Dialog dialog = DialogUtils.buildDialog(builder
                          .setPositiveButton(R.string.btn_confirmer, new ChannelDialogClickListener(namesHost, 2))
                          .setNegativeButton(R.string.text_annuler, new ChannelDialogClickListener(namesHost, 3)), null);
                  DialogUtils.setDismissCallback(dialog, new ChannelVisibilityDismissListener(namesHost, 1));
                  dialog.show();
               }

            } else {
               namesHost.showPremiumHelp();
            }
            break;

         default:
            ChannelVisibilityListFragment sortHost = fragment;
            if (sortHost.ensureManageAllowed()) {
               ChannelVisibilitySortViewModel model = sortHost.sortViewModel;
               if (model != null) {
                  // Sort state is kept per group id in the view model, and setting the live data
                  // value notifies its observers.
                  androidx.lifecycle.MutableLiveData state = (androidx.lifecycle.MutableLiveData) model.getOrCreateGroupState(sortHost.groupId);
                  SortOrder current = (SortOrder)state.getValue();
                  SortOrder next = SortOrder.ALPHA_DESC;
                  SortOrder ascending = SortOrder.ALPHA_ASC;
                  // Cycles the sort order: ascending, descending, none
                  if (current != ascending) {
                     if (current == next) {
                        next = SortOrder.NONE;
                     } else {
                        next = ascending;
                     }
                  }

                  state.setValue(next);
               }

            } else {
               sortHost.showPremiumHelp();
            }
      }
   }
}
