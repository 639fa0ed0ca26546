// Kinds of DetailsAction that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DetailsActionUnbuiltKinds implements Function0 {

    public final int mode;

    public final EpgFragment fragment;

    public final ProgramGuideSchedule item;

    public DetailsActionUnbuiltKinds(EpgFragment fragment, ProgramGuideSchedule item, int mode) {
        this.mode = mode;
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
        }
        return null;
    }

}
