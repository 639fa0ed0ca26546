/*
 * Lists the choices of a single-choice preference dialog and marks the chosen one. The chosen
 * index lives in element 0 of an int array. Each bind compares its position with that index, and
 * each row's click listener receives the same array, the option, the key, the preferences, a text
 * view, a follow-up task and the dialog.
 */
package app.epg3;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.DialogStyler;
import ui.DialogUtils;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Map;

public final class TimezoneOptionAdapter extends RecyclerView.Adapter {
    public final VideoPlayerActivity activity;
    public final AlertDialog callbacks;
    public final ArrayList items;
    public final String key;
    public final BufferPresetTask listener;
    /**
     * Shared by reference with every click listener, so a write to element 0 there is seen by the
     * next bind.
     */
    public final int[] selectedIndices;
    public final SharedPreferences preferences;
    public final TextView view;

    public TimezoneOptionAdapter(VideoPlayerActivity videoPlayerActivity, ArrayList arrayList, int[] iArr, String key, SharedPreferences sharedPreferences, TextView textView, BufferPresetTask bufferPresetTask, AlertDialog alertDialog2) {
        this.activity = videoPlayerActivity;
        this.items = arrayList;
        this.selectedIndices = iArr;
        this.key = key;
        this.preferences = sharedPreferences;
        this.view = textView;
        this.listener = bufferPresetTask;
        this.callbacks = alertDialog2;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // There is one row type, so any recycled holder fits any position.
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PreferenceChoice option = (PreferenceChoice) this.items.get(position);
        View view = holder.itemView;
        // Views are looked up by id on each bind instead of being kept on the holder; the label is
        // required, and the other three may be absent from the layout.
        TextView textView = (TextView) view.findViewById(R.id.tvLabel);
        TextView textView2 = (TextView) view.findViewById(R.id.tvSubtitle);
        TextView textView3 = (TextView) view.findViewById(R.id.tvBadge);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivSelected);
        CharSequence title = option.title;
        CharSequence charSequence = option.badge;
        CharSequence subtitle = option.subtitle;
        textView.setText(title);
        if (textView2 != null) {
            // Empty or null subtitle and badge texts are hidden; a hidden view keeps its old text
            // because none is written.
            if (!TextUtils.isEmpty(subtitle)) {
                textView2.setText(subtitle);
                textView2.setVisibility(View.VISIBLE);
            } else {
                textView2.setVisibility(View.GONE);
            }
        }
        if (textView3 != null) {
            if (!TextUtils.isEmpty(charSequence)) {
                textView3.setText(charSequence);
                textView3.setVisibility(View.VISIBLE);
            } else {
                textView3.setVisibility(View.GONE);
            }
        }
        int[] iArr = this.selectedIndices;
        // Exactly one row is marked when element 0 is in range; an out-of-range value such as -1
        // marks none.
        boolean selected = position == iArr[0];
        if (imageView != null) {
            imageView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        view.setSelected(false);
        // Activated, not selected, shows the choice; selected is cleared so a recycled row carries
        // no stale state.
        view.setActivated(selected);
        Map map = DialogUtils.focusedViews;
        DialogStyler.padCompactRow(view);
        // A new listener on each bind captures the current option and position.
        view.setOnClickListener(new VodOptionClickListener(this, option, iArr, position, this.key, this.preferences, this.view, this.listener, this.callbacks));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(parent, R.layout.item_timezone_option, parent, false);
        // Styling is applied once per inflated row, not on each bind.
        DialogUtils.stylePanels(itemView, R.id.tvLabel);
        return new ChannelItemViewHolder(itemView);
    }
}
