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

    public DetailsAction(EpgFragment fragment, ProgramGuideSchedule item, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.item = item;
    }

    /**
     * Two-argument instances take mode 5, the default branch.
     */
    public DetailsAction(EpgFragment fragment, ProgramGuideSchedule item) {
        this.mode = 5;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public Object invoke() {
        switch (mode) {
            // Modes 0 and 3 show a message whose action is a new instance in mode 2 or 4, and both
            // of those open the details.
            case 0:
                fragment.showActionMessage(com.albevo.wavetvplayer.R.string.ui_voir_les_details,
                        new DetailsAction(fragment, item, 2));
                return Unit.INSTANCE;
            case 1:
                // Returns whatever the fragment returns for the item, not Unit.
                return fragment.handleScheduleItem(item);
            case 2:
                fragment.openDetails(item);
                return Unit.INSTANCE;
            case 3:
                fragment.showActionMessage(com.albevo.wavetvplayer.R.string.ui_voir_les_details,
                        new DetailsAction(fragment, item, 4));
                return Unit.INSTANCE;
            case 4:
                fragment.openDetails(item);
                return Unit.INSTANCE;
            default:
                // Only this branch tolerates a null item. The panel is dismissed either way.
                if (item != null) {
                    fragment.openDetails(item);
                }
                fragment.dismissPanel();
                return Unit.INSTANCE;
        }
    }

}
