package app.epg3;

/**
 * What the search list caches per EPG row once the row's channel has been looked up (DeferredAction
 * kind 3): the two logo values and the logo mode that StringUtils.getEpgLogoUrl takes, and the
 * text shown on the row's group line. All four are null when the channel was not found.
 */
public final class ChannelMeta {

    public final String firstValue;
    public final String secondValue;
    public final String thirdValue;
    public final String text;

    public ChannelMeta(String firstValue, String secondValue, String thirdValue, String text) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.text = text;
    }
}
