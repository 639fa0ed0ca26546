/*
 * Holds the segment times of one episode, named by imdb id, season and episode number; empty()
 * builds one with no segments, hasNoSegments() tests for that, and toString() renders all three
 * segments, writing each as its start-end millisecond range.
 */
package browser;

import priteto.IntroSegment;

/**
 * The intro, recap and outro times stored for one episode. A missing segment is null.
 */
public final class FileBrowser {
    public final String imdbId;
    public final int season;
    public final int episode;
    public final IntroSegment intro;
    public final IntroSegment recap;
    public final IntroSegment outro;

    public FileBrowser(String imdbId, int season, int episode, IntroSegment intro, IntroSegment recap, IntroSegment outro) {
        this.imdbId = imdbId;
        this.season = season;
        this.episode = episode;
        this.intro = intro;
        this.recap = recap;
        this.outro = outro;
    }

    /**
     * Takes season, episode and then imdbId, unlike the constructor, which puts imdbId first.
     */
    public static FileBrowser empty(int season, int episode, String imdbId) {
        return new FileBrowser(imdbId, season, episode, null, null, null);
    }

    /**
     * True only when all three segments are null, as for an instance built by empty().
     */
    public boolean hasNoSegments() {
        return intro == null && recap == null && outro == null;
    }

    @Override
    public String toString() {
        return "imdb=" + imdbId + " s" + season + "e" + episode
                + " intro=" + describe(intro) + " recap=" + describe(recap) + " outro=" + describe(outro);
    }

    /**
     * A segment from 5000 to 90000 renders as "5000-90000"; a null one renders as "none".
     */
    private static String describe(IntroSegment segment) {
        return segment == null ? "none" : segment.startMs + "-" + segment.endMs;
    }
}
