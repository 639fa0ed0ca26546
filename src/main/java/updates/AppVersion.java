package updates;

/** A newer release found by the update check, by its display title. */
public final class AppVersion {
    public final String versionName;

    public AppVersion(String versionName) {
        this.versionName = versionName;
    }
}
