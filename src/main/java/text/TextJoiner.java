package text;

/** Joins key=value pairs with a separator; see h_2.appendEncodedParams. */
public final class TextJoiner {
    public final String separator;

    public TextJoiner(String separator) {
        this.separator = separator;
    }

    /** The part as text: a CharSequence as it is, anything else through toString(); null is refused. */
    public static CharSequence asText(Object part) {
        if (part == null) {
            throw new NullPointerException();
        }
        return part instanceof CharSequence ? (CharSequence) part : part.toString();
    }
}
