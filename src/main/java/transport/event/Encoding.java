/*
 * Immutable value wrapping a required encoding name; a null name makes the constructor throw
 * instead of building an object. Two instances are equal when their names are equal. The hash is
 * the name's hash XOR 1000003, so equal names give equal hashes.
 */
package transport.event;

import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.recyclerview.widget.ThrowHelpers;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        if (name != null) {
            this.name = name;
        } else {
            ThrowHelpers.throwNullPointer("name is null");
            throw null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof Encoding)) {
            return false;
        }
        String other = ((Encoding) that).name;

        return this.name.equals(other);
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        return this.name.hashCode() ^ h;
    }

    @Override
    public String toString() {
        return InflateAndConcat.appendAndBuild(new StringBuilder("Encoding{name=\""), this.name, "\"}");
    }
}
