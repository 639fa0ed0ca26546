package films.adapter;

/**
 * Told when a background load finished; true asks for the films screen's UI update.
 */
public interface LoadingListener {
    void scheduleUiUpdate(boolean enabled);
}
