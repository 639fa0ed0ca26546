package jsonio;

/**
 * The source handed to a parser context: the raw content (a Reader here) and whether it is text.
 */
public final class ContentRef {
    public final boolean textual;
    public final Object rawContent;

    public ContentRef(boolean textual, Object rawContent) {
        this.textual = textual;
        this.rawContent = rawContent;
    }
}
