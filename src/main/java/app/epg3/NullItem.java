/*
 * A CountSource whose count is always zero. Any two NullItem instances are equal and share one
 * fixed hash code.
 */
package app.epg3;

public final class NullItem extends CountSource {
    @Override // app.epg3.CountSource
    public final int count() {
        return 0;
    }

    public final boolean equals(Object object) {
        return object instanceof NullItem;
    }

    public final int hashCode() {
        return 625505653;
    }
}
