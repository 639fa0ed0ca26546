package links;

/**
 * The stream link chosen for a guide entry: its URL, and whether it is a catch-up (timeshift) link.
 */
public final class PageCallback {
    public final String url;
    public final boolean timeshift;

    public PageCallback(String url, boolean timeshift) {
        this.url = url;
        this.timeshift = timeshift;
    }
}
