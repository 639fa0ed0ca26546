package ratings;

/**
 * One person of a title's TMDB credits: a cast member (character set) or a crew member (job and
 * department set). imagePath is the full profile image URL; absent values are null.
 */
public final class RatingEntry {
    public final long id;
    public final String name;
    public final String character;
    public final String job;
    public final String department;
    public final String imagePath;

    public RatingEntry(long id, String name, String character, String job, String department, String imagePath) {
        this.id = id;
        this.name = name;
        this.character = character;
        this.job = job;
        this.department = department;
        this.imagePath = imagePath;
    }
}
