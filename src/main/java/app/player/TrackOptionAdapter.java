/*
 * Presents track choices as a list of text rows. setTracks rebuilds options from the Tracks and
 * adds one label per option in the same order, so an adapter position indexes both lists.
 * isEnabled decides for each row from its selection flag and support level. getView styles the row
 * and dims it to match.
 */
package app.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.media3.common.Tracks;

import com.albevo.wavetvplayer.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.core.NavigatorAppearance;
import app.jalmevan.ResultMapper;

public final class TrackOptionAdapter extends ArrayAdapter {
    public final ResultMapper labelProvider;
    public List options = Collections.EMPTY_LIST;
    public boolean includeUnsupported;

    public TrackOptionAdapter(Context context, ResultMapper labelProvider) {
        super(context, R.layout.item_audio_track_option);
        this.labelProvider = labelProvider;
    }

    public final void setTracks(Tracks tracks, boolean includeUnsupported) {
        this.includeUnsupported = includeUnsupported;
        options = TrackOptions.listOptions(tracks);
        // Turning off auto-notify avoids a refresh on every add; one notifyDataSetChanged follows
        // the loop.
        setNotifyOnChange(false);
        clear();
        Iterator iterator = options.iterator();
        while (iterator.hasNext()) {
            add((String) labelProvider.apply((TrackOption) iterator.next()));
        }
        notifyDataSetChanged();
    }

    /*
     * 如果所有項目都啟用或禁用則返回
     * */
    @Override
    public final boolean areAllItemsEnabled() {
        // Returning false makes the list check isEnabled for each row.
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        NavigatorAppearance.applyTextStyleFont(view);
        boolean enabled = this.isEnabled(position);  //返回此項目是否可選
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0F : 0.5F);
        return view;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Selected or handled tracks are always enabled; tracks exceeding capabilities only when allowed.
        TrackOption option = (TrackOption) options.get(position);
        // Positions come from the adapter, so options must have been filled by setTracks; until
        // then it is empty and any lookup fails.
        boolean selectable = option.selected
                || option.support == 4
                || (includeUnsupported && option.support == 3);
        return option.selected || (selectable);
    }
}
