/*
 * Consumes a result for a more-info screen, picked by kind: kind 0 takes a list and posts a
 * UiActionTask with code 6 to the activity's UI handler, and any other kind takes a label string
 * and pushes it into both rows and, when present, the row grid overlay.
 */
package app.epg3;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

import app.grid.RowGridOverlay;

import java.util.List;
import java.util.function.Consumer;

public final class ContentInfoConsumer implements Consumer {
    public final ContentMoreInfoActivity activity;
    public final int kind;

    public ContentInfoConsumer(ContentMoreInfoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void accept(Object obj) {
        switch (kind) {
            case 0:
                List list = (List) obj;
                ContentMoreInfoActivity contentMoreInfoActivity = activity;
                // Kind 0 does not touch views here but hands the list to uiHandler, so the work
                // runs on that handler's thread.
                contentMoreInfoActivity.uiHandler.post(
                        new UiActionTask(contentMoreInfoActivity, list, 6));
                break;
            default:
                String label = (String) obj;
                ContentMoreInfoActivity moreInfoActivity = activity;
                moreInfoActivity.primaryRow.update(moreInfoActivity.content, label);
                moreInfoActivity.secondaryRow.update(moreInfoActivity.content, label);
                RowGridOverlay rowGridOverlay = moreInfoActivity.rowGridOverlay;
                // The overlay can be null, and then only the two rows receive the label.
                if (rowGridOverlay != null) {
                    rowGridOverlay.setLabel(label);
                    break;
                } else {
                    break;
                }
        }
    }
}
