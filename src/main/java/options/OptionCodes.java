package options;

public final class OptionCodes {
    private OptionCodes() {
    }

    /** Stored value of a guide autoplay mode (1 to 3); reading it back compares against this same value. */
    public static String autoplayValue(int mode) {
        return String.valueOf(mode);
    }
}
