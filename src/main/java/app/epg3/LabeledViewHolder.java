/*
 * Keeps a row's icon and two text views for direct binding. The caller supplies the views instead
 * of having them looked up, and the LinearLayout becomes the item view.
 */
package app.epg3;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LabeledViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;

    public LabeledViewHolder(ImageView imageView, TextView textView, TextView textView2, LinearLayout linearLayout) {
        super(linearLayout);
        this.icon = imageView;
        this.title = textView;
        this.subtitle = textView2;
    }
}
