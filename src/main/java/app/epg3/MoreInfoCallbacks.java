/*
 * Bridges the activity's list callbacks. Selections are routed by the ordinal of displayMode, and
 * the content view reported is the secondary view while it is shown, else the primary.
 */
package app.epg3;

import android.view.View;

import app.dispatch.ItemEntry;
import app.grid.ContentViewSource;
import app.grid.ItemSelectListener;
import app.ui.MediaItem2;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

import lastSession.ActionCodes;

/**
 * Item selection and content view callbacks for ContentMoreInfoActivity.
 */
public final class MoreInfoCallbacks implements ItemSelectListener, ContentViewSource {

    public final ContentMoreInfoActivity activity;

    public MoreInfoCallbacks(ContentMoreInfoActivity activity) {
        this.activity = activity;
    }

    // ---- ItemSelectListener ------------------------------------------------
    @Override
    public void onItemSelected(View view, Object item) {
        ContentMoreInfoActivity activity = this.activity;
        // Ordinals 1 and 2 accept only MediaItem2, passed along with its view. Ordinal 3 passes
        // any item to handleItem. All other ordinals accept only ItemEntry. Items of any other
        // type are ignored.
        int action = ActionCodes.ordinalOf(activity.displayMode);
        if (action != 1 && action != 2) {
            if (action == 3) {
                activity.handleItem(item);
            } else if (item instanceof ItemEntry) {
                activity.handleEntry((ItemEntry) item);
            }
        } else if (item instanceof MediaItem2) {
            activity.handleMediaItem(view, (MediaItem2) item);
        }
    }
    // ---- ContentViewSource --------------------------------------------------
    /**
     * Returns the secondary view when it is shown, otherwise the primary view.
     */
    @Override
    public View getContentView() {
        ContentMoreInfoActivity activity = this.activity;
        View secondary = activity.secondaryView;
        // isShown also requires every ancestor to be visible. A visible secondary view inside a
        // hidden container therefore still yields the primary view.
        if (secondary != null && secondary.isShown()) {
            return activity.secondaryView;
        }

        return activity.primaryView;
    }
}
