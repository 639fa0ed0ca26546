/*
 * Shows a list of Directory options as two-line rows, with the name as title and the URL-decoded
 * address as subtitle. Rows are inflated and styled once, then reused through convertView.
 */
package app.recording;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.media3.exoplayer.hls.InflateAndConcat;

import ui.DialogUtils;

import com.albevo.wavetvplayer.R;

import java.util.List;

import kotlin.text.Regex;

public final class ChannelOptionAdapter extends BaseAdapter {
    /**
     * Must be set before the adapter is attached, because getCount reads its size without a null
     * check.
     */
    public List items;

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Elements must be Directory; any other type throws ClassCastException here and in
        // getView.
        return (Directory) this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        parent.getClass();
        // Only a freshly inflated row is styled, so recycled rows keep the styling applied on
        // their first use.
        if (v == null) {
            v = InflateAndConcat.inflate(parent, R.layout.item_recording_editor_channel_option, parent, false);
            DialogUtils.stylePanels(v, R.id.tvRecordingEditorChannelOptionTitle);
        }
        Directory option = (Directory) this.items.get(position);
        ((TextView) v.findViewById(R.id.tvRecordingEditorChannelOptionTitle)).setText(option.getName());
        TextView subtitle = (TextView) v.findViewById(R.id.tvRecordingEditorChannelOptionSubtitle);
        Regex regex = ChannelNameFilter.hostPattern;
        String address = option.getAddress();
        address.getClass();
        // Uri.decode turns percent escapes back into characters, so an address containing a%20b
        // shows as a b.
        String decoded = Uri.decode(address);
        decoded.getClass();
        subtitle.setText(decoded);
        // Set on every bind, so the subtitle shows no matter what visibility the layout or an
        // earlier bind left on the row.
        subtitle.setVisibility(View.VISIBLE);
        return v;
    }
}
