/*
 * Function0 that opens the EPG options popup for one channel entry, with kind choosing the route.
 * Kind 0 calls showOptionsPopup directly with the entry's custom groups, channel ID, playlist ID
 * and the stored time. Any other kind first calls resetState and then hands a new kind 0 action to
 * postAction, so the popup opens only after the reset.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class OptionsPopupAction implements Function0 {
    public final int kind;
    public final EpgOptionsPopupState entry;
    public final EpgFragment fragment;
    public final View view;
    public final long timeMs;

    public OptionsPopupAction(EpgFragment epgFragment, View anchorView, EpgOptionsPopupState epgOptionsPopupState, long timeMillis, int actionKind) {
        this.kind = actionKind;
        this.fragment = epgFragment;
        this.view = anchorView;
        this.entry = epgOptionsPopupState;
        this.timeMs = timeMillis;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int selectedKind = this.kind;
        EpgOptionsPopupState epgOptionsPopupState = this.entry;
        EpgFragment epgFragment = this.fragment;
        switch (selectedKind) {
            case 0:
                EpgFragment.showOptionsPopup(epgFragment, this.view, epgOptionsPopupState.availableCustomGroups, epgOptionsPopupState.actualChannelId, this.timeMs, epgOptionsPopupState.actionPlaylistId);
                return unit;
            default:
                Regex regex = EpgFragment.PATTERN;
                epgFragment.resetState();
                // The same view, entry and time are reused so that the deferred popup is anchored
                // and targeted exactly like the original request.
                epgFragment.postAction(new OptionsPopupAction(epgFragment, this.view, epgOptionsPopupState, this.timeMs, 0));
                return unit;
        }
    }
}
