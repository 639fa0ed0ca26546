package app.profile;

/**
 * The default profile: the one the app makes first, when a playlist is imported with no profile
 * yet (named with default_user_name), or that the database upgrade gives the rows that had no
 * owner. It takes id 1, and My Wave reads its rows by playlist alone.
 */
public final class ProfileContracts {
    /** The id of the profile made first (VersionStepMigration inserts it as 1; a fresh table starts there). */
    public static final long DEFAULT_PROFILE_ID = 1L;

    private ProfileContracts() {
    }

    public static boolean isDefaultProfile(long userId) {
        return userId == DEFAULT_PROFILE_ID;
    }
}
