// Kinds of EpgGroupAction that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public final class EpgGroupActionUnbuiltKinds implements Function1 {
    public final int action;
    public final EpgFragment fragment;

    public EpgGroupActionUnbuiltKinds(EpgFragment epgFragment, int i) {
        this.action = i;
        this.fragment = epgFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.action;
        EpgFragment epgFragment = this.fragment;
        switch (i) {
            case 3:
                GroupEntity entity4 = (GroupEntity) obj;
                Regex regex4 = EpgFragment.REGEX;
                GroupEpgAction groupEpgAction = new GroupEpgAction(epgFragment, entity4, 2);
                // Custom groups go through runForCustomGroup. Other groups run the same action at
                // once.
                if (entity4.isCustom) {
                    epgFragment.runForCustomGroup(groupEpgAction);
                    return Unit.INSTANCE;
                }
                groupEpgAction.invoke();
                return Unit.INSTANCE;
        }
        return null;
    }
}
