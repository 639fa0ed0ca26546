/*
 * Holds a person row's photo, name and role views, each found by id once when the holder is
 * created, so binding can set them without further lookups.
 */
package app.dispatch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class PersonViewHolder extends RecyclerView.ViewHolder {

    public final ImageView photoView;
    public final TextView nameView;
    public final TextView roleView;

    public PersonViewHolder(@NonNull View view) {
        super(view);
        photoView = view.findViewById(R.id.ivPersonPhoto);
        nameView = view.findViewById(R.id.tvPersonName);
        roleView = view.findViewById(R.id.tvPersonRole);
    }
}
