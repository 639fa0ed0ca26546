/*
 * Forwards a long press on a program guide item to a ViewActionListener, together with the view
 * tag and the program under it. The program comes from the adapter at the holder's binding
 * position, or from the fallback schedule when the holder has no position. The listener's return
 * value becomes the long-click result, and with no listener the press is not consumed.
 */
package app.epg3;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final ProgramGuide adapter;
    public final ProgramGuideViewHolder holder;
    public final ProgramGuideSchedule fallback;
    public final ViewActionListener listener;
    public final String tag;

    public ItemLongClickListener(ViewActionListener listener, String viewTag, ProgramGuideViewHolder programGuideViewHolder, ProgramGuide adapter, ProgramGuideSchedule fallback) {
        this.listener = listener;
        this.tag = viewTag;
        this.holder = programGuideViewHolder;
        this.adapter = adapter;
        this.fallback = fallback;
    }

    @Override
    public final boolean onLongClick(View view) {
        ViewActionListener programGuideViewActionListener = this.listener;
        if (programGuideViewActionListener == null) {
            return false;
        }
        // Throws NullPointerException right here if view is null.
        view.getClass();
        int bindingAdapterPosition = this.holder.getBindingAdapterPosition();
        String viewTag = this.tag;
        // -1 is RecyclerView.NO_POSITION, meaning the holder is not bound to a position, so the
        // stored fallback is passed instead of asking the adapter.
        return programGuideViewActionListener.onViewAction(view, viewTag, bindingAdapterPosition == -1 ? fallback : adapter.getProgramOrPlaceholder(bindingAdapterPosition, viewTag));
    }
}
