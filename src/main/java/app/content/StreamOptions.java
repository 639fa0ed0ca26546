/*
 * Mutable stream settings in which referer and user agent default to empty strings and every other
 * field to zero or null.
 */
package app.content;

public final class StreamOptions {
    public long bitrate;
    public int channels;
    public int height;
    public String subtitleLang;
    public String container;
    public String referer = "";

    public String source;
    public String audioLang;
    public int quality;
    public String userAgent = "";
    public int width;
}
