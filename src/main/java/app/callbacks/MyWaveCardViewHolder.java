/*
 * Holds the views of one card in a nested list and lets the card move the outer list by whole
 * rows. The constructor looks up each child view once and fails at once if an id is missing.
 * clearGlideImage cancels any image load on a view, with a fallback path when Glide rejects the
 * view. scrollRelative walks up from a view to its row list and then to the outer list. It scrolls
 * the outer list to the row that lies offset rows away and posts a FocusScrollRunnable for that
 * row.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import kotlin.ranges.RangesKt;

public final class MyWaveCardViewHolder extends RecyclerView.ViewHolder {

    public final TextView badgeText;

    public final ImageView backdropImage;

    public final ImageView channelLogo;

    public final CardAdapter adapter;

    public final TextView durationBadge;

    public final TextView metaText;

    public final TextView progressLabel;

    public final ProgressBar progressBar;

    public final TextView subtitleText;

    public final TextView titleText;

    /**
     * The only mutable field; all view references are final.
     */
    public TvMyWaveItem boundItem;

    public MyWaveCardViewHolder(final CardAdapter adapter1, final View view) {
        super(view);
        // Each getClass() call acts as a null check: a null view or a missing id throws
        // NullPointerException here, at construction rather than at first use.
        view.getClass();
        this.adapter = adapter1;
        final View viewById = view.findViewById(R.id.ivTvMyWaveBackdrop);
        viewById.getClass();
        this.backdropImage = (ImageView) viewById;
        final View viewById2 = view.findViewById(R.id.ivTvMyWaveChannelLogo);
        viewById2.getClass();
        this.channelLogo = (ImageView) viewById2;
        final View viewById3 = view.findViewById(R.id.tvTvMyWaveCardTitle);
        viewById3.getClass();
        this.titleText = (TextView) viewById3;
        final View viewById4 = view.findViewById(R.id.tvTvMyWaveCardSubtitle);
        viewById4.getClass();
        this.subtitleText = (TextView) viewById4;
        final View viewById5 = view.findViewById(R.id.tvTvMyWaveCardMeta);
        viewById5.getClass();
        this.metaText = (TextView) viewById5;
        final View viewById6 = view.findViewById(R.id.tvTvMyWaveCardProgressLabel);
        viewById6.getClass();
        this.progressLabel = (TextView) viewById6;
        final View viewById7 = view.findViewById(R.id.pbTvMyWaveCardProgress);
        viewById7.getClass();
        this.progressBar = (ProgressBar) viewById7;
        final View viewById8 = view.findViewById(R.id.tvTvMyWaveCardBadge);
        viewById8.getClass();
        this.badgeText = (TextView) viewById8;
        final View viewById9 = view.findViewById(R.id.tvTvMyWaveCardDurationBadge);
        viewById9.getClass();
        this.durationBadge = (TextView) viewById9;
    }

    public static void clearGlideImage(ImageView iv) {
        try {
            RequestManager requestManager = Glide.with(iv);
            requestManager.clear(iv);
            // A successful clear returns early, so the drawable is set to null below only after
            // one of the caught failures.
            return;
        } catch (IllegalArgumentException unused) {
            // The view's own context could not be used; retry with the application context.
            try {
                RequestManager appRequestManager = Glide.with(iv.getContext().getApplicationContext());
                appRequestManager.clear(iv);
            } catch (Throwable unused2) {
                // Ignored; the drawable is cleared below either way.
            }
        } catch (IllegalStateException unused3) {
            // Ignored; the drawable is cleared below.
        }
        // Reached after either catch path, so the view drops its old image even when Glide could
        // not clear it.
        iv.setImageDrawable(null);
    }

    /**
     * Scrolls the outer list that contains this card's row by {@code offset} rows.
     * Returns false when the row or the outer list cannot be found.
     */
    public final boolean scrollRelative(int offset, View view) {
        // Nearest RecyclerView above the card: the row list.
        RecyclerView rowList = null;
        // Walks parent links, passing over ancestors that are not RecyclerViews, and stops when a
        // parent is not a View, as at the view root.
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            if (parent instanceof RecyclerView) {
                rowList = (RecyclerView) parent;
                break;
            }
            current = parent instanceof View ? (View) parent : null;
        }
        if (rowList == null) {
            return false;
        }
        // Nearest RecyclerView above the row list: the outer list of rows.
        RecyclerView outerList = null;
        // Starts from the row list itself, so the search continues above the row list rather than
        // above the card.
        current = rowList;
        while (current != null) {
            ViewParent parent = current.getParent();
            if (parent instanceof RecyclerView) {
                outerList = (RecyclerView) parent;
                break;
            }
            current = parent instanceof View ? (View) parent : null;
        }
        if (outerList == null) {
            return false;
        }
        // Maps the row list to the outer list's direct child that contains it; that child's layout
        // params carry the row's position.
        View rowView = outerList.findContainingItemView(rowList);
        if (rowView == null) {
            return false;
        }
        // Absolute position counts rows across the outer list's whole adapter; it is -1 when the
        // row has no position.
        int rowPosition = ((RecyclerView.LayoutParams) rowView.getLayoutParams()).getAbsoluteAdapterPosition();
        if (rowPosition == -1) {
            return false;
        }
        // Out-of-range targets are ignored but the method still returns true; only a missing list,
        // row view or position returns false. Example: row 2 with offset -1 targets row 1, while
        // row 0 with offset -1 targets -1, so nothing scrolls.
        int targetPosition = rowPosition + offset;
        if (targetPosition >= 0) {
            RecyclerView.Adapter adapter = outerList.getAdapter();
            // A null adapter counts as zero rows, so no target is in range.
            if (targetPosition < (adapter != null ? adapter.getItemCount() : 0)) {
                // A holder without a binding position (-1) passes 0.
                int bindingPosition = RangesKt.coerceAtLeast(getBindingAdapterPosition(), 0);
                RecyclerView.LayoutManager layoutManager = outerList.getLayoutManager();
                // A TopSnappingLinearLayoutManager gets its own scroll call with offset 0; other
                // managers use the plain scrollToPosition.
                if (layoutManager instanceof TopSnappingLinearLayoutManager) {
                    ((TopSnappingLinearLayoutManager) layoutManager).scrollToPositionTopSnap(outerList, targetPosition, 0);
                } else {
                    outerList.scrollToPosition(targetPosition);
                }
                // Posted so the focus step runs after this call returns and the scroll has been
                // requested; this constructor yields a kind 0 runnable.
                outerList.post(new FocusScrollRunnable(outerList, targetPosition, bindingPosition));
            }
        }
        return true;
    }
}
