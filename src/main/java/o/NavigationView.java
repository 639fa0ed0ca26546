package o;

/** A navigation view's item listener, as ChannelBridge's menu callback reads it (u). */
public final class NavigationView {
    public Object u;

    public NavigationView(Object listener) {
        this.u = listener;
    }
}
