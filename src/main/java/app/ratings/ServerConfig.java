/*
 * Groups three HostPort entries in fixed primary, secondary and tertiary fields, with no null
 * checks.
 */
package app.ratings;

public final class ServerConfig {
    public final HostPort primary;
    public final HostPort secondary;
    public final HostPort tertiary;

    public ServerConfig(HostPort primary, HostPort secondary, HostPort tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

}
