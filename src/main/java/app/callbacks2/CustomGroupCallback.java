/*
 * Wraps a group-management activity and one group summary in a no-argument Kotlin function.
 * Invoking it asks the activity to confirm deleting that summary's group and returns Unit.
 */
package app.callbacks2;

import app.content.CustomGroupSummary;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callback that forwards the captured group summary to
 * {@link CustomGroupManagementActivity#confirmDeleteGroup}; every tag does the same.
 */
public final class CustomGroupCallback implements Function0 {
    /**
     * Chooses the switch branch in invoke. Any value is accepted, since values other than 0 and 1
     * fall to the default branch with the same call.
     */
    public final int type;
    public final CustomGroupManagementActivity activity;
    public final CustomGroupSummary summary;

    public CustomGroupCallback(CustomGroupManagementActivity activity, CustomGroupSummary summary, int type) {
        this.type = type;
        this.activity = activity;
        this.summary = summary;
    }

    /**
     * Returns Unit.INSTANCE so Kotlin callers see a unit-returning function. The confirmation
     * itself is left to confirmDeleteGroup on the activity.
     */
    @Override
    public final Object invoke() {
        int type = this.type;
        CustomGroupSummary summary = this.summary;
        CustomGroupManagementActivity activity = this.activity;
        switch (type) {
            case 0: {
                int flag = CustomGroupManagementActivity.DEFAULT_FLAG;
                activity.confirmDeleteGroup(summary);
                return Unit.INSTANCE;
            }
            case 1: {
                int flag = CustomGroupManagementActivity.DEFAULT_FLAG;
                activity.confirmDeleteGroup(summary);
                return Unit.INSTANCE;
            }
            default: {
                int flag = CustomGroupManagementActivity.DEFAULT_FLAG;
                activity.confirmDeleteGroup(summary);
                return Unit.INSTANCE;
            }
        }
    }
}
