package app.subtitles;

/**
 * The build settings OpenSubtitlesClient reads. An Android Gradle build generates this class from
 * local.properties; here it is plain source. No API key ships with the sources: the empty key makes
 * the client report it missing.
 */
public final class BuildConfig {
    public static final String OPEN_SUBTITLES_API_KEY = "";
}
