/*
 * Wraps a group-management activity and one preview item in a no-argument Kotlin function.
 * Invoking it passes that item to the activity's content-click handler and returns Unit.
 */
package app.callbacks2;

import app.ui.adapter.ContentPreviewItem;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callback that forwards the captured item to
 * {@link CustomGroupManagementActivity#onContentItemClicked}; every tag does the same.
 */
public final class GroupActionCallback implements Function0 {
    /**
     * Chooses the switch branch in invoke. Values other than 0, 1 and 2 reach the default branch,
     * which makes the same call, so no value is rejected.
     */
    public final int type;
    public final CustomGroupManagementActivity activity;
    public final ContentPreviewItem item;

    public GroupActionCallback(CustomGroupManagementActivity activity, ContentPreviewItem item, int type) {
        this.type = type;
        this.activity = activity;
        this.item = item;
    }

    /**
     * The click handling is done by onContentItemClicked. Unit.INSTANCE is returned only to
     * satisfy the Function0 contract.
     */
    @Override
    public final Object invoke() {
        int type = this.type;
        ContentPreviewItem item = this.item;
        CustomGroupManagementActivity activity = this.activity;
        switch (type) {
            case 0: {
                int flag = CustomGroupManagementActivity.DEFAULT_FLAG;
                activity.onContentItemClicked(item);
                return Unit.INSTANCE;
            }
            case 1: {
                int flag = CustomGroupManagementActivity.DEFAULT_FLAG;
                activity.onContentItemClicked(item);
                return Unit.INSTANCE;
            }
            case 2: {
                int flag = CustomGroupManagementActivity.DEFAULT_FLAG;
                activity.onContentItemClicked(item);
                return Unit.INSTANCE;
            }
            default: {
                int flag = CustomGroupManagementActivity.DEFAULT_FLAG;
                activity.onContentItemClicked(item);
                return Unit.INSTANCE;
            }
        }
    }
}
