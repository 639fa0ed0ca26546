/*
 * Static helpers that map small integer codes to and from fixed strings, plus one-line utilities
 * for sync decisions, flag tests, hashing and lock release. actionTypeName and parseActionType are
 * exact inverses over codes 1 to 10, so parseActionType(actionTypeName(n)) returns n. String
 * matching is exact and case-sensitive. Unknown input fails rather than falling back to a default,
 * except in valueTypeName.
 */
package app.sync3;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;

import androidx.recyclerview.widget.ThrowHelpers;
import app.core.DatabaseLocks;
import app.error.CallResultParser;
import com.google.protobuf.ThrowHelper;
import trakt.sync.TraktSyncUtils;
import lastSession.ActionCodes;

public abstract class EnumStrings {
    /**
     * Codes 3 and 4 always skip; code 2 skips only when TraktSyncUtils.reachedThreshold(95,
     * progress, total) holds; every other code never skips.
     */
    public static final boolean shouldSkipSync(int i, long progress, long total) {
        return i == 3 || i == 4 || (i == 2 && TraktSyncUtils.reachedThreshold(95, progress, total));
    }

    /**
     * Tests the bit at the position given by ActionCodes.ordinal(i). For example, ordinal 2 gives
     * mask 4, so flags 6 returns true and flags 3 returns false.
     */
    public static final boolean hasFlag(int i, int flags) {
        return (1 << ActionCodes.ordinal(i) & flags) != 0;
    }

    /**
     * 1 gives "built_in" and 2 gives "custom"; any other value throws a NullPointerException.
     */
    public static String typeToString(int i) {
        if (i == 1) {
            return "built_in";
        }
        if (i == 2) {
            return "custom";
        }
        throw null;
    }

    /**
     * Same mapping as typeToString, with the same NullPointerException for any other code.
     */
    public static String typeLabel(int i) {
        if (i == 1) {
            return "built_in";
        }
        if (i == 2) {
            return "custom";
        }
        throw null;
    }

    /**
     * 1 gives "content_bundle" and 2 gives "epg_only"; anything else throws a
     * NullPointerException.
     */
    public static String contentKindName(int i) {
        if (i == 1) {
            return "content_bundle";
        }
        if (i == 2) {
            return "epg_only";
        }
        throw null;
    }

    /**
     * Adds i to the list hash before multiplying, so a list hash of 10, i of 3 and factor of 31
     * give 403. Large values wrap with int overflow.
     */
    public static int combineHash(int i, int factor, List list) {
        return (list.hashCode() + i) * factor;
    }

    /**
     * The id is boxed to Long so removal matches Long elements. The read lock is released after
     * the removal, even when the id was not in the set.
     */
    public static void removeAndRelease(long id, Set set) {
        set.remove(Long.valueOf(id));
        DatabaseLocks.releaseReadLock();
    }

    /**
     * Maps the unit names px, em, ex, in, cm, mm, pt, pc and percent to 1 through 9 in that order.
     * A null name goes to throwNullPointer and an unknown name to throwIllegalArgument.
     */
    public static int parseUnit(String name) {
        if (name == null) {
            ThrowHelpers.throwNullPointer("Name is null");
        } else {
            if (name.equals("px")) {
                return 1;
            }
            if (name.equals("em")) {
                return 2;
            }
            if (name.equals("ex")) {
                return 3;
            }
            if (name.equals("in")) {
                return 4;
            }
            if (name.equals("cm")) {
                return 5;
            }
            if (name.equals("mm")) {
                return 6;
            }
            if (name.equals("pt")) {
                return 7;
            }
            if (name.equals("pc")) {
                return 8;
            }
            if (name.equals("percent")) {
                return 9;
            }
            ThrowHelper.throwIllegalArgument("No enum constant com.caverock.androidsvg.SVG.Unit.".concat(name));
        }
        return 0;
    }

    public static String actionTypeName(int i) {
        switch (i) {
            case 1:
                return "ADD_WATCHLIST";
            case 2:
                return "REMOVE_WATCHLIST";
            case 3:
                return "ADD_FAVORITE";
            case 4:
                return "REMOVE_FAVORITE";
            case 5:
                return "MARK_WATCHED";
            case 6:
                return "MARK_UNWATCHED";
            case 7:
                return "REMOVE_HISTORY";
            case 8:
                return "SCROBBLE_START";
            case 9:
                return "SCROBBLE_PAUSE";
            case 10:
                return "SCROBBLE_STOP";
            default:
                throw null;
        }
    }

    /**
     * Covers codes 1 to 12. Unlike the other lookups, an unknown code yields the four-letter
     * string "null", not a null reference or an exception.
     */
    public static String valueTypeName(int i) {
        switch (i) {
            case 1:
                return "NULL_VALUE";
            case 2:
                return "BOOLEAN_VALUE";
            case 3:
                return "INTEGER_VALUE";
            case 4:
                return "DOUBLE_VALUE";
            case 5:
                return "TIMESTAMP_VALUE";
            case 6:
                return "STRING_VALUE";
            case 7:
                return "BYTES_VALUE";
            case 8:
                return "REFERENCE_VALUE";
            case 9:
                return "GEO_POINT_VALUE";
            case 10:
                return "ARRAY_VALUE";
            case 11:
                return "MAP_VALUE";
            case 12:
                return "VALUETYPE_NOT_SET";
            default:
                return "null";
        }
    }

    /**
     * Inverse of actionTypeName, so "MARK_WATCHED" gives 5. Null and unknown names are handed to
     * the throw helpers instead.
     */
    public static int parseActionType(String name) {
        if (name == null) {
            ThrowHelpers.throwNullPointer("Name is null");
        } else {
            if (name.equals("ADD_WATCHLIST")) {
                return 1;
            }
            if (name.equals("REMOVE_WATCHLIST")) {
                return 2;
            }
            if (name.equals("ADD_FAVORITE")) {
                return 3;
            }
            if (name.equals("REMOVE_FAVORITE")) {
                return 4;
            }
            if (name.equals("MARK_WATCHED")) {
                return 5;
            }
            if (name.equals("MARK_UNWATCHED")) {
                return 6;
            }
            if (name.equals("REMOVE_HISTORY")) {
                return 7;
            }
            if (name.equals("SCROBBLE_START")) {
                return 8;
            }
            if (name.equals("SCROBBLE_PAUSE")) {
                return 9;
            }
            if (name.equals("SCROBBLE_STOP")) {
                return 10;
            }
            ThrowHelper.throwIllegalArgument("No enum constant com.albevo.wave_iptv.trakt.TraktActionType.".concat(name));
        }
        return 0;
    }
}
