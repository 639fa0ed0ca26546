package stalker;

/**
 * A live channel as parsed from a portal item: id, name, play command, optional logo, category,
 * EPG (XMLTV) id and extension, the channel number and the archive flag and duration.
 */
public final class Channel {
    public final String id;
    public final String name;
    public final String command;
    public final String logo;
    public final String categoryId;
    public final String epgId;
    public final String extension;
    public final int number;
    public final boolean archive;
    public final int archiveDuration;

    public Channel(String id, String name, String command, String logo, String categoryId, String epgId,
                   String extension, int number, boolean archive, int archiveDuration) {
        this.id = id;
        this.name = name;
        this.command = command;
        this.logo = logo;
        this.categoryId = categoryId;
        this.epgId = epgId;
        this.extension = extension;
        this.number = number;
        this.archive = archive;
        this.archiveDuration = archiveDuration;
    }
}
