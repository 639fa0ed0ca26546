/*
 * Fills a list of channel logo choices. Each row shows the choice's label, an optional source
 * line, and its logo loaded by Glide with a placeholder. The row whose position equals the index
 * fixed at construction gets an activated background and a visible checkmark. Rows are inflated
 * only when no recycled view is offered, and each newly inflated row's logo view is also kept in a
 * list.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.albevo.wavetvplayer.R;

import guide.LogoChoice;

import java.util.ArrayList;
import ui.DialogUtils;

public final class ChannelLogoChoiceAdapter extends ArrayAdapter<LogoChoice> {
    /**
     * items is a separate list of logo ImageViews, not the adapter's LogoChoice data, which lives
     * in ArrayAdapter. selectedIndex is final, so the highlighted row cannot change for this
     * adapter's life.
     */
    public final ArrayList<ImageView> items; public final LayoutInflater inflater; public final RequestManager glide; public final int selectedIndex;
    public ChannelLogoChoiceAdapter(Context context, int selectedIndex, ArrayList<LogoChoice> items) {
        super(context, 0, items); this.items = new ArrayList<>(); this.inflater = LayoutInflater.from(context); this.glide = Glide.with(context);
        this.selectedIndex = selectedIndex;
    }
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        boolean bgActivated;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_epg_channel_logo_choice, parent, false);
            // Only freshly inflated rows add their logo view, so the list grows by one per
            // inflated row, not per bind.
            this.items.add(convertView.findViewById(R.id.ivChannelLogoChoice));
        }
        LogoChoice item = getItem(position);
        if (position == this.selectedIndex) {
            bgActivated = true;
        } else {
            bgActivated = false;
        }
        convertView.setActivated(bgActivated);
        ((TextView) convertView.findViewById(R.id.tvChannelLogoChoice)).setText(item.label);
        String str = item.source;
        TextView sourceText = convertView.findViewById(R.id.tvChannelLogoChoiceSource);
        sourceText.setText(str);
        // An empty source hides the line with GONE so it takes no space. The source must be
        // non-null, since isEmpty is called on it.
        sourceText.setVisibility(!str.isEmpty() ? View.VISIBLE : View.GONE);
        // When a row is not selected, the checkmark is INVISIBLE rather than GONE, so it still
        // keeps its space in the row's layout.
        convertView.findViewById(R.id.ivChannelLogoChoiceCheckmark).setVisibility(!bgActivated ? View.INVISIBLE : View.VISIBLE);
        // Calling Glide's into on a recycled ImageView replaces any earlier request for it, so a
        // reused row does not later show another position's logo. The placeholder is shown while
        // loading and again if loading fails.
        ImageView iv = (ImageView) convertView.findViewById(R.id.ivChannelLogoChoice);
        ((RequestBuilder) ((RequestBuilder) this.glide.load(item.logo).placeholder(R.drawable.programguide_icon_placeholder))
                .error(R.drawable.programguide_icon_placeholder)).into(iv);

        DialogUtils.stylePanels(convertView, R.id.tvChannelLogoChoice);
        return convertView;
    }
}
