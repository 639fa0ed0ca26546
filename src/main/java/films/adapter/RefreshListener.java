package films.adapter;

/**
 * Told to refresh the films screen's remote state (FilmsActivityHandler).
 */
public interface RefreshListener {
    void refreshRemote();
}
