package app.watchnext;

import app.playback.HomeLaunchTarget;

/**
 * One program of a home-screen channel: its provider key, program type, texts, poster, launch
 * target, weight and duration.
 */
public final class ProgramItem {
    public final String key;
    public final int type;
    public final String title;
    public final String shortDescription;
    public final String posterUri;
    public final int weight;
    public final HomeLaunchTarget link;
    public final long durationMillis;

    public ProgramItem(String key, int type, String title, String shortDescription, String posterUri,
            int weight, HomeLaunchTarget link, long durationMillis) {
        this.key = key;
        this.type = type;
        this.title = title;
        this.shortDescription = shortDescription;
        this.posterUri = posterUri;
        this.weight = weight;
        this.link = link;
        this.durationMillis = durationMillis;
    }
}
