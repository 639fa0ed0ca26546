package s4;

/** JSON string escapes for the ASCII range: {@code escapes[c]} is the escape written for character c, or null if c is written as is. */
public final class JsonEscapes {
    public static final String[] escapes = new String[128];

    static {
        for (int i = 0; i <= 0x1f; i++) {
            escapes[i] = String.format("\\u%04x", i);
        }
        escapes['"'] = "\\\"";
        escapes['\\'] = "\\\\";
        escapes['\t'] = "\\t";
        escapes['\b'] = "\\b";
        escapes['\n'] = "\\n";
        escapes['\r'] = "\\r";
        escapes['\f'] = "\\f";
    }

    private JsonEscapes() {
    }
}
