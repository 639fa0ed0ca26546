/*
 * Implements Function as a mapper whose mode selects its behaviour. Many modes ignore the input
 * and return a new empty list, map, set or atomic counter, which makes them usable as factory
 * functions. The other modes pull a key or name out of an entity, and a null name becomes an empty
 * string so that callers comparing or sorting never see null.
 */
package app.ui;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.content.CloudResultInfo;
import app.content.EpgChannelMatcher;
import app.content.FilterState;
import app.content.ItemDetails;
import app.content.SearchFilter;
import app.content.StreamOptions;
import app.epg3.PlaylistRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public final class EntityMapper implements Function {

    /***
     * Класс для маппинга объектов
     */

    public final int mode;

    /**
     * Always selects mode 5, the channel display-name key. The matcher argument is not stored.
     */
    public EntityMapper(EpgChannelMatcher displayNames) {
        this.mode = 5;
    }

    /**
     * A mode without its own case, such as 9 or 17, falls to default, which casts the input to
     * PlaylistRecord.
     */
    public EntityMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        // Every mode that returns a container builds a new instance on each call, so no two
        // callers share one.
        switch (this.mode) {
            case 0:
                return new ArrayList();
            case 1:
                return new ArrayList();
            case 2:
                return new LinkedHashMap();
            case 3:
                return new ArrayList();
            case 4:
                return new ArrayList();
            case 5:
                // A null display name becomes an empty string.
                String displayName = EpgChannelMatcher.displayNameOf((ChaineTVEntity) obj);
                return displayName == null ? "" : displayName;
            case 6:
                return ((ItemDetails) obj).title;
            case 7:
                return new ArrayList();
            case 8:
                // Lowercased with Locale.ROOT so that the key does not depend on the device
                // locale.
                return ((SearchFilter) obj).category.toLowerCase(Locale.ROOT);
            case 10:
                // The result is the inverse of retryable (the edited channel), so that row sorts first.
                return Boolean.valueOf(!((CloudResultInfo) obj).retryable);
            case 11:
                return ((CloudResultInfo) obj).message.toLowerCase(Locale.ROOT);
            case 12:
                return new ArrayList();
            case 13:
                return new ArrayList();
            case 14:
                // Start and stop times become an empty string when null, so time keys are never
                // null.
                String start = ((EPGEntity) obj).startTime;
                return start == null ? "" : start;
            case 15:
                String stop = ((EPGEntity) obj).endTime;
                return stop == null ? "" : stop;
            case 16:
                Map.Entry entryItem = (Map.Entry) obj;
                // A null entry gives an empty string. The key is cast to String, so a key of any
                // other type throws.
                return entryItem != null ? (String) entryItem.getKey() : "";
            case 18:
                return new ArrayList();
            case 19:
                return new HashMap();
            case 20:
                // Returns the input unchanged.
                return obj;
            case 21:
                return new ArrayList();
            case 22:
                return new ArrayList();
            case 23:
                return new ArrayList();
            case 24:
                return new LinkedHashSet();
            case 25:
                return new AtomicLong();
            case 26:
                GroupEntity groupEntity = (GroupEntity) obj;
                // The custom name wins only when it contains non-blank text. Otherwise the
                // original name is used, then an empty string. For example, a custom name of two
                // spaces with an original name of News gives News, and a null group gives an empty
                // string.
                if (groupEntity != null) {
                    String name = groupEntity.customName;
                    if (name != null && !name.trim().isEmpty()) {
                        return groupEntity.customName;
                    }
                    name = groupEntity.originalName;
                    if (name != null) {
                        return name;
                    }
                    return "";
                }
                return "";
            case 27:
                return new AtomicInteger();
            case 28:
                return new AtomicBoolean();
            default:
                // A null playlist title becomes an empty string.
                String name = ((PlaylistRecord) obj).title;
                return name == null ? "" : name;
        }
    }
}
