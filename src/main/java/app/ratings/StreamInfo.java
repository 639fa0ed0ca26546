/*
 * Immutable record of one stream's kind, name, path and score; the list passed to the constructor
 * is not kept.
 */
package app.ratings;

import java.util.ArrayList;

public final class StreamInfo {
    public final String name;
    public final String path;
    public final double score;
    public final int kind;
    public StreamInfo(int kind, String name, String path, double score, ArrayList arrayList) {
        this.kind = kind;
        this.name = name;
        this.path = path;
        this.score = score;
    }
}
