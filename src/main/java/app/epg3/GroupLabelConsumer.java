package app.epg3;

import android.widget.TextView;

import io.reactivex.functions.Consumer;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

/**
 * Sets a search result's group label.
 * Mode 0 applies the resolved group name, or the group-id fallback when there is none;
 * other modes apply the group-id fallback after an error. Nothing changes once the
 * holder no longer matches the id and key.
 */
public final class GroupLabelConsumer implements Consumer {
    public final int mode;
    public final SearchResultAdapter owner;
    public final SearchResultViewHolder holder;
    public final String key;
    public final long id;
    public final ChaineTVEntity channel;

    public GroupLabelConsumer(SearchResultAdapter owner, SearchResultViewHolder holder, String key,
                              long id, ChaineTVEntity channel, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.holder = holder;
        this.key = key;
        this.id = id;
        this.channel = channel;
    }

    @Override
    public void accept(Object value) {
        switch (mode) {
            case 0 -> {
                GroupEntity group = (GroupEntity) value;
                // The lookup finishes later, so a holder since bound to a different id or key is
                // left untouched.
                if (holder.matchesKey(id, key)) {
                    TextView groupName = holder.groupName;
                    if (group != null) {
                        groupName.setText(group.getCustomName());
                    } else {
                        // Without a group, the label falls back to the group-id text, a space and
                        // channel.lastSeen.
                        groupName.setText(owner.activity.getString(R.string.text_groupe_id) + " " + channel.lastSeen);
                    }
                }
            }
            default -> {
                // The error itself is not used. Any failure shows the same fallback label as a
                // missing group, again only while the holder still matches.
                Throwable error = (Throwable) value;
                if (holder.matchesKey(id, key)) {
                    holder.groupName.setText(owner.activity.getString(R.string.text_groupe_id) + " " + channel.lastSeen);
                }
            }
        }
    }
}
