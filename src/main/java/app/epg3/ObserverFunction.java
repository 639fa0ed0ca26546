/*
 * Runs as a Kotlin Function1 callback that returns Unit. In mode 0 a true value refreshes the EPG
 * and, when the captured channel is still selected and the focused item matches the captured id,
 * first reloads that item. A false value only clears the fragment's refreshPending flag. In other
 * modes the invoke argument is ignored, and the dialog reloads its title overrides for the
 * captured id or, when it is not ready, closes.
 */
package app.epg3;

import androidx.fragment.app.Fragment;

import app.privavia.sync.PrivaViaRepository;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.privavia.ui.PrivaViaLayoutDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Observer callback. Mode 0 updates an EpgFragment from a boolean, and any other mode updates an
 * PrivaVia layout dialog. The casts throw if the fragment or argument type does not match the mode.
 */
public final class ObserverFunction implements Function1 {
    public final int mode;
    public final Fragment fragment;
    public final Object argument;
    public final long id;

    public ObserverFunction(Fragment fragment, Object argument, long id, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.argument = argument;
        this.id = id;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                EpgFragment epgFragment = (EpgFragment) this.fragment;
                Long channelId = (Long) this.argument;
                if (((Boolean) obj).booleanValue()) {
                    // A null channel id skips the reload, as does a selection that changed after
                    // this callback was created.
                    if (channelId != null && epgFragment.selectedChannelId == channelId.longValue()) {
                        long itemId = this.id;
                        Long focusedItemId = epgFragment.getFocusedItemId();
                        if (focusedItemId != null && focusedItemId.longValue() == itemId) {
                            epgFragment.epgLoader.reload(epgFragment.selectedChannelId, itemId);
                        }
                    }
                    // The refresh happens on every true value, whether or not the reload above
                    // ran.
                    epgFragment.refreshEpg();
                } else {
                    epgFragment.refreshPending = false;
                }
                return Unit.INSTANCE;
            default:
                PrivaViaLayoutDialogFragment privaViaLayoutDialogFragment = (PrivaViaLayoutDialogFragment) this.fragment;
                PrivaViaRepository privaViaRepository = (PrivaViaRepository) this.argument;
                Long l2 = (Long) obj;
                if (privaViaLayoutDialogFragment.isReady()) {
                    // Clearing before putAll removes overrides that the repository no longer
                    // returns for this id.
                    privaViaLayoutDialogFragment.titleOverrides.clear();
                    privaViaLayoutDialogFragment.titleOverrides.putAll(privaViaRepository.getListValues(this.id));
                    privaViaLayoutDialogFragment.refreshRows();
                } else {
                    // dismissAllowingStateLoss also closes the dialog after the host has saved its
                    // state, where a plain dismiss could throw.
                    privaViaLayoutDialogFragment.dismissAllowingStateLoss();
                }
                return Unit.INSTANCE;
        }
    }
}
