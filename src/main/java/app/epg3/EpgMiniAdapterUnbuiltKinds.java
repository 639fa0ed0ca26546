// A statement of EpgMiniAdapter.bindItem that cannot compile here: the click listener it builds is ActionClickListener's
// mini-adapter kind, whose constructor (EpgMiniAdapter, ProgressChannelViewHolder, EPGEntity) was set apart with that kind
// (app/clicks/ActionClickListenerUnbuiltKinds.kt). Nothing constructs EpgMiniAdapter (EpgFragment.epgMiniAdapter is never
// assigned). It stands here as it is (only the line that moved), out of the build.
package app.epg3;

import app.clicks.ActionClickListener;

import com.albevo.wave_iptv.EPGEntity;

final class EpgMiniAdapterUnbuiltKinds {
    // In bindItem, after NavigatorAppearance.applyTextStyleFont(timeView) and before the long-click listener.
    static void bindClick(EpgMiniAdapter adapter, ProgressChannelViewHolder holder, EPGEntity entity) {
        holder.itemView.setOnClickListener(new ActionClickListener(adapter, holder, entity));
    }
}
