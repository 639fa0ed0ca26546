/*
 * Mutable holder for a media row. Its view fields start null and are assigned by the caller, as
 * are the item key and id.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MediaViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView title;
    public TextView subtitle;
    public ImageView icon;
    public String itemKey;
    public long itemId;

    public MediaViewHolder(View view) {
        super(view);
    }
}
