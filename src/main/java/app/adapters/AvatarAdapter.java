/*
 * Shows Integer items as avatar images in a RecyclerView and keeps at most one row selected.
 * selectItem finds an item's row and redraws the rows it affects. Binding loads the item through
 * Glide and marks the chosen row with the view's activated state. The Glide context is only set
 * when a holder is inflated.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

public final class AvatarAdapter extends RecyclerView.Adapter {
	public final ArrayList<Integer> items;
	public final OnItemSelectListener listener;
	public Context context;
	public int selectedPosition = -1;

	public AvatarAdapter(List<Integer> items, OnItemSelectListener listener) {
		this.items = new ArrayList<>(items);
		this.listener = listener;
	}

	/**
	 * newPos is an item value, not a row, so indexOf looks it up. With items [a, b, c] and nothing
	 * selected, selectItem(b) redraws row 1 only; a later selectItem(c) redraws rows 1 and 2.
	 * Unknown values and the current selection change nothing.
	 */
	public final void selectItem(int newPos) {
		final int i = items.indexOf(newPos);
		if (i != -1 && i != selectedPosition) {
			int oldPosition = selectedPosition;
			this.selectedPosition = i;
			if (oldPosition != -1) {
				notifyItemChanged(oldPosition);
			}
			notifyItemChanged(selectedPosition);
		}
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final AvatarViewHolder h = (AvatarViewHolder) holder;
		final Integer item = items.get(position);
		final boolean selected = position == selectedPosition;

		// h.adapter.context is set in onCreateViewHolder, which RecyclerView runs before any bind
		// of that holder.
		final RequestBuilder builder = Glide.with(h.adapter.context).load(item);
		// Glide's shared centre-crop options (built once and locked by the library), as the profile grid crops its avatars.
		((RequestBuilder) builder.apply(RequestOptions.centerCropTransform()).placeholder(R.drawable.ic_profile_placeholder)).into(h.avatar);
		h.view.setActivated(selected);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		context = parent.getContext();
		final View view = LayoutInflater.from(context).inflate(R.layout.item_avatar, parent, false);
		return new AvatarViewHolder(this, view);
	}
}
