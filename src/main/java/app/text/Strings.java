package app.text;

public final class Strings {
    private Strings() {
    }

    /** A new builder that starts with {@code start}. */
    public static StringBuilder builder(String start) {
        StringBuilder builder = new StringBuilder();
        builder.append(start);
        return builder;
    }
}
