/*
 * Holder for a button row. Its constructor leaves button null, so callers must assign it.
 */
package app.adapters;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

public final class ButtonViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Button view
	 */
	public Button button;

	public ButtonViewHolder(View itemView) {
		super(itemView);
	}
}
