package listeners;

/** Listener implemented by app.ui.CloneSyncTask. */
public interface TaskListener {
}
