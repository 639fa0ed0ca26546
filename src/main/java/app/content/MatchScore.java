package app.content;

/**
 * A title comparison's result: whether the titles match and how well (callers treat 0 as no match).
 */
public final class MatchScore {
    public final boolean matched;
    public final int score;

    public MatchScore(boolean matched, int score) {
        this.matched = matched;
        this.score = score;
    }

    public static MatchScore noMatch() {
        return new MatchScore(false, 0);
    }
}
