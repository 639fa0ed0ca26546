/*
 * Tests whether a Simkl JSON item refers to the same media as the target MediaRef, and when the
 * target names an episode, also whether the item's episode has the same season and number. The
 * item's ids are read from its "movie" or "anime" object, or from "show" otherwise.
 */
package app.dao;

import app.util.ArrayUtils;

import org.json.JSONObject;

import java.util.function.Predicate;

public final class MediaMatcher implements Predicate {
    public final int kind;  // 0 matches an AsyncCall's media, otherwise a Simkl JSON item
    public final MediaRef target;

    public MediaMatcher(MediaRef target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object o) {
        switch (kind) {
            default: {
                JSONObject item = (JSONObject) o;
                // Any item with neither a "movie" nor an "anime" key is read as a show.
                String kind = item.has("movie") ? "movie" : item.has("anime") ? "anime" : "show";
                MediaRef itemRef = MediaRef.fromSimklIds(item.optJSONObject(kind), kind);
                // A null here means the item had no usable ids or its ids failed MediaRef
                // validation, so it can never match.
                if (itemRef == null || !ArrayUtils.sameMedia(itemRef, target)) return false;
                // A target without an episode matches every item for the same media, whatever
                // episode the item carries.
                if (target.episode == null) return true;
                JSONObject episode = item.optJSONObject("episode");
                // Unboxing target.season cannot throw, because MediaRef only accepts an episode
                // together with a season; the -1 defaults never match, since seasons are at least
                // 0 and episodes at least 1.
                return episode != null
                    && episode.optInt("season", -1) == target.season
                    && episode.optInt("number", -1) == target.episode;
            }
        }
    }
}
