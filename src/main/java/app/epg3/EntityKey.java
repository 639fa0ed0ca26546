/*
 * Builds value keys from an ordered, read-only list of parts, so two keys are equal and hash alike
 * exactly when their parts match in order. fromEntity turns a film or an episode into such a key.
 * fromCounted tags a key with how many times it has already been seen in a shared map, which turns
 * duplicates into distinct keys.
 */
package app.epg3;

import android.text.TextUtils;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class EntityKey {
    public final List items;

    public EntityKey(Object... objArr) {
        // Arrays.asList wraps the varargs array without copying, and the unmodifiable view blocks
        // changes made through items.
        this.items = Collections.unmodifiableList(Arrays.asList(objArr));
    }

    public static EntityKey fromEntity(Object obj) {
        if (obj instanceof FilmEntity) {
            FilmEntity filmEntity = (FilmEntity) obj;
            // The leading class part keeps a film key from ever equalling an episode key, whose
            // first part is EpisodeEntity.class.
            return new EntityKey(FilmEntity.class, filmEntity.startTime, filmEntity.endTime, filmEntity.type);
        }
        if (!(obj instanceof EpisodeEntity)) {
            // Any other object, including null, yields a null key.
            return null;
        }
        EpisodeEntity episodeEntity = (EpisodeEntity) obj;
        // Episodes without an id fall back to their season/episode numbers
        Object entityKey = !TextUtils.isEmpty(episodeEntity.episodeKey) ? episodeEntity.episodeKey : new EntityKey(Integer.valueOf(episodeEntity.seasonNumber), Integer.valueOf(episodeEntity.episodeNumber));
        return new EntityKey(EpisodeEntity.class, episodeEntity.playlistId, episodeEntity.seriesId, episodeEntity.seasonId, entityKey);
    }

    public static EntityKey fromCounted(EntityKey entityKey, HashMap map) {
        if (entityKey == null) {
            // A null key gets a fresh Object part, so the result equals no other key and the map
            // is left untouched.
            return new EntityKey(new Object());
        }
        Integer num = (Integer) map.get(entityKey);
        if (num == null) {
            num = 0;
        }
        map.put(entityKey, Integer.valueOf(num.intValue() + 1));
        // The count is taken before the increment: the first call for a key returns (key, 0), the
        // second (key, 1), and the map then holds 2.
        return new EntityKey(entityKey, num);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof EntityKey) {
            return this.items.equals(((EntityKey) obj).items);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.items.hashCode();
    }
}
