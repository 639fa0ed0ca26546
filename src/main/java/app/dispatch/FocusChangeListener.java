/*
 * Reacts to focus gained or lost on views across many screens, with one listener class covering
 * them all. The int passed at construction picks a branch of onFocusChange. That branch casts the
 * stored target to the one type it expects, so a kind paired with a target of another type throws
 * ClassCastException on the first focus change. Branches mirror focus into the selected state of
 * views, scale the focused view, hide the keyboard or cursor when focus leaves a field, push the
 * focused position into an adapter, or post work to run later on a view.
 */
package app.dispatch;

import android.view.View;

import app.ui.adapter.NameRuleViewHolder;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.epg3.ActorDetailsRunnable;
import app.epg3.ChannelVisibilityViewHolder;
import app.epg3.FavoriteChannelViewHolder;
import app.epg3.AssignmentListFocusRunnable;
import app.epg3.GroupHeaderViewHolder;
import app.epg3.GroupItemViewHolder;
import app.epg3.SidebarItemHolder;
import app.grid.GridStateTask;
import app.grid.RowGridOverlay;
import app.sports.SportsOptionAdapter;
import app.sports.OptionsAdapter;
import app.sports.SportsOptionViewHolder;
import app.sports.SportsFragmentAction;
import app.ui.MyWaveOrderViewHolder;
import app.ui.adapter.MixedRowAdapter;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.onboarding.slides.IdConnectionFragment;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment;
import com.albevo.wavetvplayer.R;

import kotlin.text.Regex;

/**
 * The listener keeps no mutable state of its own beyond the two final fields, so one instance can
 * serve several views as long as each view suits the branch chosen by kind.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    /**
     * Selects the branch in onFocusChange; values without a case label of their own, such as 8 to
     * 10, go to the default branch.
     */
    public final int kind;
    /**
     * The object the chosen branch works on; its runtime type must be the one that kind casts to.
     */
    public final Object target;

    /**
     * Target comes first and kind second here, the reverse of KeyListener's (kind, target, flag)
     * constructor.
     */
    public FocusChangeListener(Object obj, int i) {
        kind = i;
        target = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        // Each kind belongs to one type of target object
        final int currentKind = kind;
        final Object source = target;
        switch (currentKind) {
            case 11:
                final boolean ruleFocused = flag;
                ((NameRuleViewHolder) source).getOriginalView().setSelected(ruleFocused);
                return;
            // Although written second, default runs only when kind matches no case label, and it
            // treats the target as a GroupItemViewHolder: the focused view and its title, when
            // present, both take the focus state as their selected state.
            default:
                final boolean itemFocused = flag;
                final View itemView = view;
                GroupItemViewHolder groupItemHolder = (GroupItemViewHolder) source;
                itemView.setSelected(itemFocused);
                TextView itemLabel = groupItemHolder.titleView;
                if (itemLabel != null) {
                    itemLabel.setSelected(itemFocused);
                }
                return;

            case 28:
                final boolean favoriteFocused = flag;
                final View favoriteView = view;
                FavoriteChannelViewHolder favoriteHolder = (FavoriteChannelViewHolder) source;
                // Focus grows the view to 106% over 150 ms and losing it animates back to full
                // size; each call starts from the current scale, so a quick focus change reverses
                // the animation midway.
                if (favoriteFocused)
                    favoriteView.animate().scaleX(1.06F).scaleY(1.06F).setDuration(150L).start();
                else
                    favoriteView.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150L).start();
                // channelName and programTitle must be non-null here, unlike the null-checked
                // title in the default branch.
                favoriteHolder.channelName.setSelected(favoriteFocused);
                favoriteHolder.programTitle.setSelected(favoriteFocused);
                return;

            case 27:
                final boolean headerFocused = flag;
                ((GroupHeaderViewHolder) source).nameView.setSelected(headerFocused);
                return;

            case 26:
                final boolean buttonFocused = flag;
                Regex regex = EpgFragment.FILTER_REGEX;
                ((Button) source).setSelected(buttonFocused);
                return;

            case 25:
                final boolean listSearchFocused = flag;
                final View searchField = view;
                EpgChannelAssignmentListFragment listFragment = (EpgChannelAssignmentListFragment) source;
                // The branch reads and replaces the fragment's pendingSearchRunnable field, which
                // holds at most one delayed task posted on this field.
                AssignmentListFocusRunnable pendingTask = listFragment.pendingSearchRunnable;
                // On focus gain any task left by an earlier focus loss is cancelled before it
                // runs, and the caret is put after the last character so typing appends.
                if (listSearchFocused) {
                    if (pendingTask != null) {
                        searchField.removeCallbacks(pendingTask);
                        listFragment.pendingSearchRunnable = null;
                    }
                    ((EditText) searchField).setCursorVisible(true);
                    EditText searchText = (EditText) searchField;
                    if (searchText.getText() != null) {
                        searchText.setSelection(searchText.getText().length());
                    }
                    ((EditText) searchField).setCursorVisible(true);
                } else {
                    // On focus loss an older pending task is cancelled first, so only the latest
                    // loss is acted on; the new task runs 120 ms later unless focus returns before
                    // then and cancels it.
                    if (pendingTask != null) {
                        searchField.removeCallbacks(pendingTask);
                    }
                    listFragment.pendingSearchRunnable = new AssignmentListFocusRunnable(listFragment, searchField, 1);
                    searchField.postDelayed(listFragment.pendingSearchRunnable, 120L);
                }
                return;

            case 24:
                final boolean rowFocused = flag;
                MixedRowAdapter mixedRowAdapter = (MixedRowAdapter) source;
                // Focus entering a row closes an open search. The flag is cleared before
                // updateSelectionStates runs, then the keyboard is hidden and the panel fades out.
                // primary must be an EpgChannelAssignmentEditorFragment.
                if (rowFocused) {
                    EpgChannelAssignmentEditorFragment editorFragment = (EpgChannelAssignmentEditorFragment) mixedRowAdapter.primary;
                    // The null check on candidateSearchControls keeps fadeOut from receiving a
                    // null panel; when it is null the search flag stays set.
                    if (editorFragment.searchVisible && editorFragment.candidateSearchControls != null) {
                        editorFragment.searchVisible = false;
                        editorFragment.updateSelectionStates();
                        editorFragment.hideKeyboardFor(editorFragment.candidateSearchEdit, false);
                        EpgChannelAssignmentEditorFragment.fadeOut(editorFragment.candidateSearchControls);
                    }
                }
                return;

            case 23:
                final boolean radioFocused = flag;
                RadioButton radioButton = (RadioButton) source;
                // Focusing a radio button checks it, so moving with the D-pad selects options;
                // losing focus leaves the check in place, and an already checked button is not
                // touched.
                if (radioFocused && !radioButton.isChecked())
                    radioButton.setChecked(true);
                return;

            case 22:
                final boolean editorFocused = flag;
                EpgChannelAssignmentEditorFragment assignmentEditor = (EpgChannelAssignmentEditorFragment) source;
                // Same close-search steps as kind 24, but the target is the editor fragment itself
                // instead of being reached through an adapter's primary.
                if (editorFocused && assignmentEditor.searchVisible && assignmentEditor.candidateSearchControls != null) {
                    assignmentEditor.searchVisible = false;
                    assignmentEditor.updateSelectionStates();
                    assignmentEditor.hideKeyboardFor(assignmentEditor.candidateSearchEdit, false);
                    EpgChannelAssignmentEditorFragment.fadeOut(assignmentEditor.candidateSearchControls);
                }
                return;

            case 21:
                final boolean editTextFocused = flag;
                // Only the loss of focus is handled: the cursor is hidden, and this branch does
                // not show it again on focus gain.
                if (!editTextFocused) {
                    EditText plainEditText = (EditText) source;
                    plainEditText.setCursorVisible(false);
                }
                return;

            case 20:
                final boolean playlistFieldFocused = flag;
                final View playlistField = view;
                EditPlaylistActivity editPlaylistActivity = (EditPlaylistActivity) source;
                int playlistFlags = EditPlaylistActivity.DEFAULT_INT;
                // The keyboard is hidden when focus leaves the field.
                if (!playlistFieldFocused)
                    editPlaylistActivity.hideKeyboard(playlistField);
                return;

            case 19:
                ((DirectUrlFragment) source).getString(R.string.text_unknown_id);
                try {
                    view.getResources().getResourceEntryName(view.getId());
                } catch (Exception ignored) {
                }
                return;

            case 18:
                final boolean channelFocused = flag;
                // Selected state follows focus exactly in both directions, as in kind 27.
                TextView channelName = ((ChannelVisibilityViewHolder) source).nameView;
                if (channelFocused) {
                    channelName.setSelected(true);
                } else {
                    channelName.setSelected(false);
                }
                return;

            case 17:
                final boolean sidebarFocused = flag;
                final View sidebarView = view;
                SidebarItemHolder sidebarItemHolder = (SidebarItemHolder) source;
                // Same pattern as the default branch, with playlistTitle as the optional label.
                sidebarView.setSelected(sidebarFocused);
                TextView sidebarLabel = sidebarItemHolder.playlistTitle;
                if (sidebarLabel != null) {
                    sidebarLabel.setSelected(sidebarFocused);
                }
                return;

            case 16:
                final boolean profileFieldFocused = flag;
                final View profileField = view;
                AddEditProfileActivity addEditProfileActivity = (AddEditProfileActivity) source;
                int profileFlags = AddEditProfileActivity.defaultIndex;
                // As in kind 20, the keyboard is hidden only when the field loses focus; gaining
                // focus does not show it.
                if (!profileFieldFocused)
                    addEditProfileActivity.hideKeyboard(profileField, false);
                return;

            case 15:
                final boolean actorFocused = (flag);
                final ActorDetailsActivity actorDetailsActivity = (ActorDetailsActivity) source;
                // The post happens only on focus gain when no descendant of creditsList holds
                // focus or the list itself holds it, and only when both the list and
                // sectionsListAdapter exist.
                View focusedChild = actorDetailsActivity.creditsList.findFocus();
                if (actorFocused && (focusedChild == null || focusedChild == actorDetailsActivity.creditsList)) {
                    View creditsList = actorDetailsActivity.creditsList;
                    if (creditsList != null && actorDetailsActivity.sectionsListAdapter != null) {
                        // post defers ActorDetailsRunnable kind 1 to the view's message queue, so
                        // it runs after the current focus change finishes rather than inside it.
                        creditsList.post(new ActorDetailsRunnable(actorDetailsActivity, 1));
                    }
                }
                return;

            case 14:
                final boolean gridFocused = flag;
                RowGridOverlay rowGridOverlay = (RowGridOverlay) source;
                if (gridFocused) {
                    // GridStateTask kind 1 is posted rather than run directly, so it runs after
                    // the focus change completes; focus loss posts nothing.
                    rowGridOverlay.recyclerView.post(new GridStateTask(rowGridOverlay, 1));
                }
                return;

            case 13:
                final boolean urlFieldFocused = flag;
                final View urlField = view;
                ServerUrlEditorDialogFragment serverUrlEditor = (ServerUrlEditorDialogFragment) source;
                // Keyboard is hidden on focus loss only, with false as the second argument as in
                // kind 16.
                if (!urlFieldFocused)
                    serverUrlEditor.hideKeyboard(urlField, false);
                return;

            case 12:
                final boolean idFieldFocused = flag;
                IdConnectionFragment idConnectionFragment = (IdConnectionFragment) source;
                if (!idFieldFocused) {
                    String url = kotlin.collections.unsigned.CommonHelpers.trimmedText(idConnectionFragment.serverUrlEdit);
                    if (!url.isEmpty() && !url.startsWith("http://") && !url.startsWith("https://")) {
                        idConnectionFragment.serverUrlEdit.setText("http://".concat(url));
                    }
                }
                return;

            case 7:
                final boolean subscriptionFocused = flag;
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) source;
                // Gaining focus hides the cursor of fireCodeInput, whichever view received focus;
                // losing focus changes nothing.
                if (subscriptionFocused) {
                    subscriptionActivity.fireCodeInput.setCursorVisible(false);
                } else {
                    int subscriptionFlags = SubscriptionActivity.FLAGS;
                }
                return;

            case 6:
                final boolean sportsOptionFocused = flag;
                SportsOptionViewHolder sportsOptionHolder = (SportsOptionViewHolder) source;
                if (sportsOptionFocused) {
                    // getBindingAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the
                    // holder has no bound position, for example during removal, and that case is
                    // skipped so no invalid index reaches the adapter.
                    int sportsPosition = sportsOptionHolder.getBindingAdapterPosition();
                    if (sportsPosition != -1)
                        sportsOptionHolder.adapter.setSelectedIndex(sportsPosition);
                }
                return;

            case 5:
                final boolean optionFocused = flag;
                SportsOptionAdapter.OptionViewHolder optionHolder = (SportsOptionAdapter.OptionViewHolder) source;
                if (optionFocused) {
                    int optionPosition = optionHolder.getBindingAdapterPosition();
                    if (optionPosition != -1)
                        optionHolder.getOwner().setSelectedPosition(optionPosition);
                }
                return;

            case 4:
                final boolean optionsFocused = flag;
                OptionsAdapter optionsAdapter = (OptionsAdapter) source;
                // Focus gain runs the action stored in ref2, which must be a SportsFragmentAction;
                // focus loss does nothing.
                if (optionsFocused)
                    ((SportsFragmentAction) optionsAdapter.ref2).invoke();
                return;

            case 3:
                final boolean orderFocused = flag;
                ((MyWaveOrderViewHolder) source).nameView.setSelected(orderFocused);
                return;

            case 2:
                final boolean cardFocused = flag;
                PersonViewHolder cardHolder = (PersonViewHolder) source;
                // Focused cards animate to 108% and unfocused ones back to 100% over 150 ms, on
                // the holder's itemView rather than on the view passed in.
                float scale = 1;
                if (cardFocused)
                    scale = 1.08F;
                cardHolder.getClass();
                cardHolder.itemView.animate().scaleX(scale).scaleY(scale).setDuration(150L).start();
                return;

            case 1:
                final boolean statusFocused = flag;
                MyWaveCardHolder statusHolder = (MyWaveCardHolder) source;
                // focusScaler receives the focus state with true as its second argument, and the
                // title's selected state follows focus as well.
                statusHolder.focusScaler.updateFocus(statusFocused, true);
                statusHolder.titleView.setSelected(statusFocused);
                return;

            case 0:
                final boolean highlightFocused = flag;
                ((MyWaveSearchCardHolder) source).focusScaler.updateFocus(highlightFocused, true);
                return;
        }
    }
}
