package owners;

/**
 * The owner of a sync binding: holds the manager that knows which user, profile and callback
 * currently own the session.
 */
public final class SessionHolder {
    public final Object manager;

    public SessionHolder(Object manager) {
        this.manager = manager;
    }
}
