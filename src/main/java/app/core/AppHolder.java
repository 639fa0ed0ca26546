package app.core;

/**
 * App-wide gates read by the settings rows.
 */
public final class AppHolder {
    private AppHolder() {
    }

    /**
     * Features that their service still hides from the public (the Simkl row, shown when its
     * "simkl_features" "visible" flag is set) are allowed on debuggable builds only.
     */
    public static boolean hiddenFeaturesAllowed() {
        return StringUtils.isDebugBuild;
    }
}
