/*
 * Puts three one-argument operations on a shared LinkedHashMap behind a single Function1, chosen
 * by action. Action 0 merges a map argument into it. Action 1 tests whether a Long key is present.
 * Any other value looks up the EpgChannelOptionAction stored under an options item's stable id and
 * runs its click handler.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ui2.EpgOptionsActionItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public final class MapInvokeFunction implements Function1 {
    public final LinkedHashMap map;
    public final int action;

    public MapInvokeFunction(LinkedHashMap linkedHashMap, int functionAction) {
        this.action = functionAction;
        this.map = linkedHashMap;
    }

    @Override
    public final Object invoke(Object obj) {
        int selectedAction = this.action;
        LinkedHashMap linkedHashMap = this.map;
        switch (selectedAction) {
            case 0:
                this.map.putAll((Map) obj);
                return Unit.INSTANCE;
            case 1:
                Long key = (Long) obj;
                // Throws NullPointerException for a null key before the lookup.
                key.getClass();
                Regex regex = EpgFragment.REGEX;
                return Boolean.valueOf(linkedHashMap.containsKey(key));
            default:
                EpgChannelOptionAction epgChannelOptionAction = (EpgChannelOptionAction) linkedHashMap.get(((EpgOptionsActionItem) obj).getStableId());
                // An id with no entry does nothing; either way the function returns Unit.
                if (epgChannelOptionAction != null) {
                    epgChannelOptionAction.getOnClick().invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
