/*
 * Kotlin Function0 that, when invoked, opens details for the captured schedule item if one exists
 * and then dismisses the fragment's popup, returning Unit. The constructor fixes mode at 5, so
 * invoke always takes the default branch.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Deferred EPG action on a schedule item; {@code mode} picks the action.
 */
public final class DetailsAction implements Function0 {

    public final int mode;

    public final EpgFragment fragment;

    public final ProgramGuideSchedule item;

    public DetailsAction(EpgFragment fragment, ProgramGuideSchedule item) {
        this.mode = 5;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public Object invoke() {
        switch (mode) {
            default:
                if (item != null) {
                    fragment.openDetails(item);
                }
                // Runs even when item is null, so the popup closes either way.
                fragment.dismissPopup();
                return Unit.INSTANCE;
        }
    }

}
