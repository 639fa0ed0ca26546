package p5;

/** Receives a reset or watched change of a series: its id and entity, season and episode numbers. */
public interface WatchedChangeSink {
    void putReset(long id, Object serie, Object seasonNumber, Object episodeNumber);

    void putWatched(long id, Object serie, Object seasonNumber, Object episodeNumber, boolean watched);
}
