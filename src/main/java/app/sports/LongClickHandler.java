/*
 * Long-press handler shared by three kinds of target, and it consumes every long press by
 * returning true whatever happens. Kind 0 starts playback of a sports preview's current match
 * group when one is set. Kind 1 opens a rename dialog for a channel in a visibility list. Other
 * kinds post a deferred action for a group row to its list. For rows, the holder's current adapter
 * position is checked against the owning fragment's list before any item is read, so a stale row
 * does nothing.
 */
package app.sports;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import app.epg3.ChannelVisibilityViewHolder;
import app.epg3.ChannelVisibilityItem;
import app.epg3.GroupListViewHolder;
import app.ui.DialogShowListener;
import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;

/**
 * kind selects the target's type: 0 a SportsPreviewController, 1 a ChannelVisibilityViewHolder, anything
 * else a GroupListViewHolder. A mismatched target makes the cast fail.
 */
public final class LongClickHandler implements View.OnLongClickListener {
    public final int kind;
    public final Object target;

    public LongClickHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0: {
                SportsPreviewController sportsPreviewController = (SportsPreviewController) this.target;
                SportsEventMatchGroup state = sportsPreviewController.state;
                // With no match group there is nothing to play, but the press is still consumed.
                if (state != null) {
                    sportsPreviewController.startPlayback(state);
                }
                return true;
            }
            case 1: {
                ChannelVisibilityViewHolder holder = (ChannelVisibilityViewHolder) this.target;
                // The owner is cast to the fragment; when it is null the long press is swallowed
                // with no effect.
                ChannelVisibilityListFragment fragment = (ChannelVisibilityListFragment) holder.adapter.owner;
                if (fragment != null) {
                    int bindingAdapterPosition = holder.getBindingAdapterPosition();
                    ArrayList<ChannelVisibilityItem> channels = fragment.channels;
                    // getBindingAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a holder
                    // that is unbound or being removed. The range check also covers a list that
                    // shrank since binding.
                    if (bindingAdapterPosition >= 0 && bindingAdapterPosition < channels.size()) {
                        // When managing is not allowed, premium help is shown instead of the
                        // dialog. When it is allowed but isPremium is false, nothing at all
                        // happens.
                        if (!fragment.ensureManageAllowed()) {
                            fragment.showPremiumHelp();
                        } else {
                            ChannelVisibilityItem item = (ChannelVisibilityItem) channels.get(bindingAdapterPosition);
                            if (fragment.isPremium()) {
                                Context context = fragment.requireContext();
                                Context themedContext = DialogUtils.createThemedContext(0, context);
                                LayoutInflater inflater = LayoutInflater.from(themedContext);
                                // Inflated with no parent, since the dialog rather than a view
                                // group will host this view.
                                View dialogView = inflater.inflate(R.layout.dialog_custom_group_text_input, null);

                                TextInputLayout til = (TextInputLayout) dialogView.findViewById(R.id.dialogInputLayout);
                                TextInputEditText editText = (TextInputEditText) dialogView.findViewById(R.id.dialogInputEditText);
                                if (til != null) {
                                    til.setHint(fragment.getString(R.string.custom_groups_dialog_name_hint));
                                }
                                // The field starts with the current name and the cursor at its
                                // end. Both lookups above may return null if the layout lacks
                                // those ids, hence the checks.
                                if (editText != null) {
                                    editText.setText(item.name);
                                    if (editText.getText() != null) {
                                        editText.setSelection(editText.getText().length());
                                    }
                                }

                                Context builderContext = fragment.requireContext();
                                AlertDialog.Builder builder = DialogUtils.createBuilder(builderContext);
                                builder.setTitle(R.string.dialog_rename_channel);
                                // The positive button gets a null listener here. The item and its
                                // position reach only the DialogShowListener handed to
                                // buildDialog, while the cancel button and the dismiss callback
                                // get the fragment and edit text.
                                Dialog dlg = DialogUtils.buildDialog(builder.setView(dialogView)
                                        .setNegativeButton(R.string.text_annuler, new androidx.media3.ui.MultiDialogClickListener(fragment, editText, 15))
                                        .setPositiveButton(R.string.btn_renommer, null),
                                        new DialogShowListener(fragment, editText, item, bindingAdapterPosition));
                                DialogUtils.setDismissCallback(dlg, new DismissDispatcher(fragment, editText, 8));
                                dlg.show();
                            }
                        }
                    }
                }
                return true;
            }
            default: {
                GroupListViewHolder groupListViewHolder = (GroupListViewHolder) this.target;
                // Default kind: the -1 check and the range check against the fragment's items both
                // guard against a stale position.
                int bindingAdapterPosition = groupListViewHolder.getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    int adapterPosition = bindingAdapterPosition;
                    GroupListFragment object = (GroupListFragment) groupListViewHolder.adapter.source;
                    if (adapterPosition >= 0 && adapterPosition < object.items.size()) {
                        // View.post defers the action to a later turn of the main thread's message
                        // loop, after the current touch event has been handled.
                        object.recyclerView.post(new androidx.media3.effect.ViewActionTask(object, adapterPosition, 23));
                    }
                }
                return true;
            }
        }
    }
}
