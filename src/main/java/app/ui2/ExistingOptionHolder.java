/*
 * Row view holder that looks up the title, URL and selected-marker views once, at construction, so
 * binding code can reuse them for each existing option.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class ExistingOptionHolder extends RecyclerView.ViewHolder {
    public final ImageView selectedIcon;
    public final TextView titleView;
    public final TextView urlView;

    public ExistingOptionHolder(View item) {
        super(item);
        this.titleView = (TextView) item.findViewById(R.id.tvExistingOptionTitle);
        this.urlView = (TextView) item.findViewById(R.id.tvExistingOptionUrl);
        this.selectedIcon = (ImageView) item.findViewById(R.id.ivExistingOptionSelected);
    }
}
