/*
 * Bridges a tap on a custom group preview item to the group menu of the custom group management
 * screen. The activity calls invoke with the tapped item and its view, and the fixed kind decides
 * which category label goes with the item id to showGroupMenu.
 */
package app.callbacks2;

import android.view.View;

import app.ui.adapter.CustomGroupPreviewItem;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * One instance serves a single list, so kind stays the same for every click it receives.
 */
public final class CategoryClickHandler implements Function2 {
    public final int kind;
    public final CustomGroupManagementActivity activity;
    public CategoryClickHandler(CustomGroupManagementActivity customGroupManagementActivity, int kind) {
        this.kind = kind;
        this.activity = customGroupManagementActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i4 = this.kind;
        CustomGroupManagementActivity customGroupManagementActivity = this.activity;
        // The casts assume the caller passes the item first and the view second, and a different
        // order fails with ClassCastException. The view is passed on unchanged, presumably as the
        // menu's anchor.
        CustomGroupPreviewItem item = (CustomGroupPreviewItem) obj;
        View view = (View) obj2;
        // kind selects the content type: 0 live, 1 VOD, otherwise series
        switch (i4) {
            case 0:
                int i5 = CustomGroupManagementActivity.DEFAULT_FLAG;
                customGroupManagementActivity.showGroupMenu("LIVE", item.getId(), view);
                return Unit.INSTANCE;
            case 1:
                int i6 = CustomGroupManagementActivity.DEFAULT_FLAG;
                customGroupManagementActivity.showGroupMenu("VOD", item.getId(), view);
                return Unit.INSTANCE;
            // Any kind other than 0 or 1 ends up here, so a wrong value quietly opens the series
            // menu instead of failing.
            default:
                int i7 = CustomGroupManagementActivity.DEFAULT_FLAG;
                customGroupManagementActivity.showGroupMenu("SERIE", item.getId(), view);
                return Unit.INSTANCE;
        }
    }
}
