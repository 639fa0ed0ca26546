package app.callbacks2;

import android.os.Bundle;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import app.callbacks.SuspendTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Deferred action on the group management screen that carries its saved-state bundle. Mode 0 hands
 * the activity and bundle to a SuspendTask with tag 6; any other mode calls setupUi(bundle)
 * directly.
 */
public final class GroupManagementAction implements Function0 {
    public final CustomGroupManagementActivity activity;
    public final Bundle bundle;
    public final int mode;

    public GroupManagementAction(CustomGroupManagementActivity customGroupManagementActivity, Bundle bundle, int mode) {
        this.mode = mode;
        this.activity = customGroupManagementActivity;
        this.bundle = bundle;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.mode;
        Bundle bundle = this.bundle;
        CustomGroupManagementActivity customGroupManagementActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = CustomGroupManagementActivity.DEFAULT_FLAG;
                // The bundle is passed on as received, so a null bundle reaches the task
                // unchanged.
                coroutines.CoroutineLauncher.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(customGroupManagementActivity), null, new SuspendTask(customGroupManagementActivity, bundle, null, 6), 3);
                return Unit.INSTANCE;
            default:
                int i3 = CustomGroupManagementActivity.DEFAULT_FLAG;
                customGroupManagementActivity.setupUi(bundle);
                return Unit.INSTANCE;
        }
    }
}
