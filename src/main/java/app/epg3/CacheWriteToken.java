/*
 * Immutable key made of a global generation, a playlist id and a playlist generation. Two tokens
 * are equal only when all three longs match, and hashCode mixes the same three fields, so equal
 * tokens always hash alike and a token can key a hash map or set.
 */
package app.epg3;

public final class CacheWriteToken {
    public final long globalGeneration;
    public final long playlistId;
    public final long playlistGeneration;

    public CacheWriteToken(long globalGeneration, long playlistId, long playlistGeneration) {
        this.globalGeneration = globalGeneration;
        this.playlistId = playlistId;
        this.playlistGeneration = playlistGeneration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CacheWriteToken)) return false;
        CacheWriteToken that = (CacheWriteToken) o;
        if (globalGeneration != that.globalGeneration) return false;
        if (playlistId != that.playlistId) return false;
        return playlistGeneration == that.playlistGeneration;
    }

    @Override
    public int hashCode() {
        // Each field's Long.hashCode is folded in with the multiply-by-31 step, so field order
        // matters and swapping two field values usually changes the hash.
        int result = Long.hashCode(globalGeneration);
        result = 31 * result + Long.hashCode(playlistId);
        result = 31 * result + Long.hashCode(playlistGeneration);
        return result;
    }

    @Override
    public String toString() {
        return "CacheWriteToken(globalGeneration=" + globalGeneration
                + ", playlistId=" + playlistId
                + ", playlistGeneration=" + playlistGeneration + ")";
    }
}
