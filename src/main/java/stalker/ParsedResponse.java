/*
 * Bundles a parsed portal reply: its JSON object, raw value, a flag, an item list and a code.
 */
package stalker;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class ParsedResponse {
    public final JSONObject json;
    public final Object raw;
    public final boolean flag;
    public final List<?> items;
    public final int code;

    public ParsedResponse(
            JSONObject json,
            Object raw,
            boolean flag,
            List<?> items,
            int code
    ) {
        this.json = json;
        this.raw = raw;
        this.flag = flag;
        // The item list is exposed read-only, and a null list throws here.
        this.items = Collections.unmodifiableList(items);
        this.code = code;
    }
}
