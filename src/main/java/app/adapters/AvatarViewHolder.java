/*
 * Holds an avatar row's root view and image. It also keeps the owning adapter, so binding can
 * reach the context that adapter captured. Its constructor wires click and focus listeners that
 * receive the holder itself.
 */
package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wavetvplayer.R;

import app.epg3.ActionClickListener;
import app.epg3.HolderFocusChangeListener;

public final class AvatarViewHolder extends RecyclerView.ViewHolder {
	public final AvatarAdapter adapter;
	public final ShapeableImageView avatar;
	public final View view;

	public AvatarViewHolder(AvatarAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		this.view = view;
		this.avatar = view.findViewById(R.id.ivAvatarChoice);
		view.setTag(R.id.tag_dialog_preserve_item_background, true);
		view.setOnClickListener(new ActionClickListener(this, 5));
		view.setOnFocusChangeListener(new HolderFocusChangeListener(this, 8));
	}
}
