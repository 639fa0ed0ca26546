/*
 * Immutable key of a user id and a generation, compared, hashed and printed by both.
 */
package app.core;

public final class RequestKey {
    public final long generation;
    public final long userId;

    /**
     * Arguments come user id first, opposite to field order.
     */
    public RequestKey(long userId, long generation) {
        this.userId = userId;
        this.generation = generation;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RequestKey)) return false;
        RequestKey that = (RequestKey) other;
        return this.userId == that.userId && this.generation == that.generation;
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(this.userId);
        // 31 × hash(userId) + hash(generation): userId 1 and generation 2 give 33.
        result = Long.hashCode(this.generation) + result * 31;
        return result;
    }

    @Override
    public final String toString() {
        return "Request(userId=" + this.userId + ", generation=" + this.generation + ")";
    }
}
