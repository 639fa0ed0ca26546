/*
 * Packs a group management activity and a mode number into a no-argument Kotlin function, so the
 * screen can hand a deferred action to code that only accepts Function0. Nothing runs when the
 * object is built. Each invoke() makes exactly one activity call, picked by mode, and returns
 * Unit.INSTANCE, which Function0 callers receive as Kotlin Unit.
 */
package app.callbacks2;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kotlin callback for the group management screen. The mode picks one of three actions:
 * showPaletteDialog() for 5, 9 and 21, onSelectAllFiltered() for 7, 17 and 19, and finish() for every other
 * value, including unknown ones.
 */
public final class ActivityActionFunction implements Function0 {
    /**
     * Every branch acts on this activity, and it is not null-checked, so a null activity makes
     * invoke() throw NullPointerException.
     */
    public final CustomGroupManagementActivity activity;
    /**
     * The mode is not validated: any int is accepted, and values outside 0 to 21 reach the default
     * branch.
     */
    public final int mode;

    public ActivityActionFunction(CustomGroupManagementActivity customGroupManagementActivity, int i) {
        this.mode = i;
        this.activity = customGroupManagementActivity;
    }

    /**
     * Runs its action on every call, not just the first: invoking the same instance twice calls
     * the chosen activity method twice.
     */
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = CustomGroupManagementActivity.DEFAULT_FLAG;
        CustomGroupManagementActivity customGroupManagementActivity = this.activity;
        // Each case returns right after its single call, so no branch falls through. For example,
        // mode 9 calls only showPaletteDialog(), and mode 30 reaches default and calls finish().
        switch (this.mode) {
            case 0:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 1:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 2:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 3:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 4:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            // The palette cases 5, 9 and 21 are spread across the switch, so changing which modes
            // open the palette means editing each of those cases.
            case 5:
                customGroupManagementActivity.showPaletteDialog();
                return Unit.INSTANCE;
            case 6:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            // The select-all cases 7, 17 and 19 are also scattered, so they too must be changed
            // together.
            case 7:
                customGroupManagementActivity.onSelectAllFiltered();
                return Unit.INSTANCE;
            case 8:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 9:
                customGroupManagementActivity.showPaletteDialog();
                return Unit.INSTANCE;
            case 10:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 11:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 12:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 13:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 14:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 15:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 16:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 17:
                customGroupManagementActivity.onSelectAllFiltered();
                return Unit.INSTANCE;
            case 18:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 19:
                customGroupManagementActivity.onSelectAllFiltered();
                return Unit.INSTANCE;
            case 20:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
            case 21:
                customGroupManagementActivity.showPaletteDialog();
                return Unit.INSTANCE;
            default:
                customGroupManagementActivity.finish();
                return Unit.INSTANCE;
        }
    }
}
