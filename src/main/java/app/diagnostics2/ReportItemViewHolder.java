/*
 * Looks up the views of one update-report row and attaches its focus behaviour once, when the
 * holder is created, so binding code only fills in text and images. Row focus changes go to a
 * HolderFocusChangeListener that is given this holder. A FocusZoomController is built from the
 * row, its poster card and the image view.
 */
package app.diagnostics2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.FocusZoomController;
import app.epg3.HolderFocusChangeListener;

import com.albevo.wavetvplayer.R;

public final class ReportItemViewHolder extends RecyclerView.ViewHolder
{
    public final TextView numberView;

    public final ImageView imageView;
    public final FocusZoomController posterFocus;
    public final TextView titleView;
    public final TextView metaView;

    public ReportItemViewHolder(View view)
    {
        super(view);
        this.numberView = view.findViewById(R.id.tvUpdateReportItemNumber);
        ImageView imageView = view.findViewById(R.id.ivUpdateReportItemImage);
        this.imageView = imageView;
        // The same ImageView instance is stored in the field and passed to the controller, so code
        // that binds images works on the view the controller was given.
        this.posterFocus = new FocusZoomController(view, view.findViewById(R.id.updateReportPosterCard), imageView, 1.1f, 180L, false);
        view.setOnFocusChangeListener(new HolderFocusChangeListener(this, 10));
        this.titleView = view.findViewById(R.id.tvUpdateReportItemTitle);
        this.metaView = view.findViewById(R.id.tvUpdateReportItemMeta);
    }
}
