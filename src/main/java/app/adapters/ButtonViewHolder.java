package app.adapters;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.x1_2;

/**
 * The button field is not assigned here and must be set before use.
 */
public final class ButtonViewHolder extends x1_2 {
	/**
	 * Button view
	 */
	public Button button;

	public ButtonViewHolder(View itemView) {
		super(itemView);
	}
}
