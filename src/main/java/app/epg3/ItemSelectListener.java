package app.epg3;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.albevo.wave_iptv.MyWaveFragment;

import java.util.ArrayList;

/**
 * Item clicks of the My Wave choice list, routed from the shown dialog's list view (DialogShowListener
 * kind 1), handed to DialogClickHandler kind 1 with the same arguments; an accepted click closes the
 * dialog as the dialog's own list click does.
 */
public final class ItemSelectListener implements AdapterView.OnItemClickListener {

    public final MyWaveFragment fragment;
    /** A positive value ignores clicks until that uptime has been reached. */
    public final long deadline;
    public final ArrayList list;
    public final boolean[] handled;
    public final WaveFragmentCallback callback;
    public final DialogInterface dialog;

    public ItemSelectListener(MyWaveFragment fragment, long deadline, ArrayList list, boolean[] handled,
                              WaveFragmentCallback callback, DialogInterface dialog) {
        this.fragment = fragment;
        this.deadline = deadline;
        this.list = list;
        this.handled = handled;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // DialogClickHandler kind 1 applies the click; it sets handled[0] only when it accepts one.
        new DialogClickHandler(fragment, deadline, list, handled, callback).onClick(dialog, position);
        if (handled[0]) {
            dialog.dismiss();
        }
    }
}
