/*
 * A RecyclerView holder that looks up the playlist name text and the selected-indicator image
 * once, when it is created, so binding can reuse both views.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final ImageView selectedIndicator;

    public PlaylistViewHolder(View view) {
        super(view);
        nameView = view.findViewById(R.id.tvPlaylistItemName);
        selectedIndicator = view.findViewById(R.id.ivPlaylistSelectedIndicator);
    }
}
