package app.ratings;

/**
 * A person's details from the metadata service (TMDB /person/{id}); every field is null when the
 * lookup gave nothing. popularity is kept only when positive, alias is the first
 * "also known as" name.
 */
public final class PersonInfo {
    public final Double popularity;
    public final String name;
    public final String biography;
    public final String birthday;
    public final String profileUrl;
    public final String alias;

    public PersonInfo(Double popularity, String name, String biography, String birthday, String profileUrl,
            String alias) {
        this.popularity = popularity;
        this.name = name;
        this.biography = biography;
        this.birthday = birthday;
        this.profileUrl = profileUrl;
        this.alias = alias;
    }
}
