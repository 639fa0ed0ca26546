/*
 * Holds a name and an insertion-ordered parameter map in final fields.
 */
package app.core;

import java.util.LinkedHashMap;

public final class ParsedRequest {
    public final String name;
    public final LinkedHashMap params;

    public ParsedRequest(String name, LinkedHashMap params) {
        this.name = name;
        this.params = params;
    }
}
