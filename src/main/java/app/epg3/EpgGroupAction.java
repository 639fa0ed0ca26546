/*
 * Kotlin Function1 callback that routes a group entity to an EpgFragment behaviour chosen by the
 * action code fixed at construction. Codes 0, 5 and 8 post an EpgGroupRunnable to the fragment's
 * view. Codes 1, 6 and 9 debounce focus changes through the fragment's shared pendingGroupFocus
 * slot, restoringGroupFocus flag and request tokens. Codes 2 and 7, and any code without a case,
 * open the group, and 4 shows its options; every path returns Unit.INSTANCE.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public final class EpgGroupAction implements Function1 {
    /**
     * Selects the switch branch in invoke; codes without a case, such as 3, fall to the default
     * and open the group.
     */
    public final int action;
    public final EpgFragment fragment;

    public EpgGroupAction(EpgFragment epgFragment, int groupAction) {
        this.action = groupAction;
        this.fragment = epgFragment;
    }

    @Override
    public final Object invoke(Object group) {
        int selectedAction = this.action;
        EpgFragment epgFragment = this.fragment;
        switch (selectedAction) {
            case 0:
                GroupEntity entity = (GroupEntity) group;
                Regex regex = EpgFragment.REGEX;
                // getClass() dereferences the entity, so a null group throws NullPointerException
                // here before anything is posted.
                entity.getClass();
                View view = epgFragment.getView();
                // When the fragment has no view, nothing is posted and the event is silently
                // dropped.
                if (view != null) {
                    view.post(new EpgGroupRunnable(epgFragment, entity, 1));
                }
                return Unit.INSTANCE;
            case 1:
                GroupEntity entity2 = (GroupEntity) group;
                Regex regex2 = EpgFragment.REGEX;
                entity2.getClass();
                EpgFragment epgFragment2 = this.fragment;
                View view2 = epgFragment2.getView();
                if (view2 != null) {
                    // Removing the previous delayed load leaves only the latest focused group
                    // pending: focusing A, B and C 100 ms apart cancels A and B, and only C loads,
                    // 350 ms after its focus.
                    view2.removeCallbacks(epgFragment2.pendingGroupFocus);
                }
                epgFragment2.pendingGroupFocus = null;
                // A new token is taken on every focus event, even when the load below is skipped,
                // and is handed to the runnable.
                long requestToken = epgFragment2.nextRequestToken(entity2.id, "integratedMenuRawFocus");
                // restoringGroupFocus is one-shot: the first focus event after it is set clears
                // it, and if that group is already shown no load is scheduled.
                boolean alreadyShown = epgFragment2.restoringGroupFocus && epgFragment2.isGroupShown(entity2);
                if (epgFragment2.restoringGroupFocus) {
                    epgFragment2.restoringGroupFocus = false;
                }
                if (alreadyShown) {
                    return Unit.INSTANCE;
                }
                // Load the focused group after a short delay so fast scrolling doesn't load every group.
                epgFragment2.pendingGroupFocus = new GroupLoadRunnable(epgFragment2, entity2, requestToken, 1);
                View view3 = epgFragment2.getView();
                if (view3 != null) {
                    // Without a view the runnable stays stored in pendingGroupFocus but is never
                    // posted.
                    view3.postDelayed(epgFragment2.pendingGroupFocus, 350L);
                }
                return Unit.INSTANCE;
            case 2:
                GroupEntity entity3 = (GroupEntity) group;
                Regex regex3 = EpgFragment.REGEX;
                entity3.getClass();
                // Codes 2, 7 and the default all reduce to openGroup; only case 2 null-checks the
                // entity first.
                epgFragment.openGroup(entity3);
                return Unit.INSTANCE;
            case 4:
                GroupEntity entity5 = (GroupEntity) group;
                Regex regex5 = EpgFragment.REGEX;
                // Called directly on the invoking thread rather than posted to the view.
                epgFragment.showGroupOptions(entity5);
                return Unit.INSTANCE;
            case 5:
                GroupEntity entity6 = (GroupEntity) group;
                View view4 = epgFragment.getView();
                if (view4 != null) {
                    // Same posting pattern as case 0, with runnable mode 3; case 8 uses mode 4.
                    view4.post(new EpgGroupRunnable(epgFragment, entity6, 3));
                }
                return Unit.INSTANCE;
            case 6:
                GroupEntity entity7 = (GroupEntity) group;
                EpgFragment epgFragment3 = this.fragment;
                View view5 = epgFragment3.getView();
                if (view5 != null) {
                    view5.removeCallbacks(epgFragment3.pendingGroupFocus);
                }
                epgFragment3.pendingGroupFocus = null;
                Regex regex6 = EpgFragment.REGEX;
                long requestToken2 = epgFragment3.nextRequestToken(entity7.id, "integratedMenuRawFocus");
                boolean alreadyShown2 = epgFragment3.restoringGroupFocus && epgFragment3.isGroupShown(entity7);
                if (epgFragment3.restoringGroupFocus) {
                    epgFragment3.restoringGroupFocus = false;
                }
                if (alreadyShown2) {
                    return Unit.INSTANCE;
                }
                // Same debounce as case 1; only the GroupLoadRunnable mode differs (2 here, 3 for
                // case 9).
                epgFragment3.pendingGroupFocus = new GroupLoadRunnable(epgFragment3, entity7, requestToken2, 2);
                View view6 = epgFragment3.getView();
                if (view6 != null) {
                    view6.postDelayed(epgFragment3.pendingGroupFocus, 350L);
                }
                return Unit.INSTANCE;
            case 7:
                GroupEntity entity8 = (GroupEntity) group;
                Regex regex7 = EpgFragment.REGEX;
                epgFragment.openGroup(entity8);
                return Unit.INSTANCE;
            case 8:
                GroupEntity entity9 = (GroupEntity) group;
                View view7 = epgFragment.getView();
                if (view7 != null) {
                    view7.post(new EpgGroupRunnable(epgFragment, entity9, 4));
                }
                return Unit.INSTANCE;
            case 9:
                GroupEntity entity10 = (GroupEntity) group;
                EpgFragment epgFragment4 = this.fragment;
                View view8 = epgFragment4.getView();
                if (view8 != null) {
                    view8.removeCallbacks(epgFragment4.pendingGroupFocus);
                }
                epgFragment4.pendingGroupFocus = null;
                Regex regex8 = EpgFragment.REGEX;
                long requestToken3 = epgFragment4.nextRequestToken(entity10.id, "integratedMenuRawFocus");
                boolean alreadyShown3 = epgFragment4.restoringGroupFocus && epgFragment4.isGroupShown(entity10);
                if (epgFragment4.restoringGroupFocus) {
                    epgFragment4.restoringGroupFocus = false;
                }
                if (alreadyShown3) {
                    return Unit.INSTANCE;
                }
                epgFragment4.pendingGroupFocus = new GroupLoadRunnable(epgFragment4, entity10, requestToken3, 3);
                View view9 = epgFragment4.getView();
                if (view9 != null) {
                    view9.postDelayed(epgFragment4.pendingGroupFocus, 350L);
                }
                return Unit.INSTANCE;
            default:
                GroupEntity entity11 = (GroupEntity) group;
                Regex regex9 = EpgFragment.REGEX;
                epgFragment.openGroup(entity11);
                return Unit.INSTANCE;
        }
    }
}
