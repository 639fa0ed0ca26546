package app.epg3;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import app.ui.MediaItem2;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

import java.util.List;

/**
 * Item click listener for the source picker list in {@link ContentMoreInfoActivity}.
 *
 * <p>Clicks before the block-until time are ignored; otherwise the selected source entry is
 * forwarded to the activity and the dialog is dismissed.
 */
public final class DebouncedItemClickListener implements AdapterView.OnItemClickListener
{
    /**
     * Compared with SystemClock.uptimeMillis, so the value must be on the uptime clock. 0 or less
     * turns the blocking off.
     */
    public final long blockUntilMillis;
    public final List entries;
    public final CallbackContext context;
    public final androidx.appcompat.app.AlertDialog dialog;

    /**
     * @param activity   the activity that owns the source picker dialog.
     * @param blockUntil absolute uptime before which clicks are ignored.
     * @param entries    list of source entries, indexed by clicked position.
     * @param context    context object with primary (activity) and secondary (item) references.
     * @param dialog     the dialog to dismiss after a source is chosen.
     */
    public DebouncedItemClickListener(ContentMoreInfoActivity activity, long blockUntil, List entries, CallbackContext context, androidx.appcompat.app.AlertDialog dialog)
    {
        this.blockUntilMillis = blockUntil;
        this.entries = entries;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        ContentMoreInfoActivity activity;
        CallbackContext context;

        int outerFlag = ContentMoreInfoActivity.OUTER_FLAG;

        long blockTime = blockUntilMillis;
        if (blockTime > 0L && SystemClock.uptimeMillis() < blockTime)
            return;

        // Clicks outside the entries list are ignored and leave the dialog open.
        if ((position >= 0) && position < entries.size())
        {
            Object sourceObj = entries.get(position);
            context = this.context;
            // primary must be a ContentMoreInfoActivity and secondary a MediaItem2, or the casts
            // throw. The source is remembered under the item's tmdbId before it is applied.
            activity = (ContentMoreInfoActivity) context.primary;
            ContentMoreInfoActivity.rememberSource(sourceObj, ((MediaItem2) context.secondary).tmdbId);
            activity.applySource(sourceObj);
            dialog.dismiss();
        }
    }
}
