package bb;

/** Takes a watched or reset change of a series (its id and entity, season and episode numbers) when no listener is set. */
public interface WatchedChangeStore {
    void put(long id, Object serie, Object seasonNumber, Object episodeNumber, boolean watched, boolean reset);
}
