/*
 * Deferred action that opens a picker for removing a channel from one of the custom groups that
 * hold it. Kind 0 shows the picker right away. Any other kind first dismisses the current popup,
 * then queues a new kind 0 copy of itself through runWhenReady, so the picker opens only when the
 * fragment is ready. Both paths return Unit, as Function0 callers expect.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.albevo.wave_iptv.EpgFragment;

import java.util.List;

import app.callbacks.HistoryLambda;
import app.ui2.GroupPickerTooltip;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class CustomGroupRemovalAction implements Function0 {
    public final int kind;
    public final EpgFragment fragment;
    public final View anchorView;
    public final EpgOptionsPopupState groupData;

    public CustomGroupRemovalAction(EpgFragment fragment, View anchorView, EpgOptionsPopupState groupData, int i) {
        this.kind = i;
        this.fragment = fragment;
        this.anchorView = anchorView;
        this.groupData = groupData;
    }

    @Override
    public final Object invoke() {
        String title;
        int i = this.kind;
        EpgOptionsPopupState epgOptionsPopupState = this.groupData;
        switch (i) {
            case 0:
                List groups = epgOptionsPopupState.containingCustomGroups;
                long channelId = epgOptionsPopupState.actualChannelId;
                long playlistId = epgOptionsPopupState.actionPlaylistId;
                ChannelMutationContext mutationContext = epgOptionsPopupState.mutationContext;
                Regex regex = EpgFragment.TEXT_REGEX;
                EpgFragment epgFragment = this.fragment;
                // Does nothing unless the fragment is attached, has a context and popups are
                // allowed, because getString and requireContext below need an attached fragment.
                if (epgFragment.isAdded() && epgFragment.getContext() != null && EpgFragment.canShowPopups()) {
                    if (groups.isEmpty()) {
                        // With no containing groups there is nothing to pick, so focus just goes
                        // back to the anchor view.
                        this.anchorView.requestFocus();
                    } else {
                        PopupWindow popup = epgFragment.groupPickerPopup;
                        if (popup != null) {
                            popup.dismiss();
                        }
                        // Any earlier picker is dismissed and the field cleared first, so
                        // groupPickerPopup refers only to the picker opened below.
                        epgFragment.groupPickerPopup = null;
                        title = epgFragment.getString(com.albevo.wavetvplayer.R.string.custom_groups_select_remove_group_title,
                                epgFragment.getString(com.albevo.wavetvplayer.R.string.custom_groups_type_live));
                        Context context = epgFragment.requireContext();
                        // The chosen group goes to a HistoryLambda that carries the channel id,
                        // the playlist id and the mutation context. The final
                        // MenuButtonRefocusAction gets the anchor view and the fragment.
                        epgFragment.groupPickerPopup = GroupPickerTooltip.showGroupPicker(context,
                                this.anchorView,
                                title,
                                groups,
                                new HistoryLambda(epgFragment,
                                        channelId,
                                        playlistId,
                                        mutationContext,
                                        1),
                                        new MenuButtonRefocusAction(3, this.anchorView, epgFragment));
                    }
                }
                break;
            default:
                Regex regex2 = EpgFragment.TEXT_REGEX;
                EpgFragment epgFragment2 = this.fragment;
                epgFragment2.dismissPopup();
                epgFragment2.runWhenReady(new CustomGroupRemovalAction(epgFragment2,
                        this.anchorView,
                        epgOptionsPopupState,
                        0));
                return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
