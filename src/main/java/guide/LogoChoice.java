package guide;

/**
 * One logo a channel can use in the EPG channel assignment dialog: the provider's own logo or the
 * logo of one EPG source. key is what the saved preference holds ("provider", "epg_only" or
 * "epg_source:<id>"), label the row text, source the EPG source name (empty for the provider) and
 * logoUrl the image. The list adapter reads the image as logo, the dialog compares logoUrl; both
 * hold the same URL.
 */
public final class LogoChoice {
    public final String key;
    public final String label;
    public final String source;
    public final String logoUrl;
    public final String logo;

    public LogoChoice(String key, String label, String source, String logoUrl) {
        this.key = key;
        this.label = label;
        this.source = source;
        this.logoUrl = logoUrl;
        this.logo = logoUrl;
    }
}
