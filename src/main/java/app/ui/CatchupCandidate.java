package app.ui;

import android.view.View;

/**
 * Holds one of two shapes, picked by constructor. As a hero title layer (HeroTitleAnimator) it
 * keeps the layer's container, logo and title views together with the bind state (seq, titleKey,
 * logoUrl). As a catch-up candidate (CatchupUrls) it keeps the credentials and stream parameters
 * read from one URL.
 */
public final class CatchupCandidate {
    public Object container;
    public Object logo;
    public Object title;
    public long seq;
    public Object titleKey;
    public Object logoUrl;

    public Object baseUrl;
    public Object username;
    public Object password;
    public Object streamId;
    public Object start;
    public long duration;

    /** Layer views are looked up under the given ids inside the hero title view. */
    public CatchupCandidate(View root, int containerId, int logoId, int titleId) {
        this.container = root.findViewById(containerId);
        this.logo = root.findViewById(logoId);
        this.title = root.findViewById(titleId);
    }

    public CatchupCandidate(String baseUrl, String username, String password, String streamId, String start, long duration) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        this.streamId = streamId;
        this.start = start;
        this.duration = duration;
    }
}
