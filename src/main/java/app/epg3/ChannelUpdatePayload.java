/*
 * Fieldless value type with a fixed toString, where all instances are equal and share one hash.
 */
package app.epg3;

public final class ChannelUpdatePayload {

    @Override // java.lang.Object
    public final String toString() {
        return "ChannelUpdatePayload(updateProgram=true, updateChannel=false)";
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Evaluates to 31 * 1231 + 1237 = 39398 for every instance.
        return Boolean.hashCode(false) + ((Boolean.hashCode(true) + 0) * 31);
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChannelUpdatePayload)) {
            return false;
        }
        return true;
    }
}
