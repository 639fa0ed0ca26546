package version;

/** The result of a completed digest. */
public final class AppVersion {
    public final String value;

    public AppVersion(String value) {
        this.value = value;
    }
}
