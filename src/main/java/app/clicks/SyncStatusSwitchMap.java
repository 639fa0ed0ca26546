/*
 * Fills a public static int table once, when the class initializes, with one slot per
 * GroupSaveAction constant: slots 0 to 3 get 1 to 4 and any further slots stay 0.
 */
package app.clicks;

import clicks.GroupSaveAction;

// Table de correspondance des états pour les switch sur GroupSaveAction
public abstract class SyncStatusSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Needs at least four constants; with fewer, the writes below throw
        // ArrayIndexOutOfBoundsException, which the NoSuchFieldError handlers do not catch.
        int[] mapping = new int[GroupSaveAction.values().length];
        try {
            GroupSaveAction state = GroupSaveAction.IMPACTED;
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            GroupSaveAction state = GroupSaveAction.IMPACTED;
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            GroupSaveAction state = GroupSaveAction.IMPACTED;
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            GroupSaveAction state = GroupSaveAction.IMPACTED;
            mapping[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
