/*
 * List adapter for subtitle dialog options. Each option is a StringPair whose key is the label and
 * whose value is an optional subtitle line. Rows are inflated and styled once, then reused through
 * convertView. Each bind sets new click and key listeners for the row's current position.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ItemClickListener;
import app.ui.KeyClickListener;
import ui.DialogUtils;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import androidx.appcompat.view.ContextThemeWrapper;

public final class SubtitleOptionAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final ArrayList options;

    public SubtitleOptionAdapter(ContextThemeWrapper context, ArrayList options) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public final int getCount() {
        return this.options.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.options.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_subtitle_dialog_option, parent, false);
            // Styling runs only for newly inflated rows, and reused rows keep it.
            DialogUtils.stylePanels(convertView, R.id.subtitleDialogOptionLabel);
        }
        TextView textView1 = (TextView) convertView.findViewById(R.id.subtitleDialogOptionLabel);
        TextView textView2 = (TextView) convertView.findViewById(R.id.subtitleDialogOptionSubtitle);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.subtitleDialogOptionCheckmark);
        StringPair stringPair = (StringPair) options.get(position);
        String label = stringPair.key;
        String subtitle = stringPair.value;
        textView1.setText(label);
        // The subtitle view is optional in the layout, while the label and checkmark views must
        // exist.
        if (textView2 != null) {
            // A null or empty subtitle is cleared and removed from the layout so the label stands
            // alone. Otherwise the subtitle is shown.
            if (TextUtils.isEmpty(subtitle)) {
                textView2.setText("");
                textView2.setVisibility(View.GONE);
            } else {
                textView2.setText(subtitle);
                textView2.setVisibility(View.VISIBLE);
            }
        }
        // The checkmark is hidden on every bind, so a reused row does not keep a mark from an
        // earlier option.
        imageView.setVisibility(View.GONE);
        // Listeners are replaced on each bind because a reused row may now sit at another
        // position.
        convertView.setOnClickListener(new ItemClickListener(this, parent, position, 1));
        convertView.setOnKeyListener(new KeyClickListener(this, parent, position, 1));
        return convertView;
    }
}
