/*
 * One RecyclerView adapter serves six kinds of list, fixed by viewType at construction: 0 existing
 * EPG source options, 1 auto-assignment proposals, 2 channel assignment rows, 3 advanced EPG
 * sources, 4 reorderable favorite channels, and 5 or any other value update report items. Each
 * override switches on viewType, casts owner to the matching fragment, activity or ArrayList, and
 * reads that object's fields for counts and row data. For favorites, moveItem and selectItem keep
 * the fragment's selectedIndex and orderChanged in step. Releasing a row that was moved calls
 * schedulePreload, which passes the active user and playlist ids to a background task.
 */
package app.ui2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.FavoriteChannelsFragment;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.entity.UpdateReportItemEntity;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Locale;

import app.epg3.ActiveItem;
import app.epg3.AssignmentViewHolder;
import app.epg3.EpgClickListener;
import app.epg3.EpgSourceClickListener;
import app.epg3.GroupHeaderViewHolder;
import app.epg3.MultiActionClickListener;
import app.epg3.ProposalViewHolder;
import app.epg3.SourceViewHolder;
import app.epg3.SwitchCheckListener;

import app.core.AppUtils;
import app.core.BackgroundExecutor;
import app.core.FontApplier;
import app.model.ChannelAssignment;
import app.model.ChannelProposal;
import app.content.SearchFilter;
import app.playback.DialogStyler;
import app.theme2.ThemeHelper;
import app.util.Strings;
import ui.DialogUtils;

/**
 * Raw adapter whose rows all come from owner, so the ViewHolder types handed to it must match the
 * kind built here.
 */
public final class MultiTypeAdapter extends RecyclerView.Adapter {
    /**
     * Picks the row kind for the whole adapter. It is not getItemViewType, so every row in one
     * adapter uses the same layout and holder class.
     */
    public final int viewType;
    /**
     * Must have the type that viewType casts to. A mismatch fails with ClassCastException at the
     * first count or bind.
     */
    public final Object owner;

    /**
     * Update report adapter (kind 5) over a new, empty list, so getItemCount returns 0 until that
     * list gains items.
     */
    public MultiTypeAdapter() {
        viewType = 5;
        owner = new ArrayList<>();
    }

    /**
     * Generic form. For example, kind 2 needs an EpgChannelAssignmentListFragment as owner, and
     * kind 3 needs an EpgSourcesAdvancedActivity.
     */
    public MultiTypeAdapter(Object owner, int viewType) {
        this.viewType = viewType;
        this.owner = owner;
    }

    /**
     * Favorites adapter (kind 4). Stable ids come from channel ids in getItemId, so rows keep
     * their identity while they are moved.
     */
    public MultiTypeAdapter(FavoriteChannelsFragment fragment) {
        viewType = 4;
        owner = fragment;
        // RecyclerView rejects this call once observers are registered, so it must stay in the
        // constructor.
        setHasStableIds(true);
    }

    /**
     * Moves one favorite channel and keeps it selected. Negative, out-of-range or equal indices
     * return with no change: with 5 channels, a move from 4 to 5 does nothing.
     */
    public static void moveItem(MultiTypeAdapter adapter, int from, int to) {
        FavoriteChannelsFragment favoriteChannelsFragment = (FavoriteChannelsFragment) adapter.owner;
        if (from < 0 || to < 0 || from >= favoriteChannelsFragment.channels.size() || to >= favoriteChannelsFragment.channels.size() || from == to) {
            return;
        }
        // After the removal, later indices shift down by one, so inserting at to puts the item
        // exactly at its final place. For example, [A,B,C,D] moved from 0 to 2 gives [B,C,A,D].
        ChaineTVEntity chaineTVEntity = favoriteChannelsFragment.channels.remove(from);
        favoriteChannelsFragment.channels.add(to, chaineTVEntity);
        adapter.notifyItemMoved(from, to);
        // The selection follows the moved item. orderChanged marks the new order as unsaved, so
        // releasing this row in selectItem triggers schedulePreload.
        favoriteChannelsFragment.selectedIndex = to;
        favoriteChannelsFragment.orderChanged = true;
        // Rebinds every row between the two positions so their 1-based numbers refresh. A move
        // from 1 to 4 rebinds 4 rows starting at position 1.
        adapter.notifyItemRangeChanged(Math.min(from, to), Math.abs(from - to) + 1);
        adapter.notifyItemChanged(to);
        // Posted to the recycler view's queue, so it runs after the notifications above have been
        // handed to the view.
        favoriteChannelsFragment.recyclerView.post(new androidx.media3.effect.ViewActionTask(adapter, to, 20));
    }

    /**
     * A tap on an unselected row selects it, and a tap on the selected row releases it. -1 is
     * RecyclerView's no-position value and is ignored.
     */
    public static void selectItem(MultiTypeAdapter adapter, int position) {
        FavoriteChannelsFragment favoriteChannelsFragment = (FavoriteChannelsFragment) adapter.owner;
        if (position == -1) {
            return;
        }
        int previous = favoriteChannelsFragment.selectedIndex;
        if (previous != position) {
            favoriteChannelsFragment.selectedIndex = position;
            // A fresh selection starts with no reorder pending.
            favoriteChannelsFragment.orderChanged = false;
            // -1 means nothing was selected before. Otherwise the old row is rebound so it drops
            // its selected marker.
            if (previous != -1) {
                adapter.notifyItemChanged(previous);
            }
            adapter.notifyItemChanged(position);
            GroupManagementFragment groupManagementFragment = favoriteChannelsFragment.parentGroupFragment;
            if (groupManagementFragment != null) {
                // true tells the parent group screen that a row is now selected, so it can show
                // the matching help.
                groupManagementFragment.updateHelpText(true);
                return;
            }
            return;
        }
        // Selecting the same item again releases it and saves the order if it was moved.
        if (favoriteChannelsFragment.orderChanged) {
            adapter.schedulePreload();
        }
        // Release: the row is no longer selected and nothing is left pending.
        favoriteChannelsFragment.selectedIndex = -1;
        favoriteChannelsFragment.orderChanged = false;
        adapter.notifyItemChanged(position);
        GroupManagementFragment groupManagementFragment2 = favoriteChannelsFragment.parentGroupFragment;
        if (groupManagementFragment2 != null) {
            // false tells the parent that no row is selected now.
            groupManagementFragment2.updateHelpText(false);
        }
    }

    /**
     * Reads the active user and playlist ids and passes them, with this adapter, to a background
     * task. requireContext throws IllegalStateException if the fragment is not attached.
     */
    public void schedulePreload() {
        FavoriteChannelsFragment favoriteChannelsFragment = (FavoriteChannelsFragment) this.owner;
        long userId = account.SessionManager.getInstance(favoriteChannelsFragment.requireContext()).getActiveUserId();
        long playlistId = account.SessionManager.getInstance(favoriteChannelsFragment.requireContext()).getActivePlaylistId();
        BackgroundExecutor.execute(new androidx.media3.exoplayer.source.preload.BackgroundTask(5, userId, playlistId, this));
    }

    /**
     * Row count is the size of owner's list for the current kind. The default branch treats owner
     * itself as the list.
     */
    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
                return ((EditEpgSourceDialogFragment) this.owner).existingSources.size();
            case 1:
                return ((EpgChannelAssignmentGroupAutoFragment) this.owner).proposals.size();
            case 2:
                return ((EpgChannelAssignmentListFragment) this.owner).filteredChannels.size();
            case 3:
                return ((EpgSourcesAdvancedActivity) this.owner).sourceEntries.size();
            case 4:
                return ((FavoriteChannelsFragment) this.owner).channels.size();
            default:
                return ((ArrayList) this.owner).size();
        }
    }

    /**
     * Favorites return the channel id, and a position outside the list returns -1 (RecyclerView's
     * no-id value). Other kinds fall back to the base adapter.
     */
    @Override
    public long getItemId(int i) {
        ArrayList arrayList;
        switch (this.viewType) {
            case 4:
                arrayList = ((FavoriteChannelsFragment) this.owner).channels;
                if (i < 0 || i >= arrayList.size()) {
                    return -1L;
                }
                return ((ChaineTVEntity) arrayList.get(i)).id;
            default:
                return super.getItemId(i);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch (this.viewType) {
            case 0:
                ExistingOptionHolder existingOptionHolder = (ExistingOptionHolder) viewHolder;
                EditEpgSourceDialogFragment editEpgSourceDialogFragment = (EditEpgSourceDialogFragment) this.owner;
                ArrayList list = editEpgSourceDialogFragment.existingSources;
                SourceOption option = (SourceOption) list.get(i);
                // The title falls back from primaryName to alternateName to label. With a blank
                // primary and alternate "X", the title is "X", and label still shows as the URL
                // line.
                String title = EditEpgSourceDialogFragment.isNotBlank(option.primaryName) ? option.primaryName : EditEpgSourceDialogFragment.isNotBlank(option.alternateName) ? option.alternateName : option.label;
                // Exactly the row at selectedExistingPosition gets the activated, selected and
                // check-icon state. Every other row is reset, so recycled rows lose any old
                // highlight.
                boolean isSelected = i == editEpgSourceDialogFragment.selectedExistingPosition;
                existingOptionHolder.titleView.setText(title);
                existingOptionHolder.urlView.setText(option.label);
                existingOptionHolder.itemView.setActivated(isSelected);
                existingOptionHolder.itemView.setSelected(isSelected);
                existingOptionHolder.selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                // Layout direction 1 is right-to-left. Horizontal focus then always moves toward
                // the existing-source control on screen, whichever side it sits on.
                boolean isRtl = existingOptionHolder.itemView.getResources().getConfiguration().getLayoutDirection() == 1;
                existingOptionHolder.itemView.setNextFocusLeftId(isRtl ? -1 : R.id.rbDialogExistingSource);
                existingOptionHolder.itemView.setNextFocusRightId(isRtl ? R.id.rbDialogExistingSource : -1);
                // Only the last row sends down-focus to the save button. -1 leaves the default
                // focus search.
                existingOptionHolder.itemView.setNextFocusDownId(i == list.size() - 1 ? R.id.btnDialogSave : -1);
                existingOptionHolder.itemView.setOnClickListener(new app.dispatch.ClickHandler(this, existingOptionHolder, 25));
                // Clears any focus listener left on a reused row.
                existingOptionHolder.itemView.setOnFocusChangeListener(null);
                return;
            case 1:
                ProposalViewHolder proposalViewHolder = (ProposalViewHolder) viewHolder;
                EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment = (EpgChannelAssignmentGroupAutoFragment) this.owner;
                ActiveItem activeItem = epgChannelAssignmentGroupAutoFragment.proposals.get(i);
                ChannelProposal proposal = activeItem.entry;
                TextView channelNameView = proposalViewHolder.channelName;
                View manualButton = proposalViewHolder.manualButton;
                TextView sourceChipView = proposalViewHolder.sourceChip;
                TextView currentView = proposalViewHolder.current;
                TextView suggestedView = proposalViewHolder.suggested;
                TextView reasonView = proposalViewHolder.reason;
                Button acceptButton = proposalViewHolder.acceptButton;
                channelNameView.setText(proposal.name);
                // A negative confidence is shown as 0.
                proposalViewHolder.confidence.setText(epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_group_auto_confidence_format, Integer.valueOf(Math.max(0, proposal.confidence))));
                currentView.setText(epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_group_auto_current_format, TextUtils.isEmpty(proposal.currentEpgId) ? "-" : proposal.currentEpgId));
                if (!TextUtils.isEmpty(proposal.suggestedEpgId)) {
                    suggestedView.setText(epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_group_auto_suggested_format, proposal.suggestedEpgId));
                    suggestedView.setTextColor(proposalViewHolder.channelName.getCurrentTextColor());
                } else {
                    suggestedView.setText(R.string.epg_channel_assignment_group_auto_suggested_none);
                    suggestedView.setTextColor(currentView.getCurrentTextColor());
                }
                // A source name containing "://", or an empty name, is replaced with "EPG <id>"
                // when the id is positive. A URL-like name with source id 7 shows as "EPG 7". With
                // a non-positive id, the name stays as it is.
                String sourceName = proposal.sourceName != null ? proposal.sourceName.trim() : "";
                if (!TextUtils.isEmpty(sourceName) && proposal.sourceId > 0 && sourceName.contains("://")) {
                    sourceName = "EPG " + proposal.sourceId;
                }
                if (TextUtils.isEmpty(sourceName) && proposal.sourceId > 0) {
                    sourceName = "EPG " + proposal.sourceId;
                }
                // The chip label, including its " +N" suffix, is shortened to 16 characters.
                String chipLabel;
                if (TextUtils.isEmpty(sourceName)) {
                    chipLabel = null;
                } else if (proposal.sourceCount > 1) {
                    // With 3 sources the suffix is " +2" (3 characters), so the name is shortened
                    // with a limit of 13 and the suffix is appended whole.
                    String suffix = " +" + (proposal.sourceCount - 1);
                    // Suffixes of 15 or more characters leave too little room for the name, so the
                    // whole string is shortened together, and the suffix itself may be cut.
                    if (suffix.length() >= 15) {
                        chipLabel = EpgChannelAssignmentGroupAutoFragment.ellipsize(16, sourceName + suffix);
                    } else {
                        int available = 16 - suffix.length();
                        // available ends up 2 or 3 only when the suffix is 13 or 14 characters
                        // long. That case also shortens the joined string.
                        if (available <= 3) {
                            chipLabel = EpgChannelAssignmentGroupAutoFragment.ellipsize(16, sourceName + suffix);
                        } else {
                            chipLabel = Strings.concat(EpgChannelAssignmentGroupAutoFragment.ellipsize(available, sourceName), suffix);
                        }
                    }
                } else {
                    chipLabel = EpgChannelAssignmentGroupAutoFragment.ellipsize(16, sourceName);
                }
                // chipLabel is null when there is no usable name, which hides the chip.
                if (TextUtils.isEmpty(chipLabel)) {
                    sourceChipView.setVisibility(View.GONE);
                } else {
                    sourceChipView.setText(chipLabel);
                    sourceChipView.setVisibility(View.VISIBLE);
                }
                String playlistChannels = proposal.playlistChannels != null ? proposal.playlistChannels.trim() : "";
                // If the proposal needs assignment and lists playlist channels, the reason shows
                // those channels. Otherwise it shows the "no reliable" message when the proposal
                // has no EPG id, and an empty reason when it has one.
                String reason = (TextUtils.isEmpty(playlistChannels) || !EpgChannelAssignmentGroupAutoFragment.needsAssignment(proposal)) ? !EpgChannelAssignmentGroupAutoFragment.hasEpgId(proposal) ? epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_group_auto_no_reliable) : "" : epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_group_auto_playlist_channels_format, playlistChannels);
                // An empty reason hides the line and clears its old text, so a recycled row does
                // not show stale text.
                if (TextUtils.isEmpty(reason)) {
                    reasonView.setVisibility(View.GONE);
                    reasonView.setText("");
                } else {
                    reasonView.setVisibility(View.VISIBLE);
                    reasonView.setText(reason);
                }
                boolean needsAssignment = EpgChannelAssignmentGroupAutoFragment.needsAssignment(proposal);
                // Accept is clickable only when the proposal needs assignment and nothing is
                // loading. The 0.6 dimming depends only on whether assignment is needed.
                acceptButton.setEnabled(needsAssignment && !epgChannelAssignmentGroupAutoFragment.loading);
                acceptButton.setAlpha(needsAssignment ? 1.0f : 0.6f);
                // Activated, selected and the button label all mirror the item's enabled flag, so
                // the button shows as toggled once chosen.
                acceptButton.setActivated(activeItem.enabled);
                acceptButton.setSelected(activeItem.enabled);
                acceptButton.setText(activeItem.enabled ? R.string.epg_channel_assignment_group_auto_selected : R.string.epg_channel_assignment_group_auto_accept);
                // The listener keeps needsAssignment as it was at bind time. A changed proposal
                // needs a rebind before a click sees the new value.
                acceptButton.setOnClickListener(new EpgClickListener(this, needsAssignment, activeItem, proposalViewHolder));
                manualButton.setEnabled(!epgChannelAssignmentGroupAutoFragment.loading);
                manualButton.setOnClickListener(new app.clicks.ActionClickListener(this, proposal, 13));
                return;
            case 2:
                AssignmentViewHolder assignmentViewHolder = (AssignmentViewHolder) viewHolder;
                EpgChannelAssignmentListFragment epgChannelAssignmentListFragment = (EpgChannelAssignmentListFragment) this.owner;
                ChannelAssignment assignment = epgChannelAssignmentListFragment.filteredChannels.get(i);
                TextView assignmentNameView = assignmentViewHolder.channelName;
                View configureButton = assignmentViewHolder.configureButton;
                TextView modeView = assignmentViewHolder.mode;
                assignmentNameView.setText(assignment.name);
                // An empty tvg-id is shown as "-".
                assignmentViewHolder.tvgId.setText(epgChannelAssignmentListFragment.getString(R.string.epg_channel_assignment_row_tvgid_format, TextUtils.isEmpty(assignment.tvgId) ? "-" : assignment.tvgId));
                String preferred = !TextUtils.isEmpty(assignment.preferredSourceName) ? assignment.preferredSourceName : epgChannelAssignmentListFragment.getString(R.string.epg_channel_assignment_dialog_preferred_none);
                assignmentViewHolder.preferredSource.setText(epgChannelAssignmentListFragment.getString(R.string.epg_channel_assignment_row_preferred_source, preferred));
                assignmentViewHolder.mappingCount.setText(epgChannelAssignmentListFragment.getString(R.string.epg_channel_assignment_row_mapping_count, Integer.valueOf(assignment.mappingCount)));
                // The strict or fallback mode is shown only for a positive preferred source id. A
                // null or non-positive id hides it.
                if (assignment.preferredSourceId == null || assignment.preferredSourceId.longValue() <= 0) {
                    modeView.setVisibility(View.GONE);
                } else {
                    modeView.setVisibility(View.VISIBLE);
                    if (assignment.strictMode) {
                        modeView.setText(R.string.epg_channel_assignment_row_mode_strict);
                    } else {
                        modeView.setText(R.string.epg_channel_assignment_row_mode_fallback);
                    }
                }
                configureButton.setEnabled(!epgChannelAssignmentListFragment.loading);
                // While loading, configure is both disabled and dimmed to 0.45.
                configureButton.setAlpha(epgChannelAssignmentListFragment.loading ? 0.45f : 1.0f);
                configureButton.setOnClickListener(new app.clicks.ActionClickListener(this, assignment, 14));
                return;
            case 3:
                SourceViewHolder sourceViewHolder = (SourceViewHolder) viewHolder;
                EpgSourcesAdvancedActivity epgSourcesAdvancedActivity = (EpgSourcesAdvancedActivity) this.owner;
                ArrayList sources = epgSourcesAdvancedActivity.sourceEntries;
                SearchFilter source = (SearchFilter) sources.get(i);
                TextView priorityView = sourceViewHolder.priority;
                View deleteButton = sourceViewHolder.deleteButton;
                View editButton = sourceViewHolder.editButton;
                TextView urlView = sourceViewHolder.url;
                View moveDownButton = sourceViewHolder.moveDownButton;
                View moveUpButton = sourceViewHolder.moveUpButton;
                TextView labelView = sourceViewHolder.label;
                SwitchCompat enabledSwitch = sourceViewHolder.enabledSwitch;
                // Priority is the 1-based position, so the first row shows 1.
                priorityView.setText(epgSourcesAdvancedActivity.getString(R.string.epg_sources_advanced_priority_format, Integer.valueOf(i + 1)));
                boolean active = source.active;
                TextView statusView = sourceViewHolder.status;
                if (active) {
                    statusView.setText(R.string.epg_sources_advanced_status_active);
                    statusView.setTextColor(ThemeHelper.resolveColorResource(R.color.custom_group_success_green, epgSourcesAdvancedActivity));
                    statusView.setBackgroundResource(R.drawable.epg_enabled_badge_bg);
                } else {
                    statusView.setText(R.string.epg_sources_advanced_status_disabled);
                    statusView.setTextColor(ThemeHelper.resolveColorResource(R.color.colorError, epgSourcesAdvancedActivity));
                    statusView.setBackgroundResource(R.drawable.epg_disabled_badge_bg);
                }
                urlView.setText(source.query);
                // Disabled sources draw their label, URL, count and progress at 0.55 alpha.
                float alpha = source.active ? 1.0f : 0.55f;
                boolean hasLabel = EpgSourcesAdvancedActivity.isNotBlank(source.category);
                TextView programCountView = sourceViewHolder.programCount;
                View progressBar = sourceViewHolder.progressBar;
                if (hasLabel) {
                    labelView.setText(source.category);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setAlpha(alpha);
                } else {
                    labelView.setVisibility(View.GONE);
                }
                urlView.setAlpha(alpha);
                programCountView.setAlpha(alpha);
                progressBar.setAlpha(alpha);
                Long sourceId = source.playlistId;
                // Without a positive playlist id no lookup is made, and the count shows 0.
                if (sourceId == null || sourceId.longValue() <= 0) {
                    progressBar.setVisibility(View.GONE);
                    programCountView.setText(epgSourcesAdvancedActivity.getString(R.string.epg_channel_assignment_row_epg_program_count, 0));
                } else {
                    Integer count = epgSourcesAdvancedActivity.programCounts.get(sourceId);
                    // A missing count shows a progress bar only while counting is still running.
                    // Once counting has finished, a missing count shows 0, and a negative count is
                    // shown as 0.
                    if (count == null && epgSourcesAdvancedActivity.countingPrograms) {
                        progressBar.setVisibility(View.VISIBLE);
                        programCountView.setText(R.string.ui_chargement_calcul);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        programCountView.setText(epgSourcesAdvancedActivity.getString(R.string.epg_channel_assignment_row_epg_program_count, Integer.valueOf(Math.max(0, count != null ? count.intValue() : 0))));
                    }
                }
                // The old listener is removed before setChecked. Otherwise restoring the state of
                // a reused row would fire the listener bound to its previous source.
                enabledSwitch.setOnCheckedChangeListener(null);
                enabledSwitch.setChecked(source.active);
                enabledSwitch.setEnabled(!epgSourcesAdvancedActivity.loading);
                enabledSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, source, sourceViewHolder, 0));
                // The first row cannot move up, the last cannot move down, and no row can move
                // while loading. Blocked arrows are dimmed to 0.3.
                boolean canMoveUp = !epgSourcesAdvancedActivity.loading && i > 0;
                boolean canMoveDown = !epgSourcesAdvancedActivity.loading && i < sources.size() - 1;
                moveUpButton.setEnabled(canMoveUp);
                moveDownButton.setEnabled(canMoveDown);
                editButton.setEnabled(!epgSourcesAdvancedActivity.loading);
                deleteButton.setEnabled(!epgSourcesAdvancedActivity.loading);
                moveUpButton.setAlpha(canMoveUp ? 1.0f : 0.3f);
                moveDownButton.setAlpha(canMoveDown ? 1.0f : 0.3f);
                // These listeners capture the position i from this bind.
                moveUpButton.setOnClickListener(new EpgSourceClickListener(this, i, 0));
                moveDownButton.setOnClickListener(new EpgSourceClickListener(this, i, 1));
                editButton.setOnClickListener(new MultiActionClickListener(this, source, i, 1));
                deleteButton.setOnClickListener(new EpgSourceClickListener(this, i, 2));
                return;
            case 4:
                GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) viewHolder;
                ArrayList arrayList = ((FavoriteChannelsFragment) this.owner).channels;
                ChaineTVEntity chaineTVEntity = (ChaineTVEntity) arrayList.get(i);
                TextView countView = groupHeaderViewHolder.countView;
                TextView nameView = groupHeaderViewHolder.nameView;
                String name = chaineTVEntity.name;
                // A channel with a null name shows its numeric id instead.
                nameView.setText(name != null ? name : String.valueOf(chaineTVEntity.id));
                countView.setVisibility(View.VISIBLE);
                // The visible number is the 1-based position. That is why moveItem rebinds the
                // whole moved range.
                countView.setText(String.valueOf(i + 1));
                // Compares against the selectedIndex of the fragment reached through the holder's
                // own adapter.
                boolean isSelectedItem = i == ((FavoriteChannelsFragment) groupHeaderViewHolder.adapter.owner).selectedIndex;
                groupHeaderViewHolder.selectedView.setVisibility(isSelectedItem ? View.VISIBLE : View.GONE);
                groupHeaderViewHolder.itemView.setSelected(isSelectedItem);
                groupHeaderViewHolder.itemView.setOnFocusChangeListener(new app.dispatch.FocusChangeListener(groupHeaderViewHolder, 27));
                groupHeaderViewHolder.itemView.setOnClickListener(new app.ui.TargetClickDispatcher(groupHeaderViewHolder, 21));
                groupHeaderViewHolder.itemView.setOnKeyListener(new app.ui.ActionQueueHolder(groupHeaderViewHolder, 25));
                return;
            default:
                app.diagnostics2.ReportItemViewHolder reportItemViewHolder = (app.diagnostics2.ReportItemViewHolder) viewHolder;
                ArrayList<UpdateReportItemEntity> arrayList2 = (ArrayList) this.owner;
                UpdateReportItemEntity updateReportItemEntity = arrayList2.get(i);
                TextView metaView = reportItemViewHolder.metaView;
                ImageView imageView = reportItemViewHolder.imageView;
                // Poster zoom is on only for films and series. onViewRecycled turns it off again.
                reportItemViewHolder.posterFocus.setZoomEnabled("films".equals(updateReportItemEntity.contentType) || "series".equals(updateReportItemEntity.contentType));
                // The number is formatted with the default locale, so locales with other digits
                // show their own.
                reportItemViewHolder.numberView.setText(String.format(Locale.getDefault(), "%d", Integer.valueOf(i + 1)));
                reportItemViewHolder.titleView.setText(TextUtils.isEmpty(updateReportItemEntity.title) ? reportItemViewHolder.itemView.getContext().getString(R.string.update_report_item_unknown) : updateReportItemEntity.title);
                String secondaryText = updateReportItemEntity.secondaryText;
                if (TextUtils.isEmpty(secondaryText)) {
                    metaView.setText("");
                    metaView.setVisibility(View.GONE);
                } else {
                    metaView.setText(secondaryText);
                    metaView.setVisibility(View.VISIBLE);
                }
                // Channels and series get their own icon. Films and any other type use the default
                // image.
                int drawableResource = R.drawable.default_image;
                String contentType = updateReportItemEntity.contentType;
                if ("channels".equals(contentType)) {
                    drawableResource = R.drawable.ic_channels;
                } else if ("series".equals(contentType)) {
                    drawableResource = R.drawable.ic_series;
                }
                // The same icon serves as both placeholder and error image while Glide loads the
                // URL.
                if (!TextUtils.isEmpty(updateReportItemEntity.imageUrl)) {
                    ((RequestBuilder) ((RequestBuilder) Glide.with(imageView).load(updateReportItemEntity.imageUrl).placeholder(drawableResource)).error(drawableResource)).into(imageView);
                    return;
                }
                // With no URL, any pending Glide request on this view is cleared first. Otherwise
                // an older load for a recycled row could replace the icon set next.
                RequestManager requestManager = Glide.with(imageView);
                requestManager.clear(imageView);
                imageView.setImageResource(drawableResource);
                return;
        }
    }

    /**
     * The view type argument is ignored, because the layout depends only on the adapter's kind.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (this.viewType) {
            case 0:
                View view = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(viewGroup, R.layout.item_existing_epg_source_option, viewGroup, false);
                DialogUtils.stylePanels(view, R.id.tvExistingOptionTitle);
                return new ExistingOptionHolder(view);
            case 1:
                View view2 = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(viewGroup, R.layout.item_epg_group_assignment_proposal, viewGroup, false);
                FontApplier.applyFontToView(AppUtils.getTextFontId(viewGroup.getContext()), view2);
                return new ProposalViewHolder(view2);
            case 2:
                View view3 = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(viewGroup, R.layout.item_epg_channel_assignment, viewGroup, false);
                FontApplier.applyFontToView(AppUtils.getTextFontId(viewGroup.getContext()), view3);
                return new AssignmentViewHolder(view3);
            case 3:
                return new SourceViewHolder(androidx.media3.exoplayer.hls.InflateAndConcat.inflate(viewGroup, R.layout.item_epg_source_advanced, viewGroup, false));
            case 4:
                // The favorites holder keeps this adapter so that bind and its listeners can reach
                // the fragment's selection state.
                return new GroupHeaderViewHolder(this, androidx.media3.exoplayer.hls.InflateAndConcat.inflate(viewGroup, R.layout.item_group, viewGroup, false));
            default:
                View view4 = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(viewGroup, R.layout.item_update_report_detail, viewGroup, false);
                DialogStyler.padCompactRow(view4);
                return new app.diagnostics2.ReportItemViewHolder(view4);
        }
    }

    /**
     * Rows of kinds 1 and 2 get the text font again each time they attach, as well as at creation.
     * The font id is read afresh on each attach.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        switch (this.viewType) {
            case 1:
                ProposalViewHolder proposalViewHolder = (ProposalViewHolder) viewHolder;
                super.onViewAttachedToWindow(proposalViewHolder);
                View view = proposalViewHolder.itemView;
                FontApplier.applyFontToView(AppUtils.getTextFontId(view.getContext()), view);
                return;
            case 2:
                AssignmentViewHolder assignmentViewHolder = (AssignmentViewHolder) viewHolder;
                super.onViewAttachedToWindow(assignmentViewHolder);
                View view2 = assignmentViewHolder.itemView;
                FontApplier.applyFontToView(AppUtils.getTextFontId(view2.getContext()), view2);
                return;
            default:
                super.onViewAttachedToWindow(viewHolder);
                return;
        }
    }

    /**
     * Kind 5 turns poster zoom off when a row is recycled, so a reused holder starts with zoom off
     * until bind sets it again.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        switch (this.viewType) {
            case 5:
                app.diagnostics2.ReportItemViewHolder reportItemViewHolder = (app.diagnostics2.ReportItemViewHolder) viewHolder;
                reportItemViewHolder.posterFocus.setZoomEnabled(false);
                super.onViewRecycled(reportItemViewHolder);
                return;
            default:
                super.onViewRecycled(viewHolder);
                return;
        }
    }
}
